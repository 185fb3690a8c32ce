/*
 * Stand-in for the effect objects of the app's native library libAudioProcessing (EffectsJNI):
 * new_ allocates an Effect with the defaults below, setters store, getters read back, resetToDefaults
 * restores the defaults, setActive/isActive keep the active time range. The processor (processor.c)
 * applies Cut, Panning, the Equalizer's volume gain and the TimeStretcher; the others pass audio through.
 */
#include <math.h>
#include "stand_in.h"

#define J(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_effects_EffectsJNI_##name
#define E(p) PTR(Effect, p)
#define ARGS JNIEnv *env, jclass cls, jlong p, jobject self

/* Pitch in cents, speed in percent */
#define PITCH_MIN -1200.0
#define PITCH_MAX 1200.0
#define SPEED_MIN 25.0
#define SPEED_MAX 400.0

static const double defaults[FX_KINDS][FX_PARAMS] = {
    [FX_NOISE_GATE] = {-60},                              /* thresholdDb */
    [FX_COMPRESSOR] = {-24, 3, 2, 300, 0, 0},             /* threshold dB, ratio, attack ms, release ms, knee dB, make-up dB */
    [FX_EQUALIZER] = {0},                                 /* band gains dB 0..9, volume gain dB at EQ_VOLUME */
    [FX_FREEVERB] = {0.5, 0.5, 0, 1.0 / 3, 1},            /* room size, damping, dry, wet, width */
    [FX_FILTER] = {5000, 0.96},                           /* cutoff Hz, Q */
    [FX_CENTER_EXTRACT] = {200, 1, 1, 1},                 /* bass cut Hz, output center, sides, bass */
    [FX_DISTORTION] = {3, 0.5, 0.7, 1},                   /* type (3 overdrive), tone, gain, volume */
    [FX_TIME_STRETCHER] = {0, 1, 0, 0, 0, 0},             /* pitch cents, tempo ratio, formant, varispeed, R3, short window */
    [FX_PANNING] = {1, -1, 1, 1},                         /* left gain, left balance, right gain, right balance */
    [FX_BIT_CRUSHER] = {8, 1},                            /* bit depth, down-sampling */
    [FX_DELAY] = {0, 100, 100, 0.4, 0.4, 0.5, 0.5, 20000, 0}, /* stereo, time ms, time2, feedback, feedback2, mix, mix2, low-pass Hz, high-pass Hz */
    [FX_RING_MODULATOR] = {30, 1},                        /* modulation frequency Hz, distortion */
};

static jboolean sustained_performance;

static void fx_reset(Effect *e) { memcpy(e->v, defaults[e->kind], sizeof e->v); }

static jlong fx_new(int kind, int variant) {
    Effect *e = calloc(1, sizeof *e);
    e->kind = kind;
    e->variant = variant;
    e->enabled = 1;
    e->start = INT64_MIN;
    e->end = INT64_MAX;
    fx_reset(e);
    return (jlong) (intptr_t) e;
}

#define UPCAST_DELETE_ENABLE(C) \
    J(void, delete_1##C)(JNIEnv *env, jclass cls, jlong p) { free(E(p)); } \
    J(jlong, C##_1SWIGUpcast)(JNIEnv *env, jclass cls, jlong p) { return p; } \
    J(void, C##_1setEnabled)(ARGS, jboolean on) { E(p)->enabled = on; }
#define BASE(C, K) \
    J(jlong, new_1##C)(JNIEnv *env, jclass cls) { return fx_new(K, 0); } \
    UPCAST_DELETE_ENABLE(C)
#define RESET(C) J(void, C##_1resetToDefaults)(ARGS) { fx_reset(E(p)); }
#define SETTER(C, JT, SET, I) J(void, C##_1##SET)(ARGS, JT x) { E(p)->v[I] = x; }
#define PARAM(C, JT, SET, GET, I) SETTER(C, JT, SET, I) J(JT, C##_1##GET)(ARGS) { return (JT) E(p)->v[I]; }

J(void, NativeAudioEffect_1setActive)(ARGS, jlong start, jlong end) {
    E(p)->start = start;
    E(p)->end = end;
}
J(jboolean, NativeAudioEffect_1isActive)(ARGS, jlong t) { return (jboolean) fx_in_range(E(p), t); }
J(void, delete_1NativeAudioEffect)(JNIEnv *env, jclass cls, jlong p) { free(E(p)); }
J(void, SustainedPerformance_1setEnabled)(JNIEnv *env, jclass cls, jboolean on) { sustained_performance = on; }

BASE(NoiseGate, FX_NOISE_GATE)
RESET(NoiseGate)
PARAM(NoiseGate, jdouble, setThresholdDb, thresholdDb, 0)

BASE(Compressor, FX_COMPRESSOR)
RESET(Compressor)
PARAM(Compressor, jdouble, setThresholdDb, thresholdDb, 0)
PARAM(Compressor, jdouble, setRatio, ratio, 1)
PARAM(Compressor, jdouble, setAttackMillis, attackMillis, 2)
PARAM(Compressor, jdouble, setReleaseMillis, releaseMillis, 3)
PARAM(Compressor, jdouble, setKneeWidthDb, kneeWidthDb, 4)
PARAM(Compressor, jdouble, setMakeUpGainDb, makeUpGainDb, 5)

BASE(Equalizer, FX_EQUALIZER)
SETTER(Equalizer, jdouble, setVolumeGain, EQ_VOLUME)
J(void, Equalizer_1setBandGain)(ARGS, jint band, jdouble gain) {
    if (band >= 0 && band < EQ_VOLUME) E(p)->v[band] = gain;
}

BASE(Freeverb, FX_FREEVERB)
RESET(Freeverb)
PARAM(Freeverb, jfloat, setRoomSize, roomSize, 0)
PARAM(Freeverb, jfloat, setDamping, damping, 1)
PARAM(Freeverb, jfloat, setDryLevel, dryLevel, 2)
PARAM(Freeverb, jfloat, setWetLevel, wetLevel, 3)
PARAM(Freeverb, jfloat, setRoomWidth, roomWidth, 4)

J(jlong, new_1HiPassLowPass)(JNIEnv *env, jclass cls, jboolean highPass) { return fx_new(FX_FILTER, highPass); }
UPCAST_DELETE_ENABLE(HiPassLowPass)
RESET(HiPassLowPass)
PARAM(HiPassLowPass, jdouble, setCutoff, cutoff, 0)
PARAM(HiPassLowPass, jdouble, setQfactor, Qfactor, 1)

BASE(CenterExtract, FX_CENTER_EXTRACT)
RESET(CenterExtract)
PARAM(CenterExtract, jdouble, setBassCutFrequency, bassCutFrequency, 0)
PARAM(CenterExtract, jboolean, setOutputCenter, outputCenter, 1)
PARAM(CenterExtract, jboolean, setOutputSides, outputSides, 2)
PARAM(CenterExtract, jboolean, setOutputBass, outputBass, 3)

BASE(Distortion, FX_DISTORTION)
RESET(Distortion)
PARAM(Distortion, jint, setDistortionType, getDistortionType, 0)
PARAM(Distortion, jdouble, setTone, getTone, 1)
PARAM(Distortion, jdouble, setGain, getGain, 2)
PARAM(Distortion, jdouble, setVolume, getVolume, 3)

BASE(TimeStretcher, FX_TIME_STRETCHER)
/* The stretcher's audio state lives in the processor that runs it, so there is nothing to free here. */
J(void, TimeStretcher_1release)(ARGS) {}
J(jdouble, TimeStretcher_1UPPER_1PITCH_1LIMIT_1CENTS_1get)(JNIEnv *env, jclass cls) { return PITCH_MAX; }
J(jdouble, TimeStretcher_1LOWER_1PITCH_1LIMIT_1CENTS_1get)(JNIEnv *env, jclass cls) { return PITCH_MIN; }
J(jdouble, TimeStretcher_1UPPER_1SPEED_1LIMIT_1PERCENT_1get)(JNIEnv *env, jclass cls) { return SPEED_MAX; }
J(jdouble, TimeStretcher_1LOWER_1SPEED_1LIMIT_1PERCENT_1get)(JNIEnv *env, jclass cls) { return SPEED_MIN; }
J(void, TimeStretcher_1setPlaybackPitch)(ARGS, jdouble cents) { E(p)->v[TS_PITCH] = fmin(PITCH_MAX, fmax(PITCH_MIN, cents)); }
J(jdouble, TimeStretcher_1playbackPitch)(ARGS) { return E(p)->v[TS_PITCH]; }
/* A tempo of 0 would never consume input: kept within the speed limits */
J(void, TimeStretcher_1setPlaybackTempo)(ARGS, jdouble t) { E(p)->v[TS_TEMPO] = fmin(SPEED_MAX / 100, fmax(SPEED_MIN / 100, t)); }
J(jdouble, TimeStretcher_1playbackTempo)(ARGS) { return E(p)->v[TS_TEMPO]; }
PARAM(TimeStretcher, jboolean, setPreserveFormant, getPreserveFormant, TS_FORMANT)
PARAM(TimeStretcher, jboolean, setVarispeed, varispeed, TS_VARISPEED)
SETTER(TimeStretcher, jboolean, setUseR3, TS_R3)
SETTER(TimeStretcher, jboolean, setShortWindow, TS_SHORT)

BASE(Cut, FX_CUT)

BASE(Panning, FX_PANNING)
RESET(Panning)
PARAM(Panning, jdouble, setLeftGain, leftGain, PAN_LGAIN)
PARAM(Panning, jdouble, setLeftBalance, leftBalance, PAN_LBAL)
PARAM(Panning, jdouble, setRightGain, rightGain, PAN_RGAIN)
PARAM(Panning, jdouble, setRightBalance, rightBalance, PAN_RBAL)

BASE(BitCrusher, FX_BIT_CRUSHER)
RESET(BitCrusher)
PARAM(BitCrusher, jdouble, setBitDepth, bitDepth, 0)
PARAM(BitCrusher, jint, setDownSampling, downSampling, 1)

BASE(Delay, FX_DELAY)
RESET(Delay)
PARAM(Delay, jboolean, setStereo, isStereo, 0)
PARAM(Delay, jdouble, setDelayTime, delayTime, 1)
PARAM(Delay, jdouble, setDelayTime2, delayTime2, 2)
PARAM(Delay, jdouble, setFeedback, feedback, 3)
PARAM(Delay, jdouble, setFeedback2, feedback2, 4)
PARAM(Delay, jdouble, setMix, mix, 5)
PARAM(Delay, jdouble, setMix2, mix2, 6)
PARAM(Delay, jdouble, setLowPass, lowPass, 7)
PARAM(Delay, jdouble, setHighPass, highPass, 8)

BASE(RingModulator, FX_RING_MODULATOR)
RESET(RingModulator)
PARAM(RingModulator, jdouble, setModulationFrequency, modulationFrequency, 0)
PARAM(RingModulator, jdouble, setDistortion, distortion, 1)
