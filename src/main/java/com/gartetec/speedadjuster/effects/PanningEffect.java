/*
 * Wraps a panning handle with four values: pan, balance, depth and rate. Setters write to the
 * handle and then notify listeners, and getters read back from it, so this class keeps no value of
 * its own. toDescriptor passes the values to EffectJson in the order pan, depth, balance, rate.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class PanningEffect extends BaseEffect {

    /**
     * Holds every panning value; none is cached here.
     */
    private final PanningHandle handle;

    public PanningEffect(
            UUID uuid,
            PanningHandle handle,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.PANNING, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        // This argument order differs from the getter order in this class; it must match
        // createPanning.
        return EffectJson.createPanning(
                getUuid(),
                isEnabled(),
                isActive(),
                getPan(),
                getDepth(),
                getBalance(),
                getRate(),
                getSettings()
        );
    }

    public double getPan() {
        return handle.getPan();
    }

    public double getBalance() {
        return handle.getBalance();
    }

    /**
     * Restores the handle's defaults, after which listeners reread each value through the getters.
     */
    public void reset() {
        handle.reset();
        notifyListeners();
    }

    public double getDepth() {
        return handle.getDepth();
    }

    public double getRate() {
        return handle.getRate();
    }

    public void setPan(double value) {
        handle.setPan(value);
        notifyListeners();
    }

    public void setBalance(double value) {
        handle.setBalance(value);
        notifyListeners();
    }

    public void setDepth(double value) {
        handle.setDepth(value);
        notifyListeners();
    }

    public void setRate(double value) {
        handle.setRate(value);
        notifyListeners();
    }

    public interface PanningHandle extends AudioEffect {
        void setDepth(double value);

        void reset();

        void setBalance(double value);

        double getBalance();

        double getPan();

        double getDepth();

        double getRate();

        void setRate(double value);

        void setPan(double value);
    }

}
