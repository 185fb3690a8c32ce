/*
 * Exposes a CompressorController as a COMPRESSOR effect. Six parameters (threshold, ratio, attack,
 * release, knee and makeup gain) are read from and written to the controller, and listeners are
 * notified after every write and after reset. No parameter is cached here, so the getters return
 * whatever the controller holds. toDescriptor gathers all six with the flags and range selection
 * into one JSON object.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class CompressorEffect extends BaseEffect {
    private final CompressorController controller;

    public CompressorEffect(UUID uuid, CompressorController controller, Timeline.Selection settings) {
        super(uuid, EffectType.COMPRESSOR, controller, settings);
        this.controller = controller;
        // Applies the selection's current range once, because the base constructor only registers
        // for later changes.
        onSettingsChanged(settings);
    }

    public void setThreshold(double value) {
        controller.setThreshold(value);
        notifyListeners();
    }

    public void setRatio(double value) {
        controller.setRatio(value);
        notifyListeners();
    }

    public void setAttack(double value) {
        controller.setAttack(value);
        notifyListeners();
    }

    @Override
    public JsonObject toDescriptor() {
        // The argument order must match EffectJson.createCompressor: the selection comes right
        // after the two flags, then the six doubles. Swapping two of the doubles would still
        // compile.
        return EffectJson.createCompressor(
                getUuid(),
                isEnabled(),
                isActive(), getSettings(),
                getThreshold(),
                getRatio(),
                getAttack(),
                getRelease(),
                getKnee(),
                getMakeupGain());
    }

    public double getMakeupGain() {
        return controller.getMakeupGain();
    }

    public double getKnee() {
        return controller.getKnee();
    }

    public double getThreshold() {
        return controller.getThreshold();
    }

    public double getRatio() {
        return controller.getRatio();
    }

    public double getRelease() {
        return controller.getRelease();
    }

    public double getAttack() {
        return controller.getAttack();
    }

    public void reset() {
        // The controller is reset in one call and listeners are notified once, so they can reread
        // every getter afterwards.
        controller.reset();
        notifyListeners();
    }

    public void setMakeupGain(double gain) {
        controller.setMakeupGain(gain);
        notifyListeners();
    }

    public void setKnee(double value) {
        controller.setKnee(value);
        notifyListeners();
    }

    public void setRelease(double value) {
        controller.setRelease(value);
        notifyListeners();
    }

    /**
     * These methods are the only store of compressor settings that the effect uses.
     */
    public interface CompressorController extends AudioEffect {
        void setKnee(double value);

        void setRatio(double value);

        void setRelease(double value);

        void setAttack(double value);

        void setThreshold(double value);

        void setMakeupGain(double value);

        void reset();

        double getMakeupGain();

        double getKnee();

        double getThreshold();

        double getRatio();

        double getRelease();

        double getAttack();
    }
}
