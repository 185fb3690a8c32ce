/*
 * Stand-in for the app's native library libAudioProcessing: AudioProcessor and AudioFileAnalyser.
 * The processor runs each frame through the chain's enabled effects inside their active ranges
 * (fx_process, effects.c), maps the input channels to the output's, then applies the TimeStretcher:
 * tempo by overlap-add of Hann windows placed where the waveform matches (WSOLA), pitch by
 * linear-interpolation resampling; with varispeed both come from resampling alone.
 * The analyser keeps the peak of each 1/150 s slice as a level 0..255.
 */
#include <math.h>
#include "stand_in.h"

#define JP(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_processor_AudioProcessor_##name
#define JA(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_processor_AudioFileAnalyser_##name

typedef struct {
    int inCh, outCh, rate, W, H, skip, nfx, has_cont;
    Effect **fx;
    Buf a, b, out;          /* after effects, after overlap-add, output */
    double apos, s, expect, made;
    float *acc, *win, *cont;
    Rs rs;
} Proc;

static void set_effects(JNIEnv *env, Proc *p, jlongArray arr) {
    jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
    jlong *tmp = malloc((n + 1) * sizeof(jlong));
    if (n) (*env)->GetLongArrayRegion(env, arr, 0, n, tmp);
    p->fx = realloc(p->fx, (n + 1) * sizeof(Effect *));
    for (jsize i = 0; i < n; i++) p->fx[i] = PTR(Effect, tmp[i]);
    p->nfx = n;
    free(tmp);
}

/* Starts the overlap-add afresh: H frames of lead-in silence, whose output is skipped. */
static void ola_reset(Proc *p) {
    int C = p->outCh;
    p->a.n = p->a.off = p->b.n = p->b.off = 0;
    memset(p->acc, 0, (size_t) p->W * C * sizeof(float));
    memset(buf_grow(&p->a, (size_t) p->H * C), 0, (size_t) p->H * C * sizeof(float));
    p->a.n += (size_t) p->H * C;
    p->apos = p->expect = p->made = 0;
    p->skip = p->H;
    p->has_cont = 0;
}

/* Normalised correlation of the H frames at k with the previous window's natural continuation (every 4th frame) */
static double match(const Proc *p, const float *x) {
    double xy = 0, xx = 1e-9;
    for (int i = 0; i < p->H * p->outCh; i += 4 * p->outCh)
        for (int c = 0; c < p->outCh; c++) {
            xy += x[i + c] * p->cont[i + c];
            xx += x[i + c] * x[i + c];
        }
    return xy / sqrt(xx);
}

/*
 * WSOLA: windows of W frames read about every H*s input frames, moved by up to H/2 to the best match
 * with the previous window's continuation, added every H output frames; flushing stops at the expected length.
 */
static void ola_run(Proc *p, int flushing) {
    int C = p->outCh, W = p->W, H = p->H, D = p->H / 2;
    for (;;) {
        size_t st = (size_t) p->apos, best = st;
        if (buf_avail(&p->a) < (st + D + W) * C) break;
        const float *a = p->a.d + p->a.off;
        if (p->has_cont) {
            double top = match(p, a + st * C);
            for (size_t k = st > (size_t) D ? st - D : 0; k <= st + D; k++) {
                double m = k == st ? top : match(p, a + k * C);
                if (m > top) top = m, best = k;
            }
        }
        const float *x = a + best * C;
        for (int i = 0; i < W * C; i++) p->acc[i] += p->win[i / C] * x[i];
        memcpy(p->cont, x + (size_t) H * C, (size_t) H * C * sizeof(float));
        p->has_cont = 1;
        int from = p->skip < H ? p->skip : H, k = H - from;
        p->skip -= from;
        if (flushing && p->made + k > p->expect) k = (int) fmax(0, floor(p->expect - p->made + 0.5));
        buf_push(&p->b, p->acc + (size_t) from * C, (size_t) k * C);
        p->made += k;
        memmove(p->acc, p->acc + (size_t) H * C, (size_t) (W - H) * C * sizeof(float));
        memset(p->acc + (size_t) (W - H) * C, 0, (size_t) H * C * sizeof(float));
        p->apos += H * p->s;
        /* D frames before the read position stay for the search */
        size_t drop = p->apos > D ? (size_t) (p->apos - D) : 0, have = buf_avail(&p->a) / C;
        if (drop > have) drop = have;
        buf_take(&p->a, NULL, drop * C);
        p->apos -= drop;
    }
}

/* Overlap-added frames go through the pitch resampler to the output. */
static void to_output(Proc *p) {
    rs_run(&p->rs, p->b.d + p->b.off, buf_avail(&p->b) / p->outCh, &p->out);
    p->b.n = p->b.off = 0;
}

JP(jlong, init)(JNIEnv *env, jobject self, jboolean inStereo, jboolean outStereo, jint rate, jlongArray fx) {
    Proc *p = calloc(1, sizeof *p);
    p->inCh = inStereo ? 2 : 1;
    p->outCh = outStereo ? 2 : 1;
    p->rate = rate > 0 ? rate : 44100;
    p->H = p->rate / 50 > 32 ? p->rate / 50 : 32; /* 20 ms hop, 40 ms window */
    p->W = 2 * p->H;
    p->s = 1;
    p->acc = calloc((size_t) p->W * p->outCh, sizeof(float));
    p->win = malloc((size_t) p->W * sizeof(float));
    p->cont = malloc((size_t) p->H * p->outCh * sizeof(float));
    for (int i = 0; i < p->W; i++) p->win[i] = (float) (0.5 - 0.5 * cos(2 * M_PI * i / p->W));
    rs_init(&p->rs, p->outCh, 1);
    set_effects(env, p, fx);
    ola_reset(p);
    return (jlong) (intptr_t) p;
}

JP(void, process)(JNIEnv *env, jobject self, jlong h, jfloatArray in, jint n, jlong tUs) {
    Proc *p = PTR(Proc, h);
    int frames = n / p->inCh, inCh = p->inCh, C = p->outCh;
    if (frames <= 0) return;
    float *x = (*env)->GetFloatArrayElements(env, in, NULL);
    float *dst = buf_grow(&p->a, (size_t) frames * C);
    for (int i = 0; i < frames; i++) {
        int64_t t = tUs + (int64_t) (i * 1e6 / p->rate);
        float L = x[i * inCh], R = x[i * inCh + inCh - 1];
        for (int j = 0; j < p->nfx; j++) {
            Effect *e = p->fx[j];
            if (!e || e->kind == FX_TIME_STRETCHER) continue;
            if (fx_active(e, t)) fx_process(e, &L, &R, p->rate);
            else fx_rest(e);
        }
        if (C == 1) {
            dst[i] = (L + R) / 2;
        } else {
            dst[2 * i] = L;
            dst[2 * i + 1] = R;
        }
    }
    p->a.n += (size_t) frames * C;
    (*env)->ReleaseFloatArrayElements(env, in, x, JNI_ABORT);

    double tempo = 1, ratio = 1;
    for (int j = 0; j < p->nfx; j++) {
        const Effect *e = p->fx[j];
        if (e && e->kind == FX_TIME_STRETCHER && fx_active(e, tUs)) {
            tempo = e->v[TS_TEMPO];
            ratio = pow(2, e->v[TS_PITCH] / 1200);
            if (e->v[TS_VARISPEED]) {
                ratio *= tempo;
                tempo = ratio;
            }
            break;
        }
    }
    p->s = tempo / ratio;
    p->rs.step = ratio;
    p->expect += frames / p->s;
    ola_run(p, 0);
    to_output(p);
}

JP(jint, readOutput)(JNIEnv *env, jobject self, jlong h, jfloatArray out, jint len) {
    Proc *p = PTR(Proc, h);
    size_t k = buf_avail(&p->out);
    if (k > (size_t) len) k = (size_t) len;
    k -= k % p->outCh;
    (*env)->SetFloatArrayRegion(env, out, 0, (jsize) k, p->out.d + p->out.off);
    buf_take(&p->out, NULL, k);
    return (jint) k;
}

/* Drains what the overlap-add and the resampler still hold, then starts afresh. */
JP(void, flush)(JNIEnv *env, jobject self, jlong h) {
    Proc *p = PTR(Proc, h);
    size_t z = (size_t) (p->W + p->H / 2 + 2 * p->H * p->s + 1) * p->outCh;
    memset(buf_grow(&p->a, z), 0, z * sizeof(float));
    p->a.n += z;
    ola_run(p, 1);
    to_output(p);
    rs_eos(&p->rs, &p->out);
    ola_reset(p);
}

JP(void, updateEffects)(JNIEnv *env, jobject self, jlong h, jlongArray fx) { set_effects(env, PTR(Proc, h), fx); }

JP(void, release)(JNIEnv *env, jobject self, jlong h) {
    Proc *p = PTR(Proc, h);
    if (!p) return;
    buf_free(&p->a);
    buf_free(&p->b);
    buf_free(&p->out);
    free(p->acc);
    free(p->win);
    free(p->cont);
    free(p->fx);
    free(p);
}

typedef struct {
    int ch, slice, sample, frame;
    float peak;
    Buf levels; /* one float per finished slice */
} Analyser;

JA(jlong, initInternal)(JNIEnv *env, jobject self, jint rate, jint ch, jint seconds) {
    Analyser *a = calloc(1, sizeof *a);
    a->ch = ch > 0 ? ch : 1;
    a->slice = rate >= 150 ? rate / 150 : 1;
    if (seconds > 0) buf_grow(&a->levels, (size_t) seconds * 150);
    return (jlong) (intptr_t) a;
}

JA(void, process)(JNIEnv *env, jobject self, jlong h, jfloatArray in, jint n) {
    Analyser *a = PTR(Analyser, h);
    float *x = (*env)->GetFloatArrayElements(env, in, NULL);
    for (jint i = 0; i < n; i++) {
        float v = fabsf(x[i]);
        if (v > a->peak) a->peak = v;
        if (++a->sample < a->ch) continue;
        a->sample = 0;
        if (++a->frame == a->slice) {
            buf_push(&a->levels, &a->peak, 1);
            a->frame = 0;
            a->peak = 0;
        }
    }
    (*env)->ReleaseFloatArrayElements(env, in, x, JNI_ABORT);
}

/* Levels of the finished slices and of the slice under way */
JA(jbyteArray, buildWaveform)(JNIEnv *env, jobject self, jlong h) {
    Analyser *a = PTR(Analyser, h);
    size_t n = buf_avail(&a->levels), m = n + (a->frame > 0);
    jbyte *b = malloc(m + 1);
    for (size_t i = 0; i < m; i++) {
        float v = i < n ? a->levels.d[i] : a->peak;
        b[i] = (jbyte) (unsigned char) lrintf(fminf(v, 1.0f) * 255);
    }
    jbyteArray r = (*env)->NewByteArray(env, (jsize) m);
    (*env)->SetByteArrayRegion(env, r, 0, (jsize) m, b);
    free(b);
    return r;
}

JA(void, release)(JNIEnv *env, jobject self, jlong h) {
    Analyser *a = PTR(Analyser, h);
    if (!a) return;
    buf_free(&a->levels);
    free(a);
}
