/*
 * Wraps one filter handle that acts as either a high-pass or a low-pass filter, chosen at
 * construction through the effect type. Setters go to the handle and notify listeners, and getters
 * read back from it. toDescriptor serializes cutoff, resonance and the high-pass flag.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class FilterEffect extends BaseEffect {

    private final FilterHandle handle;

    public FilterEffect(
            boolean highPass,
            UUID uuid,
            FilterHandle handle,
            Timeline.Selection settings
    ) {
        // The highPass flag is stored only as the effect type, and isHighPass reads it back from
        // there.
        super(uuid, highPass ? EffectType.HI_PASS : EffectType.LOW_PASS, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        // The same low-pass descriptor builder serves both kinds of filter, and the isHighPass
        // argument tells them apart in the JSON.
        return EffectJson.createLowPass(
                getUuid(),
                isEnabled(),
                isActive(),
                isHighPass(),
                getCutoff(),
                getResonance(),
                getSettings()
        );
    }

    public double getCutoff() {
        return handle.getCutoff();
    }

    public double getResonance() {
        return handle.getResonance();
    }

    public boolean isHighPass() {
        return getType() == EffectType.HI_PASS;
    }

    public void reset() {
        handle.reset();
        notifyListeners();
    }

    public void setCutoff(double value) {
        handle.setCutoff(value);
        notifyListeners();
    }

    public void setResonance(double value) {
        handle.setResonance(value);
        notifyListeners();
    }

    public interface FilterHandle extends AudioEffect {
        void setCutoff(double value);

        double getCutoff();

        void reset();

        double getResonance();

        void setResonance(double value);
    }
}
