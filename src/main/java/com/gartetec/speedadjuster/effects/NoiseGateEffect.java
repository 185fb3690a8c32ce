/*
 * Wraps a noise gate handle whose only parameter is a threshold. setThreshold and reset write to
 * the handle and then notify listeners, and toDescriptor serializes the threshold along with the
 * common flags and the selection settings.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class NoiseGateEffect extends BaseEffect {

    private final NoiseGateHandle handle;

    public NoiseGateEffect(
            UUID uuid,
            NoiseGateHandle handle,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.NOISE_GATE, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createNoiseGate(
                getUuid(),
                isEnabled(),
                isActive(),
                getThreshold(),
                getSettings()
        );
    }

    public void reset() {
        handle.reset();
        notifyListeners();
    }

    /**
     * The value is passed on unchanged, so any range limit is left to the handle.
     */
    public void setThreshold(double threshold) {
        handle.setThreshold(threshold);
        notifyListeners();
    }

    /**
     * Read from the handle on each call, so it also reflects the effect of reset.
     */
    public double getThreshold() {
        return handle.getThreshold();
    }

    public interface NoiseGateHandle extends AudioEffect {
        void reset();

        double getThreshold();

        void setThreshold(double threshold);
    }
}
