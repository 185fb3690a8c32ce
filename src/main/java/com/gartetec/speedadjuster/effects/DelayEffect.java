/*
 * Wraps a delay processor handle so that each parameter change is written to the handle and then
 * reported to the effect's listeners, while every getter reads its value straight back from the
 * handle. toDescriptor gathers all current values into one JSON descriptor through EffectJson,
 * together with the enabled and active flags and the timeline selection. The constructor gives the
 * handle to the base class and then applies the given settings.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class DelayEffect extends BaseEffect {

    /**
     * Only store of the delay parameters. This class keeps no copy, so setters and getters both go
     * through the handle.
     */
    private final DelayHandle handle;

    public DelayEffect(
            UUID uuid,
            DelayHandle handle,
            Timeline.Selection settings
    ) {
        // The handle is also passed to the base class. The field below keeps the narrower
        // DelayHandle type, so delay-specific calls need no cast.
        super(uuid, EffectType.DELAY, handle, settings);
        this.handle = handle;
        // Called last, once both the base class and the handle field are set up.
        onSettingsChanged(settings);
    }

    /**
     * Returns the handle to its own defaults. Listeners are told afterwards so they can reread the
     * values through the getters.
     */
    public void reset() {
        handle.reset();
        notifyListeners();
    }

    /**
     * Every setter in this class follows the same order: it writes to the handle first and then
     * notifies. Listeners that read the getters therefore already see the new value.
     */
    public void setFeedback(double value) {
        handle.setFeedback(value);
        notifyListeners();
    }

    public void setDelayTime(double value) {
        handle.setDelayTime(value);
        notifyListeners();
    }

    public void setWetLevel(double value) {
        handle.setWetLevel(value);
        notifyListeners();
    }

    public void setDryLevel(double value) {
        handle.setDryLevel(value);
        notifyListeners();
    }

    public void setHighCut(double value) {
        handle.setHighCut(value);
        notifyListeners();
    }

    public void setLowCut(double value) {
        handle.setLowCut(value);
        notifyListeners();
    }

    public void setSpread(double value) {
        handle.setSpread(value);
        notifyListeners();
    }

    public void setStereoWidth(double value) {
        handle.setStereoWidth(value);
        notifyListeners();
    }

    public void setPingPong(boolean value) {
        handle.setPingPong(value);
        notifyListeners();
    }

    /**
     * Argument order must match EffectJson.createDelay. The ping-pong flag comes before the
     * numeric values, and the selection settings come last.
     */
    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createDelay(
                getUuid(),
                isEnabled(),
                isActive(),
                isPingPong(),
                getFeedback(),
                getWetLevel(),
                getSpread(),
                getDelayTime(),
                getDryLevel(),
                getStereoWidth(),
                getHighCut(),
                getLowCut(),
                getSettings()
        );
    }

    public double getFeedback() {
        return handle.getFeedback();
    }

    public double getDelayTime() {
        return handle.getDelayTime();
    }

    public double getWetLevel() {
        return handle.getWetLevel();
    }

    public double getDryLevel() {
        return handle.getDryLevel();
    }

    public double getHighCut() {
        return handle.getHighCut();
    }

    public boolean isPingPong() {
        return handle.isPingPong();
    }

    public double getLowCut() {
        return handle.getLowCut();
    }

    public double getSpread() {
        return handle.getSpread();
    }

    public double getStereoWidth() {
        return handle.getStereoWidth();
    }

    /**
     * Contract the audio side implements for a delay. Besides AudioEffect it needs only plain
     * getters and setters, with ping-pong as its single boolean.
     */
    public interface DelayHandle extends AudioEffect {
        double getHighCut();

        double getDryLevel();

        void setDryLevel(double value);

        double getSpread();

        double getLowCut();

        double getWetLevel();

        void setStereoWidth(double value);

        void reset();

        void setHighCut(double value);

        boolean isPingPong();

        double getStereoWidth();

        void setDelayTime(double value);

        void setFeedback(double value);

        double getDelayTime();

        void setWetLevel(double value);

        void setLowCut(double value);

        double getFeedback();

        void setPingPong(boolean value);

        void setSpread(double value);
    }
}
