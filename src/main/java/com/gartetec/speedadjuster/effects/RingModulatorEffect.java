/*
 * Effect wrapper around a ring-modulator audio handle. Getters read frequency and depth from the
 * handle, while each setter and reset writes to the handle and then calls notifyListeners so
 * observers see the change. toDescriptor saves the id, the enabled and active flags, frequency,
 * depth and the timeline selection as JSON.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.AudioEffect;
import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.EffectType;

public class RingModulatorEffect extends BaseEffect {
    private final RingModulatorParams host;

    public RingModulatorEffect(UUID id, RingModulatorParams host, Timeline.Selection settings) {
        super(id, EffectType.RING_MODULATOR, host, settings);
        this.host = host;
        onSettingsChanged(settings);
    }


    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createRingModulator(getUuid(), isEnabled(), isActive(),
                getFrequency(), getDepth(), getSettings());
    }

    public double getFrequency() {
        return host.getFrequency();
    }

    public double getDepth() {
        return host.getDepth();
    }

    /**
     * Listeners are notified only after the handle has changed, so they read the new values.
     */
    public void reset() {
        host.reset();
        notifyListeners();
    }

    public void setFrequency(double f) {
        host.setFrequency(f);
        notifyListeners();
    }

    public void setDepth(double d) {
        host.setDepth(d);
        notifyListeners();
    }

    public interface RingModulatorParams extends AudioEffect {
        double getDepth();

        double getFrequency();

        void setDepth(double d);

        void reset();

        void setFrequency(double v);
    }
}
