/*
 * Declares the native entry points behind the effect wrappers in this package, as static native
 * methods used without an instance. Each effect type follows the same cycle. new_X returns the
 * address of a native object and the wrapper stores it. Instance calls pass that address plus the
 * wrapper itself. delete_X frees the object. X_SWIGUpcast turns a subclass address into the
 * address of its NativeAudioEffect base, and the base wrapper uses that address for the shared
 * isActive and setActive calls.
 */
package com.gartetec.speedadjuster.effects;

public abstract class EffectsJNI {
    /**
     * Returns the address of a newly created native noise gate. The wrapper constructor that calls
     * it passes true for ownership, so that wrapper is the one that later hands the address to
     * delete_NoiseGate.
     */
    public final static native long new_NoiseGate();
    /**
     * Instance calls take the raw address first and the wrapper second. A native method's
     * arguments stay referenced for the length of the call, so the wrapper cannot be finalized,
     * and its native object freed, while the call is still running.
     */
    public final static native void NoiseGate_setEnabled(long jarg1, NoiseGate jarg1_, boolean jarg2);
    public final static native void NoiseGate_resetToDefaults(long jarg1, NoiseGate jarg1_);
    public final static native void NoiseGate_setThresholdDb(long jarg1, NoiseGate jarg1_, double jarg2);
    /**
     * Getters read from the native object rather than from a Java-side copy, since the wrappers
     * keep no parameter fields of their own.
     */
    public final static native double NoiseGate_thresholdDb(long jarg1, NoiseGate jarg1_);
    /**
     * Takes only the address. The wrappers reach it at most once by clearing their owned flag
     * before the call and zeroing the address after it.
     */
    public final static native void delete_NoiseGate(long jarg1);
    /**
     * Works on the base-class address held by NativeAudioEffect, not on a subclass address. jarg2
     * and jarg2_ carry the handle and value passed in by setActive.
     */
    public final static native void NativeAudioEffect_setActive(long jarg1, NativeAudioEffect jarg1_, long jarg2, long jarg2_);
    /**
     * Queries the same base-class address with only a handle, pairing with
     * NativeAudioEffect_setActive above.
     */
    public final static native boolean NativeAudioEffect_isActive(long jarg1, NativeAudioEffect jarg1_, long jarg2);
    /**
     * Frees through the base address. In the subclasses shown, delete_X runs first and clears
     * owned, so the later base delete only zeroes its address instead of freeing the same object a
     * second time here.
     */
    public final static native void delete_NativeAudioEffect(long jarg1);
    /**
     * Compressor exposes six double parameters, each as a setter and getter pair on the same
     * address: threshold, ratio, attack, release, knee width and make-up gain.
     */
    public final static native long new_Compressor();
    public final static native void Compressor_setEnabled(long jarg1, Compressor jarg1_, boolean jarg2);
    public final static native void Compressor_resetToDefaults(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setThresholdDb(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_thresholdDb(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setRatio(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_ratio(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setAttackMillis(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_attackMillis(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setReleaseMillis(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_releaseMillis(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setKneeWidthDb(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_kneeWidthDb(long jarg1, Compressor jarg1_);
    public final static native void Compressor_setMakeUpGainDb(long jarg1, Compressor jarg1_, double jarg2);
    public final static native double Compressor_makeUpGainDb(long jarg1, Compressor jarg1_);
    public final static native void delete_Compressor(long jarg1);
    /**
     * Equalizer declares only setters, so band and volume values cannot be read back through this
     * class and are tracked on the Java side, as EqualizerView.bind shows by taking them as
     * arguments.
     */
    public final static native long new_Equalizer();
    public final static native void Equalizer_setEnabled(long jarg1, Equalizer jarg1_, boolean jarg2);
    public final static native void Equalizer_setVolumeGain(long jarg1, Equalizer jarg1_, double jarg2);
    /**
     * Takes the band as a plain int index next to a double gain. EqualizerView shows five band
     * sliders, indices 0 to 4.
     */
    public final static native void Equalizer_setBandGain(long jarg1, Equalizer jarg1_, int jarg2, double jarg3);
    public final static native void delete_Equalizer(long jarg1);
    /**
     * Freeverb parameters travel as float, unlike the double used by the other effects, so callers
     * converting from double values lose precision at this boundary.
     */
    public final static native long new_Freeverb();
    public final static native void Freeverb_resetToDefaults(long jarg1, Freeverb jarg1_);
    public final static native void Freeverb_setRoomSize(long jarg1, Freeverb jarg1_, float jarg2);
    public final static native float Freeverb_damping(long jarg1, Freeverb jarg1_);
    public final static native void Freeverb_setDamping(long jarg1, Freeverb jarg1_, float jarg2);
    public final static native void Freeverb_setDryLevel(long jarg1, Freeverb jarg1_, float jarg2);
    public final static native float Freeverb_dryLevel(long jarg1, Freeverb jarg1_);
    public final static native void Freeverb_setWetLevel(long jarg1, Freeverb jarg1_, float jarg2);
    public final static native float Freeverb_wetLevel(long jarg1, Freeverb jarg1_);
    public final static native float Freeverb_roomSize(long jarg1, Freeverb jarg1_);
    public final static native void Freeverb_setRoomWidth(long jarg1, Freeverb jarg1_, float jarg2);
    public final static native float Freeverb_roomWidth(long jarg1, Freeverb jarg1_);
    public final static native void Freeverb_setEnabled(long jarg1, Freeverb jarg1_, boolean jarg2);
    public final static native void delete_Freeverb(long jarg1);
    /**
     * The only create call here that takes an argument. The boolean picks the filter variant at
     * creation, and no setter declared here changes it afterwards.
     */
    public final static native long new_HiPassLowPass(boolean jarg1);
    public final static native void HiPassLowPass_resetToDefaults(long jarg1, HiPassLowPass jarg1_);
    public final static native void HiPassLowPass_setCutoff(long jarg1, HiPassLowPass jarg1_, double jarg2);
    /**
     * Read by HiPassLowPass.getResonance. The Java side calls this value resonance, while this
     * entry calls it Qfactor.
     */
    public final static native double HiPassLowPass_Qfactor(long jarg1, HiPassLowPass jarg1_);
    public final static native double HiPassLowPass_cutoff(long jarg1, HiPassLowPass jarg1_);
    public final static native void HiPassLowPass_setQfactor(long jarg1, HiPassLowPass jarg1_, double jarg2);
    public final static native void HiPassLowPass_setEnabled(long jarg1, HiPassLowPass jarg1_, boolean jarg2);
    public final static native void delete_HiPassLowPass(long jarg1);
    /**
     * CenterExtract has one numeric setting, the bass cut frequency, and three independent boolean
     * output switches, each with its own getter.
     */
    public final static native long new_CenterExtract();
    public final static native void CenterExtract_setEnabled(long jarg1, CenterExtract jarg1_, boolean jarg2);
    public final static native void CenterExtract_resetToDefaults(long jarg1, CenterExtract jarg1_);
    public final static native void CenterExtract_setBassCutFrequency(long jarg1, CenterExtract jarg1_, double jarg2);
    public final static native double CenterExtract_bassCutFrequency(long jarg1, CenterExtract jarg1_);
    public final static native void CenterExtract_setOutputCenter(long jarg1, CenterExtract jarg1_, boolean jarg2);
    public final static native boolean CenterExtract_outputCenter(long jarg1, CenterExtract jarg1_);
    public final static native void CenterExtract_setOutputSides(long jarg1, CenterExtract jarg1_, boolean jarg2);
    public final static native boolean CenterExtract_outputSides(long jarg1, CenterExtract jarg1_);
    public final static native void CenterExtract_setOutputBass(long jarg1, CenterExtract jarg1_, boolean jarg2);
    public final static native boolean CenterExtract_outputBass(long jarg1, CenterExtract jarg1_);
    public final static native void delete_CenterExtract(long jarg1);
    public final static native long new_Distortion();
    public final static native void Distortion_setEnabled(long jarg1, Distortion jarg1_, boolean jarg2);
    public final static native void Distortion_resetToDefaults(long jarg1, Distortion jarg1_);
    /**
     * The distortion type travels as a plain int, in the same form for setter and getter, with no
     * Java enum in between.
     */
    public final static native void Distortion_setDistortionType(long jarg1, Distortion jarg1_, int jarg2);
    public final static native int Distortion_getDistortionType(long jarg1, Distortion jarg1_);
    public final static native void Distortion_setTone(long jarg1, Distortion jarg1_, double jarg2);
    public final static native double Distortion_getTone(long jarg1, Distortion jarg1_);
    public final static native void Distortion_setGain(long jarg1, Distortion jarg1_, double jarg2);
    public final static native double Distortion_getGain(long jarg1, Distortion jarg1_);
    public final static native void Distortion_setVolume(long jarg1, Distortion jarg1_, double jarg2);
    public final static native double Distortion_getVolume(long jarg1, Distortion jarg1_);
    public final static native void delete_Distortion(long jarg1);
    /**
     * TimeStretcher mixes instance calls with static ones. Its create, delete and upcast calls
     * follow the same pattern as the other effects.
     */
    public final static native long new_TimeStretcher();
    /**
     * release is an instance call separate from delete_TimeStretcher. Like any setter, it takes
     * the wrapper alongside the address.
     */
    public final static native void TimeStretcher_release(long jarg1, TimeStretcher jarg1_);
    public final static native void TimeStretcher_setEnabled(long jarg1, TimeStretcher jarg1_, boolean jarg2);
    /**
     * The four limit getters take no address, so they can be read before any TimeStretcher exists.
     * Their names mark pitch limits in cents and speed limits in percent.
     */
    public final static native double TimeStretcher_UPPER_PITCH_LIMIT_CENTS_get();
    public final static native double TimeStretcher_LOWER_PITCH_LIMIT_CENTS_get();
    public final static native double TimeStretcher_UPPER_SPEED_LIMIT_PERCENT_get();
    public final static native double TimeStretcher_LOWER_SPEED_LIMIT_PERCENT_get();
    /**
     * Pitch and tempo are set independently. setPreserveFormant and setVarispeed below each have a
     * matching getter, while setUseR3 and setShortWindow are write-only.
     */
    public final static native void TimeStretcher_setPlaybackPitch(long jarg1, TimeStretcher jarg1_, double jarg2);
    public final static native double TimeStretcher_playbackPitch(long jarg1, TimeStretcher jarg1_);
    public final static native void TimeStretcher_setPlaybackTempo(long jarg1, TimeStretcher jarg1_, double jarg2);
    public final static native double TimeStretcher_playbackTempo(long jarg1, TimeStretcher jarg1_);
    public final static native void TimeStretcher_setPreserveFormant(long jarg1, TimeStretcher jarg1_, boolean jarg2);
    public final static native boolean TimeStretcher_getPreserveFormant(long jarg1, TimeStretcher jarg1_);
    public final static native void TimeStretcher_setVarispeed(long jarg1, TimeStretcher jarg1_, boolean jarg2);
    public final static native boolean TimeStretcher_varispeed(long jarg1, TimeStretcher jarg1_);
    public final static native void TimeStretcher_setUseR3(long jarg1, TimeStretcher jarg1_, boolean jarg2);
    public final static native void TimeStretcher_setShortWindow(long jarg1, TimeStretcher jarg1_, boolean jarg2);
    public final static native void delete_TimeStretcher(long jarg1);
    /**
     * Cut has nothing beyond creation, enable and delete.
     */
    public final static native long new_Cut();
    public final static native void Cut_setEnabled(long jarg1, Cut jarg1_, boolean jarg2);
    public final static native void delete_Cut(long jarg1);
    /**
     * Panning keeps a gain and a balance for each of the left and right channels, four doubles in
     * all, each with a setter and getter.
     */
    public final static native long new_Panning();
    public final static native void Panning_setEnabled(long jarg1, Panning jarg1_, boolean jarg2);
    public final static native void Panning_resetToDefaults(long jarg1, Panning jarg1_);
    public final static native void Panning_setLeftGain(long jarg1, Panning jarg1_, double jarg2);
    public final static native double Panning_leftGain(long jarg1, Panning jarg1_);
    public final static native void Panning_setLeftBalance(long jarg1, Panning jarg1_, double jarg2);
    public final static native double Panning_leftBalance(long jarg1, Panning jarg1_);
    public final static native void Panning_setRightGain(long jarg1, Panning jarg1_, double jarg2);
    public final static native double Panning_rightGain(long jarg1, Panning jarg1_);
    public final static native void Panning_setRightBalance(long jarg1, Panning jarg1_, double jarg2);
    public final static native double Panning_rightBalance(long jarg1, Panning jarg1_);
    public final static native void delete_Panning(long jarg1);
    /**
     * Bit depth is a double while the down-sampling amount is an int, so fractional depths pass
     * through but down-sampling is whole-numbered.
     */
    public final static native long new_BitCrusher();
    public final static native void BitCrusher_setEnabled(long jarg1, BitCrusher jarg1_, boolean jarg2);
    public final static native void BitCrusher_resetToDefaults(long jarg1, BitCrusher jarg1_);
    public final static native void BitCrusher_setBitDepth(long jarg1, BitCrusher jarg1_, double jarg2);
    public final static native double BitCrusher_bitDepth(long jarg1, BitCrusher jarg1_);
    public final static native void BitCrusher_setDownSampling(long jarg1, BitCrusher jarg1_, int jarg2);
    public final static native int BitCrusher_downSampling(long jarg1, BitCrusher jarg1_);
    public final static native void delete_BitCrusher(long jarg1);
    /**
     * Delay holds two parallel sets of time, feedback and mix, with the second set suffixed 2. It
     * also holds one low-pass value, one high-pass value and a stereo flag.
     */
    public final static native long new_Delay();
    public final static native void Delay_setEnabled(long jarg1, Delay jarg1_, boolean jarg2);
    public final static native void Delay_resetToDefaults(long jarg1, Delay jarg1_);
    public final static native void Delay_setStereo(long jarg1, Delay jarg1_, boolean jarg2);
    public final static native boolean Delay_isStereo(long jarg1, Delay jarg1_);
    public final static native void Delay_setDelayTime(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_delayTime(long jarg1, Delay jarg1_);
    public final static native void Delay_setDelayTime2(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_delayTime2(long jarg1, Delay jarg1_);
    public final static native void Delay_setFeedback(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_feedback(long jarg1, Delay jarg1_);
    public final static native void Delay_setFeedback2(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_feedback2(long jarg1, Delay jarg1_);
    public final static native void Delay_setMix(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_mix(long jarg1, Delay jarg1_);
    public final static native void Delay_setMix2(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_mix2(long jarg1, Delay jarg1_);
    public final static native void Delay_setLowPass(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_lowPass(long jarg1, Delay jarg1_);
    public final static native void Delay_setHighPass(long jarg1, Delay jarg1_, double jarg2);
    public final static native double Delay_highPass(long jarg1, Delay jarg1_);
    public final static native void delete_Delay(long jarg1);
    /**
     * RingModulator has a modulation frequency and a distortion amount, each as a double setter
     * and getter.
     */
    public final static native long new_RingModulator();
    public final static native void RingModulator_setEnabled(long jarg1, RingModulator jarg1_, boolean jarg2);
    public final static native void RingModulator_resetToDefaults(long jarg1, RingModulator jarg1_);
    public final static native void RingModulator_setModulationFrequency(long jarg1, RingModulator jarg1_, double jarg2);
    public final static native double RingModulator_modulationFrequency(long jarg1, RingModulator jarg1_);
    public final static native void RingModulator_setDistortion(long jarg1, RingModulator jarg1_, double jarg2);
    public final static native double RingModulator_distortion(long jarg1, RingModulator jarg1_);
    public final static native void delete_RingModulator(long jarg1);
    /**
     * Static call with no address. It applies to no particular effect object and can be made
     * without creating any effect.
     */
    public final static native void SustainedPerformance_setEnabled(boolean jarg1);
    /**
     * Each upcast maps a subclass address to its NativeAudioEffect base address. The wrapper
     * constructors call it once and keep both addresses, because the base address is what
     * isActive, setActive and delete_NativeAudioEffect expect.
     */
    public final static native long Cut_SWIGUpcast(long jarg1);
    public final static native long Panning_SWIGUpcast(long jarg1);
    public final static native long TimeStretcher_SWIGUpcast(long jarg1);
    public final static native long Equalizer_SWIGUpcast(long jarg1);
    public final static native long CenterExtract_SWIGUpcast(long jarg1);
    public final static native long HiPassLowPass_SWIGUpcast(long jarg1);
    public final static native long Delay_SWIGUpcast(long jarg1);
    public final static native long RingModulator_SWIGUpcast(long jarg1);
    public final static native long Freeverb_SWIGUpcast(long jarg1);
    public final static native long BitCrusher_SWIGUpcast(long jarg1);
    public final static native long Distortion_SWIGUpcast(long jarg1);
    public final static native long Compressor_SWIGUpcast(long jarg1);
    public final static native long NoiseGate_SWIGUpcast(long jarg1);
}
