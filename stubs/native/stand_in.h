/*
 * Shared parts of the stand-in for the app's native library libAudioProcessing: the effect object
 * every EffectsJNI pointer points at, a growable float FIFO, channel mapping and a streaming
 * linear-interpolation resampler (used by the processor, the resampler and the decoder), and the
 * file the decoder reads (wav.c, FLAC in flac.c).
 */
#ifndef STAND_IN_H
#define STAND_IN_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(T, p) ((T *) (intptr_t) (p))

enum { FX_NOISE_GATE, FX_COMPRESSOR, FX_EQUALIZER, FX_FREEVERB, FX_FILTER, FX_CENTER_EXTRACT, FX_DISTORTION,
       FX_TIME_STRETCHER, FX_CUT, FX_PANNING, FX_BIT_CRUSHER, FX_DELAY, FX_RING_MODULATOR, FX_KINDS };
#define FX_PARAMS 12

/* One struct for all 13 effects; the base (NativeAudioEffect) is its head, so upcasts keep the pointer. */
typedef struct {
    int kind, variant, enabled; /* variant: HiPassLowPass built as high-pass */
    int64_t start, end; /* active for start <= t < end (microseconds); an end not after the start means none */
    double v[FX_PARAMS];
    void *st; /* the effect's audio state (filters, envelopes, delay lines), made by fx_process at its rate */
} Effect;

/* Indices into Effect.v read by name */
enum { TS_PITCH, TS_TEMPO, TS_FORMANT, TS_VARISPEED, TS_R3, TS_SHORT };
enum { PAN_LGAIN, PAN_LBAL, PAN_RGAIN, PAN_RBAL };
#define EQ_VOLUME 10

/* BaseEffect sends an open end as Double.MAX_VALUE ms times 1000, which wraps below the start */
static inline int fx_in_range(const Effect *e, int64_t t) { return e->start <= t && (t < e->end || e->end <= e->start); }
static inline int fx_active(const Effect *e, int64_t t) { return e->enabled && fx_in_range(e, t); }

/* effects.c: one frame through an active effect (the time stretcher aside); fx_rest drops its state when inactive */
void fx_process(Effect *e, float *L, float *R, int rate);
void fx_rest(Effect *e);

/* Float FIFO: valid data is d[off..n) */
typedef struct { float *d; size_t n, cap, off; } Buf;

static inline size_t buf_avail(const Buf *b) { return b->n - b->off; }

static inline float *buf_grow(Buf *b, size_t extra) {
    if (b->off) {
        memmove(b->d, b->d + b->off, (b->n - b->off) * sizeof(float));
        b->n -= b->off;
        b->off = 0;
    }
    if (b->n + extra > b->cap) {
        size_t cap = b->cap ? b->cap : 1024;
        while (cap < b->n + extra) cap *= 2;
        b->d = realloc(b->d, cap * sizeof(float));
        b->cap = cap;
    }
    return b->d + b->n;
}

static inline void buf_push(Buf *b, const float *x, size_t k) {
    if (!k) return;
    memcpy(buf_grow(b, k), x, k * sizeof(float));
    b->n += k;
}

static inline size_t buf_take(Buf *b, float *dst, size_t k) {
    if (k > buf_avail(b)) k = buf_avail(b);
    if (dst) memcpy(dst, b->d + b->off, k * sizeof(float));
    b->off += k;
    if (b->off == b->n) b->off = b->n = 0;
    return k;
}

static inline void buf_free(Buf *b) { free(b->d); memset(b, 0, sizeof *b); }

/* Maps one frame of inCh channels to outCh: same count copies, to mono averages, otherwise repeats the last. */
static inline void map_frame(const float *in, int inCh, float *out, int outCh) {
    if (outCh == inCh) {
        memcpy(out, in, outCh * sizeof(float));
    } else if (outCh == 1) {
        float s = 0;
        for (int c = 0; c < inCh; c++) s += in[c];
        out[0] = s / inCh;
    } else {
        for (int c = 0; c < outCh; c++) out[c] = in[c < inCh ? c : inCh - 1];
    }
}

/*
 * Streaming linear interpolation. Input frames are numbered with the previous call's last frame at 0
 * and this call's frames at 1..n; t is the position of the next output frame, advanced by step
 * (input rate / output rate, or the playback speed).
 */
typedef struct { int ch, primed; double step, t; float prev[8]; } Rs;

static inline void rs_init(Rs *r, int ch, double step) {
    memset(r, 0, sizeof *r);
    r->ch = ch > 8 ? 8 : ch;
    r->step = step;
}

static inline void rs_run(Rs *r, const float *in, size_t n, Buf *out) {
    int C = r->ch;
    if (n == 0) return;
    if (!r->primed) {
        r->primed = 1;
        r->t = 1;
    }
    float *o = buf_grow(out, ((size_t) ((n + 1) / r->step) + 2) * C);
    size_t k = 0;
    while (r->t < (double) n) {
        size_t i = (size_t) r->t;
        float f = (float) (r->t - i);
        const float *a = i == 0 ? r->prev : in + (i - 1) * C, *b = in + i * C;
        for (int c = 0; c < C; c++) o[k * C + c] = a[c] + (b[c] - a[c]) * f;
        k++;
        r->t += r->step;
    }
    out->n += k * C;
    r->t -= (double) n;
    memcpy(r->prev, in + (n - 1) * C, C * sizeof(float));
}

/* End of stream: the frames that fall on the last input frame, then a fresh start. */
static inline void rs_eos(Rs *r, Buf *out) {
    if (r->primed) {
        while (r->t < 1) {
            buf_push(out, r->prev, r->ch);
            r->t += r->step;
        }
    }
    rs_init(r, r->ch, r->step);
}

/* The file the decoder reads: RIFF/WAVE (wav.c) or FLAC (flac.c) */
#define TAGS 6
#define FLAC 0xF1AC /* Wav.tag of a FLAC file */

typedef struct {
    int fd, tag, ch, rate, bits; /* tag 1 integer PCM, 3 float, FLAC */
    int avg; /* FLAC: the average bit rate */
    int64_t data_off, frames; /* FLAC: the first frame's offset */
    int64_t pic_off, pic_len; /* FLAC: the picture's data (a front cover, else the first), none when pic_len is 0 */
    uint32_t pic_kind;
    char tags[TAGS][256];
} Wav;

/* flac.c: flac_parse fills w from the FLAC stream at base (0 ok, 1 not readable here); a Flac decodes w's frames */
typedef struct Flac Flac;
int flac_parse(Wav *w, int64_t base, int64_t end);
Flac *flac_new(const Wav *w);
void flac_free(Flac *f);
/* The next frame's samples as interleaved floats (w->ch a frame): their count, 0 at the end, -1 when unreadable */
int64_t flac_frame(Flac *f, const float **out);
/* The next flac_frame starts at this sample */
void flac_seek(Flac *f, int64_t frame);

#endif
