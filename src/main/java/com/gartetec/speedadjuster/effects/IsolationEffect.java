/*
 * Wraps an isolation handle that has a level and three band switches for low, mid and high.
 * Setters write to the handle and then notify listeners, and getters read back from it, so the
 * handle holds all the state. toDescriptor hands the values to EffectJson in that method's own
 * order, with the level placed between the low and mid flags.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class IsolationEffect extends BaseEffect {

    /**
     * Sole store of the level and the band flags.
     */
    private final IsolationHandle handle;

    public IsolationEffect(
            UUID uuid,
            IsolationHandle handle,
            Timeline.Selection settings
    ) {
        super(uuid, EffectType.ISOLATION, handle, settings);
        this.handle = handle;
        onSettingsChanged(settings);
    }

    @Override
    public JsonObject toDescriptor() {
        // Argument order follows EffectJson.createIsolation: low band, level, mid band, then high
        // band.
        return EffectJson.createIsolation(
                getUuid(),
                isEnabled(),
                isActive(),
                isLowBand(),
                getLevel(),
                isMidBand(),
                isHighBand(),
                getSettings()
        );
    }

    public double getLevel() {
        return handle.getLevel();
    }

    public boolean isLowBand() {
        return handle.isLowBand();
    }

    public boolean isMidBand() {
        return handle.isMidBand();
    }

    public boolean isHighBand() {
        return handle.isHighBand();
    }

    /**
     * Restores the handle's own defaults, then notifies once.
     */
    public void reset() {
        handle.reset();
        notifyListeners();
    }

    public void setLevel(double value) {
        handle.setLevel(value);
        notifyListeners();
    }

    /**
     * Each band switch is independent; setting one leaves the other two unchanged.
     */
    public void setLowBand(boolean b) {
        handle.setLowBand(b);
        notifyListeners();
    }

    public void setMidBand(boolean b) {
        handle.setMidBand(b);
        notifyListeners();
    }

    public void setHighBand(boolean b) {
        handle.setHighBand(b);
        notifyListeners();
    }

    public interface IsolationHandle extends AudioEffect {
        void setMidBand(boolean b);

        void reset();

        boolean isHighBand();

        boolean isLowBand();

        double getLevel();

        void setLowBand(boolean b);

        void setLevel(double value);

        void setHighBand(boolean b);

        boolean isMidBand();
    }

}
