/*
 * Models an equalizer as a handle plus a locally tracked copy of the band gains (EqSettings) and
 * the overall gain, because the handle interface only accepts values and offers no getters. Each
 * change updates both the handle and the local copy and then notifies listeners. toDescriptor
 * serializes the local copy.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class EqualizerEffect extends BaseEffect {

    private final EqualizerHandle eq;
    /**
     * Mirrors the band gains last sent to the handle, starting from EqSettings.DEFAULT.
     */
    private EqSettings state = EqSettings.DEFAULT;
    private double gain = 0;

    public EqualizerEffect(
            UUID uuid,
            EqualizerHandle eq,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.EQ, eq, settings);
        this.eq = eq;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createEq(
                getUuid(),
                isEnabled(),
                isActive(),
                getGain(),
                getState(),
                getSettings()
        );
    }

    public EqSettings getState() {
        return state;
    }

    /**
     * Applies preset 3 to the bands and then sets the gain to 0. Listeners are notified twice,
     * once by each step.
     */
    public void reset() {
        resetBands(3);
        setGain(0);
    }

    public void setBandGain(int band, double value) {
        eq.setBandGain(band, value);
        state = state.withGain(band, value);
        notifyListeners();
    }

    /**
     * A negative preset is ignored without notification. Otherwise every band gain of the preset
     * is pushed to the handle, with the band index matching the array index.
     */
    public void resetBands(int preset) {
        if (preset < 0) {
            return;
        }
        state = state.withPreset(preset);
        double[] gains = state.getGains();
        for (int i = 0; i < gains.length; i++) {
            eq.setBandGain(i, gains[i]);
        }
        notifyListeners();
    }

    public void setGain(double value) {
        gain = value;
        eq.setGain(value);
        notifyListeners();
    }

    public double getGain() {
        return gain;
    }

    public interface EqualizerHandle extends AudioEffect {

        void setGain(double value);

        void setBandGain(int band, double value);
    }
}
