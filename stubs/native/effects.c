/*
 * Stand-in for the effect objects of the app's native library libAudioProcessing (EffectsJNI):
 * new_ allocates an Effect with the defaults below, setters store, getters read back, resetToDefaults
 * restores the defaults, setActive/isActive keep the active time range. fx_process below does each effect's
 * audio work, small and plain, from those parameters; the processor (processor.c) runs it on every frame
 * inside an enabled effect's range, and applies the TimeStretcher itself.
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
    J(void, delete_1##C)(JNIEnv *env, jclass cls, jlong p) { fx_rest(E(p)); free(E(p)); } \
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
J(void, delete_1NativeAudioEffect)(JNIEnv *env, jclass cls, jlong p) { fx_rest(E(p)); free(E(p)); }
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

/*
 * The effects' audio work, one stereo frame at a time (a mono input comes as L == R). Each effect's state is
 * made on its first active frame and dropped while it is inactive, so switching it back on starts it afresh.
 * Filters are the usual cookbook biquads.
 */
typedef struct { double b0, b1, b2, a1, a2, z1[2], z2[2]; } Biquad;
typedef struct { float *d; int len, pos; } Line;

typedef struct {
    int rate, count;
    double v[FX_PARAMS]; /* the parameters k and the filters were made from */
    double k[8], env, gain, phase, held[2], lp[2], hp[2], comb[8];
    Biquad bq[5];
    Line line[12];
} State;

static const double eq_hz[5] = {60, 230, 910, 3600, 14000}; /* the equalizer's band centres (EqSettings) */
static const double comb_ms[4] = {25.3, 26.9, 28.9, 30.7}, allpass_ms[2] = {5.1, 12.6};
#define DELAY_MAX_S 4

static double clamp(double x, double lo, double hi) { return x < lo ? lo : x > hi ? hi : x; }

/* Low-pass (0), high-pass (1) or peaking (2, gain in dB) at hz with the given Q; the memory is kept. */
static void bq_set(Biquad *f, int type, double hz, double q, double db, int rate) {
    double w = 2 * M_PI * clamp(hz, 10, 0.45 * rate) / rate, c = cos(w), al = sin(w) / (2 * fmax(q, 0.1));
    double A = pow(10, db / 40), a0, b1 = type == 1 ? -(1 + c) : 1 - c;
    if (type == 2) {
        a0 = 1 + al / A;
        f->b0 = (1 + al * A) / a0, f->b1 = -2 * c / a0, f->b2 = (1 - al * A) / a0, f->a2 = (1 - al / A) / a0;
    } else {
        a0 = 1 + al;
        f->b0 = f->b2 = fabs(b1) / 2 / a0, f->b1 = b1 / a0, f->a2 = (1 - al) / a0;
    }
    f->a1 = -2 * c / a0;
}

static double bq_run(Biquad *f, int ch, double x) {
    double y = f->b0 * x + f->z1[ch];
    f->z1[ch] = f->b1 * x - f->a1 * y + f->z2[ch];
    f->z2[ch] = f->b2 * x - f->a2 * y;
    return y;
}

static void line_make(Line *l, double seconds, int rate) {
    l->len = (int) (seconds * rate) + 1;
    l->d = calloc(l->len, sizeof(float));
}

/* The next sample of a reverb line, which the caller then overwrites */
static float *line_at(Line *l) {
    float *x = l->d + l->pos;
    if (++l->pos == l->len) l->pos = 0;
    return x;
}

static double shape(int type, double x) {
    double a = fmin(fabs(x), 1), s = x < 0 ? -1 : 1;
    if (type == 0) return s * a;                                     /* hard */
    if (type == 1) return s * a * (2 - a);                           /* quadratic */
    if (type == 2) return tanh(x);
    return s * (a < 1.0 / 3 ? 2 * a : (3 - (2 - 3 * a) * (2 - 3 * a)) / 3); /* overdrive */
}

/* Coefficients from the parameters, made again whenever one changes */
static void fx_prepare(const Effect *e, State *s) {
    const double *v = e->v;
    double *k = s->k;
    int rate = s->rate;
    switch (e->kind) {
    case FX_NOISE_GATE: /* envelope release 50 ms, gain moves within 2 ms */
        k[0] = exp(-1 / (0.05 * rate)), k[1] = exp(-1 / (0.002 * rate)), k[2] = pow(10, v[0] / 20);
        break;
    case FX_COMPRESSOR:
        k[0] = exp(-1000 / (fmax(v[2], 0.01) * rate)), k[1] = exp(-1000 / (fmax(v[3], 0.01) * rate));
        break;
    case FX_EQUALIZER:
        for (int b = 0; b < 5; b++) bq_set(&s->bq[b], 2, eq_hz[b], 0.7, v[b], rate);
        k[0] = pow(10, v[EQ_VOLUME] / 20);
        break;
    case FX_FREEVERB: { /* room size sets the combs' feedback, damping their low-pass; wet and dry scaled by 3 and 2 */
        double wet = 3 * v[3], w = clamp(v[4], 0, 1);
        k[0] = 0.7 + 0.28 * clamp(v[0], 0, 1), k[1] = 0.4 * clamp(v[1], 0, 1), k[2] = 2 * v[2];
        k[3] = wet * (w / 2 + 0.5), k[4] = wet * (1 - w) / 2;
        break;
    }
    case FX_FILTER:
        bq_set(&s->bq[0], e->variant ? 1 : 0, v[0], v[1], 0, rate);
        break;
    case FX_CENTER_EXTRACT:
        bq_set(&s->bq[0], 0, v[0], M_SQRT1_2, 0, rate);
        break;
    case FX_DISTORTION: /* drive 0..1 is up to 40 dB before the shaper; tone moves a low-pass from 500 Hz to 16 kHz */
        k[0] = pow(10, 2 * clamp(v[2], 0, 1));
        k[1] = exp(-2 * M_PI * fmin(500 * pow(32, clamp(v[1], 0, 1)), 0.45 * rate) / rate);
        break;
    case FX_BIT_CRUSHER:
        k[0] = 2 / pow(2, clamp(v[0], 1, 24)), k[1] = fmax(1, floor(v[1]));
        break;
    case FX_DELAY: /* left: time, feedback, mix; right the same, or the second set when stereo (ping-pong) */
        for (int c = 0; c < 2; c++) {
            int i = c && v[0] ? 1 : 0;
            k[c] = clamp(v[1 + i] * rate / 1000, 1, s->line[0].len - 1);
            k[2 + c] = clamp(v[3 + i], 0, 0.98), k[4 + c] = clamp(v[5 + i], 0, 1);
        }
        k[6] = v[7] > 0 && v[7] < 0.45 * rate ? 1 - exp(-2 * M_PI * v[7] / rate) : 1;
        k[7] = v[8] > 0 ? 1 - exp(-2 * M_PI * fmin(v[8], 0.45 * rate) / rate) : 0;
        break;
    case FX_RING_MODULATOR:
        k[0] = 2 * M_PI * fmax(v[0], 0) / rate, k[1] = clamp(v[1], 0, 1);
        break;
    }
}

void fx_rest(Effect *e) {
    State *s = e->st;
    if (!s) return;
    for (int i = 0; i < 12; i++) free(s->line[i].d);
    free(s);
    e->st = NULL;
}

static State *fx_state(Effect *e, int rate) {
    State *s = calloc(1, sizeof *s);
    s->rate = rate;
    s->gain = 1;
    if (e->kind == FX_FREEVERB)
        for (int c = 0; c < 2; c++) /* the right channel's lines half a millisecond longer */
            for (int i = 0; i < 6; i++)
                line_make(&s->line[c * 6 + i], ((i < 4 ? comb_ms[i] : allpass_ms[i - 4]) + 0.5 * c) / 1000, rate);
    if (e->kind == FX_DELAY)
        for (int c = 0; c < 2; c++) line_make(&s->line[c], DELAY_MAX_S, rate);
    memcpy(s->v, e->v, sizeof s->v);
    fx_prepare(e, s);
    return e->st = s;
}

void fx_process(Effect *e, float *L, float *R, int rate) {
    State *s = e->st;
    if (s && s->rate != rate) fx_rest(e), s = NULL;
    if (!s) s = fx_state(e, rate);
    if (memcmp(s->v, e->v, sizeof s->v)) {
        memcpy(s->v, e->v, sizeof s->v);
        fx_prepare(e, s);
    }
    const double *v = e->v, *k = s->k;
    double x[2] = {*L, *R}, g = 1;
    switch (e->kind) {
    case FX_CUT:
        g = 0;
        break;
    case FX_PANNING: { /* each input channel placed by its gain and balance */
        double l = x[0] * v[PAN_LGAIN], r = x[1] * v[PAN_RGAIN];
        x[0] = l * (1 - v[PAN_LBAL]) / 2 + r * (1 - v[PAN_RBAL]) / 2;
        x[1] = l * (1 + v[PAN_LBAL]) / 2 + r * (1 + v[PAN_RBAL]) / 2;
        break;
    }
    case FX_NOISE_GATE: { /* the peak envelope opens the gate at the threshold and closes it below */
        double peak = fmax(fabs(x[0]), fabs(x[1])), open;
        s->env = peak > s->env ? peak : s->env * k[0];
        open = s->env >= k[2];
        s->gain = open + (s->gain - open) * k[1];
        g = s->gain;
        break;
    }
    case FX_COMPRESSOR: { /* gain computer over the peak in dB (soft knee), smoothed by attack and release */
        double over = 20 * log10(fmax(fabs(x[0]), fabs(x[1])) + 1e-12) - v[0], slope = 1 / fmax(v[1], 1) - 1;
        double W = fmax(v[4], 0), cut = 2 * over < -W ? 0 : slope * over;
        if (W > 0 && 2 * fabs(over) <= W) cut = slope * (over + W / 2) * (over + W / 2) / (2 * W);
        double a = cut < s->env ? k[0] : k[1]; /* s->env holds the reduction in dB */
        s->env = a * s->env + (1 - a) * cut;
        g = pow(10, (s->env + v[5]) / 20);
        break;
    }
    case FX_EQUALIZER:
        for (int b = 0; b < 5; b++)
            if (v[b]) x[0] = bq_run(&s->bq[b], 0, x[0]), x[1] = bq_run(&s->bq[b], 1, x[1]);
        g = k[0];
        break;
    case FX_FREEVERB: { /* four damped combs then two all-passes a channel, fed the mono sum */
        double in = (x[0] + x[1]) * 0.03, o[2] = {0, 0}; /* input gain for four combs */
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < 4; i++) {
                float *d = line_at(&s->line[c * 6 + i]);
                double *f = &s->comb[c * 4 + i];
                o[c] += *d;
                *f = *d * (1 - k[1]) + *f * k[1];
                *d = (float) (in + *f * k[0]);
            }
            for (int i = 4; i < 6; i++) {
                float *d = line_at(&s->line[c * 6 + i]);
                double y = *d;
                *d = (float) (o[c] + y * 0.5);
                o[c] = y - o[c];
            }
        }
        x[0] = o[0] * k[3] + o[1] * k[4] + x[0] * k[2];
        x[1] = o[1] * k[3] + o[0] * k[4] + x[1] * k[2];
        break;
    }
    case FX_FILTER:
        x[0] = bq_run(&s->bq[0], 0, x[0]), x[1] = bq_run(&s->bq[0], 1, x[1]);
        break;
    case FX_CENTER_EXTRACT: { /* mid = bass (low-passed) + center; sides the difference */
        double mid = (x[0] + x[1]) / 2, side = (x[0] - x[1]) / 2, bass = bq_run(&s->bq[0], 0, mid);
        mid = (v[1] ? mid - bass : 0) + (v[3] ? bass : 0), side = v[2] ? side : 0;
        x[0] = mid + side, x[1] = mid - side;
        break;
    }
    case FX_DISTORTION: /* driven into the type's shaper, through the tone low-pass, at the volume */
        for (int c = 0; c < 2; c++) x[c] = s->lp[c] = shape((int) v[0], k[0] * x[c]) * (1 - k[1]) + s->lp[c] * k[1];
        g = v[3];
        break;
    case FX_BIT_CRUSHER: /* holds every down-sampling-th frame, rounded to the bit depth's steps */
        if (s->count == 0)
            for (int c = 0; c < 2; c++) s->held[c] = k[0] * floor(x[c] / k[0] + 0.5);
        s->count = (s->count + 1) % (int) k[1];
        x[0] = s->held[0], x[1] = s->held[1];
        break;
    case FX_DELAY: { /* the delayed signal goes through the low- and high-pass filters, and back by the feedback */
        double w[2];
        for (int c = 0; c < 2; c++) {
            Line *l = &s->line[c];
            s->lp[c] += (l->d[(l->pos + l->len - (int) k[c]) % l->len] - s->lp[c]) * k[6];
            s->hp[c] += (s->lp[c] - s->hp[c]) * k[7];
            w[c] = s->lp[c] - s->hp[c];
        }
        for (int c = 0; c < 2; c++) {
            Line *l = &s->line[c];
            l->d[l->pos] = (float) (x[c] + k[2 + c] * w[v[0] ? 1 - c : c]);
            if (++l->pos == l->len) l->pos = 0;
            x[c] = x[c] * (1 - k[4 + c]) + w[c] * k[4 + c];
        }
        break;
    }
    case FX_RING_MODULATOR: /* times a sine at the modulation frequency, mixed by the distortion amount */
        g = 1 - k[1] + k[1] * sin(s->phase);
        s->phase = fmod(s->phase + k[0], 2 * M_PI);
        break;
    }
    *L = (float) (x[0] * g);
    *R = (float) (x[1] * g);
}
