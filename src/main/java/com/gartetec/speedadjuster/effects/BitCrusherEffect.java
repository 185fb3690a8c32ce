/*
 * Wraps a BitCrusherController as a BIT_CRUSH effect. Sample rate and bit depth are read straight
 * from the controller and written back to it, with listeners notified after each write or reset,
 * so no parameter state is kept here.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class BitCrusherEffect extends BaseEffect {
    private final BitCrusherController controller;

    public BitCrusherEffect(UUID uuid, BitCrusherController bitCrusherController, Timeline.Selection settings) {
        super(uuid, EffectType.BIT_CRUSH, bitCrusherController, settings);
        this.controller = bitCrusherController;
        // Applies the selection's current range once, because the base constructor only registers
        // for later changes.
        onSettingsChanged(settings);
    }

    public double getBitDepth() {
        return controller.getBitDepth();
    }

    public double getSampleRate() {
        return controller.getSampleRate();
    }

    public void reset() {
        controller.reset();
        notifyListeners();
    }

    public void setSampleRate(double rate) {
        controller.setSampleRate(rate);
        notifyListeners();
    }

    public void setBitDepth(double bitDepth) {
        // The cast truncates toward zero, so a slider value of 7.9 sets depth 7. getBitDepth then
        // returns that stored int widened to double.
        controller.setBitDepth((int) bitDepth);
        notifyListeners();
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createBitCrush(
                getUuid(),
                isEnabled(),
                isActive(), getSampleRate(),
                getBitDepth(),
                getSettings());
    }

    /**
     * The controller is both the AudioEffect that the base class enables and sends ranges to, and
     * the holder of the crusher parameters.
     */
    public interface BitCrusherController extends AudioEffect {
        int getBitDepth();

        double getSampleRate();

        void setBitDepth(int bitDepth);

        void reset();

        void setSampleRate(double rate);
    }
}
