/*
 * Connects a distortion processor handle to the effect model. Setters write to the handle and then
 * notify listeners, getters read back from it, and toDescriptor turns the current values into a
 * JSON descriptor. The distortion type crosses the handle boundary as an enum ordinal.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class DistortionEffect extends BaseEffect {

    private final DistortionHandle handle;

    public DistortionEffect(
            UUID uuid,
            DistortionHandle handle,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.DISTORTION, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createDistortion(
                getUuid(),
                isEnabled(),
                isActive(),
                getDrive(),
                getTone(),
                getVolume(),
                getDistortionType(),
                getSettings()
        );
    }

    /**
     * Maps the stored ordinal back to the enum by position; for example, ordinal 3 gives
     * overdrive. An ordinal outside 0 to 3 makes the array lookup throw.
     */
    public DistortionType getDistortionType() {
        return DistortionType.values()[handle.getTypeOrdinal()];
    }

    public double getDrive() {
        return handle.getDrive();
    }

    public void reset() {
        handle.reset();
        notifyListeners();
    }

    /**
     * Only the ordinal reaches the handle, so the order of the DistortionType constants is part of
     * the contract with it.
     */
    public void setType(DistortionType distortionType) {
        this.handle.setTypeOrdinal(distortionType.ordinal());
        notifyListeners();
    }

    public void setTone(double value) {
        handle.setTone(value);
        notifyListeners();
    }

    public void setVolume(double value) {
        handle.setVolume(value);
        notifyListeners();
    }

    public void setDrive(double value) {
        handle.setDrive(value);
        notifyListeners();
    }

    public double getTone() {
        return handle.getTone();
    }

    public double getVolume() {
        return handle.getVolume();
    }

    public interface DistortionHandle extends AudioEffect {
        double getTone();

        void setTypeOrdinal(int ordinal);

        void setDrive(double value);

        double getDrive();

        void reset();

        void setTone(double value);

        int getTypeOrdinal();

        void setVolume(double value);

        double getVolume();
    }

    /**
     * Constant order matters here. getDistortionType and setType convert by position, so
     * reordering or inserting constants changes which type a stored ordinal names.
     */
    public enum DistortionType {
        hard,
        quadratic,
        tanh_distortion,
        overdrive
    }
}
