/*
 * Wraps a pitch/tempo handle that holds pitch, tempo, the keep-pitch and auto-snap flags, and the
 * pitch and tempo locks that EffectChain sets from its mode. Every setter writes to the handle and
 * then notifies listeners. getTempoAt asks the handle whether it is active at a given time, and
 * EffectChain uses the result to combine tempos into one ratio.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class PitchTempoEffect extends BaseEffect {

    private final PitchTempoHandle handle;

    public PitchTempoEffect(
            UUID uuid,
            PitchTempoHandle handle,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.PITCH_TEMPO, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    /**
     * EffectChain sets this on insert and on every mode change: true for the fast and accurate
     * modes, false for old.
     */
    public void setPitchLocked(boolean value) {
        handle.setPitchLocked(value);
        notifyListeners();
    }

    /**
     * EffectChain sets this to true only in fast mode.
     */
    public void setTempoLocked(boolean value) {
        handle.setTempoLocked(value);
        notifyListeners();
    }

    public void setKeepPitch(boolean value) {
        handle.setKeepPitch(value);
        notifyListeners();
    }

    /**
     * Reads the current value from the handle and writes its negation back through setKeepPitch,
     * so listeners are notified.
     */
    public void toggleKeepPitch() {
        setKeepPitch(!isKeepPitch());
    }

    public boolean isKeepPitch() {
        return handle.isKeepPitch();
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createPitchTempo(
                getUuid(),
                isEnabled(),
                isActive(),
                getPitch(),
                getTempo(),
                isKeepPitch(),
                isAutoSnap(),
                getSettings()
        );
    }

    public double getPitch() {
        return handle.getPitch();
    }

    public double getTempo() {
        return handle.getTempo();
    }

    /**
     * Outside its active time the effect counts as a neutral speed of 1.0. For example, a tempo of
     * 1.25 applies only where the handle reports the effect as active.
     */
    public double getTempoAt(long timeUs) {
        final boolean active = handle.isActive(timeUs);
        return active ? handle.getTempo() : 1.0;
    }

    public boolean isAutoSnap() {
        return handle.isAutoSnap();
    }

    /**
     * Pitch 0 and tempo 1 are the neutral values these two reset methods restore.
     */
    public void resetPitch() {
        setPitch(0);
    }

    public void resetTempo() {
        setTempo(1);
    }

    public void setPitch(double value) {
        handle.setPitch(value);
        notifyListeners();
    }

    public void setTempo(double value) {
        handle.setTempo(value);
        notifyListeners();
    }

    public void setAutoSnap(boolean value) {
        handle.setAutoSnap(value);
        notifyListeners();
    }


    /**
     * EffectChain maps these modes to locks: fast locks tempo and pitch, accurate locks pitch
     * only, and old locks neither.
     */
    public enum PitchTempoMode {
        fast,
        accurate,
        old
    }

    public interface PitchTempoHandle extends AudioEffect {
        void setPitchLocked(boolean value);

        double getTempo();

        void setTempoLocked(boolean value);

        double getPitch();

        boolean isKeepPitch();

        boolean isAutoSnap();

        void reset();

        void setPitch(double value);

        void setTempo(double value);

        void setAutoSnap(boolean value);

        void setKeepPitch(boolean value);
    }

}
