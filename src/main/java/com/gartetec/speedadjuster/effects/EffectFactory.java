/*
 * Central mapping from EffectType to everything an effect needs: a fresh audio handle, a
 * BaseEffect wrapper, a row view holder, a JSON parser and a label string. createEffect gets the
 * handle from a createX method and wraps it with the id and timeline selection. createSource and
 * loadSource turn an effect list into a PitchTempo holding a JSON array of descriptors, and back
 * again; parseEffect chooses the EffectJson builder for each entry. Every switch is keyed by the
 * same enum, so a new type needs a case in each one. Otherwise createEffect and createViewHolder
 * throw, parseEffect returns null and getEffectNameRes returns 0.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.EffectType;
import app.effects.params.EffectJson;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import json.JsonArray;
import json.JsonObject;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.myjson.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * EffectJson builders receive this instance as their factory.
 */
public class EffectFactory implements EffectJson.EffectFactory, EffectChain.Factory {
    @Override
    public CutEffect.CutController createBasic() {
        // Every createX method returns a new object on each call, so no two effects share an audio
        // handle.
        return new Cut();
    }

    @Override
    public FilterEffect.FilterHandle createLowPass() {
        // The flag picks the filter mode: false here for low pass, true in createHiPass.
        return new HiPassLowPass(false);
    }

    @Override
    public PanningEffect.PanningHandle createPanning() {
        return new Panning();
    }

    @Override
    public DistortionEffect.DistortionHandle createDistortion() {
        return new Distortion();
    }

    @Override
    public ReverbEffect.ReverbHandle createFreeverb() {
        return new Freeverb();
    }

    @Override
    public PitchTempo createSource(List effects, boolean isMono) {
        JsonArray json = new JsonArray();

        for (BaseEffect effect : (List<BaseEffect>) effects) {
            json.add(effect.toDescriptor());
        }

        // isMono is passed straight through, and the array order is the order in which loadSource
        // later rebuilds the effects.
        return new PitchTempo(json, isMono);
    }

    @Override
    public FilterEffect.FilterHandle createHiPass() {
        return new HiPassLowPass(true);
    }

    @Override
    public BaseEffect createEffect(EffectType type, UUID id, Timeline.Selection settings) {
        // Each case builds a fresh handle through the matching createX method. For example,
        // HI_PASS calls createHiPass, which makes HiPassLowPass(true), and then wraps it in a
        // FilterEffect whose first argument is true.
        switch (type) {
            case PANNING:
                return new PanningEffect(id, createPanning(), settings);
            case ISOLATION:
                return new IsolationEffect(id, createIsolation(), settings);
            case EQ:
                return new EqualizerEffect(id, createEq(), settings);
            case PITCH_TEMPO:
                return new PitchTempoEffect(id, createPitchTempo(), settings);
            case COMPRESSOR:
                return new CompressorEffect(id, createCompressor(), settings);
            case FREEVERB:
                return new ReverbEffect(id, createFreeverb(), settings);
            case HI_PASS:
                return new FilterEffect(true, id, createHiPass(), settings);
            case LOW_PASS:
                return new FilterEffect(false, id, createLowPass(), settings);
            case DELAY:
                return new DelayEffect(id, createDelay(), settings);
            case RING_MODULATOR:
                return new RingModulatorEffect(id, createRingModulator(), settings);
            case NOISE_GATE:
                return new NoiseGateEffect(id, createNoiseGate(), settings);
            case CUT:
                return new CutEffect(id, createBasic(), settings);
            case BIT_CRUSH:
                return new BitCrusherEffect(id, createBitCrush(), settings);
            case DISTORTION:
                return new DistortionEffect(id, createDistortion(), settings);
            default:
                throw new IllegalArgumentException("Unknown effect type: " + type);
        }
    }

    @Override
    public PitchTempoEffect.PitchTempoHandle createPitchTempo() {
        // PITCH_TEMPO handles are TimeStretcher objects, matching the TimeStretcherViewHolder row
        // that createViewHolder picks for that type.
        return new TimeStretcher();
    }

    @Override
    public DelayEffect.DelayHandle createDelay() {
        return new Delay();
    }

    @Override
    public CompressorEffect.CompressorController createCompressor() {
        return new Compressor();
    }

    @Override
    public List<BaseEffect> loadSource(PitchTempo pitchTempo, Timeline owner) {
        List<BaseEffect> result = new ArrayList<>();
        JsonArray effects = pitchTempo.getJson();

        for (int i = 0; i < effects.length(); i++) {
            try {
                result.add(parseEffect(effects.getObject(i), owner));
            } catch (JSONException e) {
                // A JSONException in any entry aborts the whole load as an unchecked exception,
                // and no partial list is returned.
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    @Override
    public BitCrusherEffect.BitCrusherController createBitCrush() {
        return new BitCrusher();
    }

    @Override
    public NoiseGateEffect.NoiseGateHandle createNoiseGate() {
        return new NoiseGate();
    }

    @Override
    public IsolationEffect.IsolationHandle createIsolation() {
        return new CenterExtract();
    }

    @Override
    public EqualizerEffect.EqualizerHandle createEq() {
        return new Equalizer();
    }

    @Override
    public RingModulatorEffect.RingModulatorParams createRingModulator() {
        return new RingModulator();
    }

    /**
     * Picks the row holder for a type. The list calls this with the type recovered from the
     * view-type ordinal, and all holders share the drag listener and event handler.
     */
    BaseEffectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, EffectType type,
                                                 BaseEffectViewHolder.DragStartListener clickListener, SpeedAdapters eventHandler) {
        switch (type) {
            case FREEVERB:
                return new EqualizerPanel(inflater, parent, clickListener, eventHandler);
            case HI_PASS:
                return new GainPanel(true, inflater, parent, clickListener, eventHandler);
            case LOW_PASS:
                return new GainPanel(false, inflater, parent, clickListener, eventHandler);
            case DELAY:
                return new DelayPanel(inflater, parent, clickListener, eventHandler);
            case COMPRESSOR:
                return new CompressorViewHolder(inflater, parent, clickListener, eventHandler);
            case NOISE_GATE:
                return new NoiseGatePanel(inflater, parent, clickListener, eventHandler);
            case EQ:
                return new SeekBarEffectViewHolder(inflater, parent, clickListener, eventHandler);
            case ISOLATION:
                return new ToggleRowPanel(inflater, parent, clickListener, eventHandler);
            case RING_MODULATOR:
                return new RingModulatorViewHolder(inflater, parent, clickListener, eventHandler);
            case CUT:
                return new CutViewHolder(inflater, parent, clickListener, eventHandler);
            case PITCH_TEMPO:
                return new TimeStretcherViewHolder(inflater, parent, clickListener, eventHandler);
            case PANNING:
                return new PanningViewHolder(inflater, parent, clickListener, eventHandler);
            case DISTORTION:
                return new DistortionPanel(inflater, parent, clickListener, eventHandler);
            case BIT_CRUSH:
                return new BitCrusherPanel(inflater, parent, clickListener, eventHandler);
            default:
                throw new RuntimeException("Unknown viewType: " + type);
        }
    }

    public BaseEffect parseEffect(JsonObject json, Timeline owner) {
        // When EffectJson.readType gives null, parsing stops with null before the switch is
        // reached.
        EffectType type = EffectJson.readType(json);

        if (type == null) {
            return null;
        }

        // Each case hands the object, this factory and the timeline to the EffectJson builder for
        // that type; CUT uses buildBasic.
        switch (type) {
            case PANNING:
                return EffectJson.buildPanning(json, this, owner);
            case ISOLATION:
                return EffectJson.buildIsolation(json, this, owner);
            case EQ:
                return EffectJson.buildEq(json, this, owner);
            case PITCH_TEMPO:
                return EffectJson.buildPitchTempo(json, this, owner);
            case COMPRESSOR:
                return EffectJson.buildCompressor(json, this, owner);
            case FREEVERB:
                return EffectJson.buildFreeverb(json, this, owner);
            case HI_PASS:
                return EffectJson.buildHiPass(json, this, owner);
            case LOW_PASS:
                return EffectJson.buildLoPass(json, this, owner);
            case DELAY:
                return EffectJson.buildDelay(json, this, owner);
            case RING_MODULATOR:
                return EffectJson.buildRingModulator(json, this, owner);
            case NOISE_GATE:
                return EffectJson.buildNoiseGate(json, this, owner);
            case CUT:
                return EffectJson.buildBasic(json, this, owner);
            case BIT_CRUSH:
                return EffectJson.buildBitCrush(json, this, owner);
            case DISTORTION:
                return EffectJson.buildDistortion(json, this, owner);
            default:
                return null;
        }
    }

    /**
     * Maps a type to its label string resource, and returns 0 for a type with no case, which is
     * not a valid resource id.
     */
    public int getEffectNameRes(EffectType type) {
        switch (type) {
            case PANNING:
                return R.string.panning_label;
            case ISOLATION:
                return R.string.isolation_label;
            case EQ:
                return R.string.eq_label;
            case NOISE_GATE:
                return R.string.noise_gate_label;
            case PITCH_TEMPO:
                return R.string.time_stretcher_label;
            case COMPRESSOR:
                return R.string.compressor_label;
            case DISTORTION:
                return R.string.distortion_label;
            case BIT_CRUSH:
                return R.string.bit_crusher_label;
            case CUT:
                return R.string.cut_label;
            case FREEVERB:
                return R.string.freeverb_label;
            case HI_PASS:
                return R.string.high_pass_label;
            case LOW_PASS:
                return R.string.low_pass_label;
            case DELAY:
                return R.string.delay_label;
            case RING_MODULATOR:
                return R.string.ring_modulator_label;
            default:
                return 0;
        }
    }

}
