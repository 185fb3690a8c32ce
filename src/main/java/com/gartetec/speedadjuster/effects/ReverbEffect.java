/*
 * Wraps a reverb handle that stores its parameters as floats while this class exposes doubles.
 * Setters narrow each value to float, pass it to the handle and notify listeners, and getters
 * widen the float back, so a value read back can differ slightly from the one set. toDescriptor
 * sends the selection settings before the numeric values.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class ReverbEffect extends BaseEffect {

    private final ReverbHandle handle;

    public ReverbEffect(
            UUID uuid,
            ReverbHandle handle,
            Timeline.Selection settings
    ) {
        // Registered under the FREEVERB effect type.
        super(uuid, EffectType.FREEVERB, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    /**
     * The float cast drops precision. For example, setting 0.1 makes getWetLevel return
     * 0.10000000149011612.
     */
    public void setWetLevel(double value) {
        handle.setWetLevel((float) value);
        notifyListeners();
    }

    public double getWetLevel() {
        return handle.getWetLevel();
    }

    @Override
    public JsonObject toDescriptor() {
        // Unlike the other effects, the settings here come right after the flags, matching
        // createFreeverb.
        return EffectJson.createFreeverb(
                getUuid(),
                isEnabled(),
                isActive(),
                getSettings(),
                getRoomSize(),
                getWidth(),
                getDamping(),
                getWetLevel(),
                getDryLevel()
        );
    }

    public double getRoomSize() {
        return handle.getRoomSize();
    }

    public double getDamping() {
        return handle.getDamping();
    }

    /**
     * Restores the handle's defaults and notifies once.
     */
    public void reset() {
        handle.reset();
        notifyListeners();
    }

    public double getDryLevel() {
        return handle.getDryLevel();
    }

    public double getWidth() {
        return handle.getWidth();
    }

    public void setDryLevel(double value) {
        handle.setDryLevel((float) value);
        notifyListeners();
    }

    public void setDamping(double value) {
        handle.setDamping((float) value);
        notifyListeners();
    }

    public void setWidth(double value) {
        handle.setWidth((float) value);
        notifyListeners();
    }

    public void setRoomSize(double value) {
        handle.setRoomSize((float) value);
        notifyListeners();
    }

    public interface ReverbHandle extends AudioEffect {
        float getRoomSize();

        void setDamping(float value);

        float getWetLevel();

        void setDryLevel(float value);

        void setWidth(float value);

        void reset();

        float getDryLevel();

        void setRoomSize(float value);

        float getWidth();

        void setWetLevel(float value);

        float getDamping();
    }
}
