/*
 * Stand-in for the FFmpeg part of the app's native library libAudioProcessing: FFmpegMetadataRetriever
 * and FFmpegAudioBufferSource. FFmpeg itself is not to be had, so this is the plain job of a decoder for
 * the formats read here: RIFF/WAVE with integer PCM (8/16/24/32-bit) or 32-bit float, and FLAC (flac.c).
 * It reports duration, rate, channels, bit rate and the tags (LIST/INFO, FLAC's Vorbis comments), and
 * decodes blocks of interleaved floats at the asked rate and channel count. Anything else is answered with
 * IllegalStateException, which the Java side takes as "not supported here" and falls back on; a
 * descriptor that cannot be read gives IllegalArgumentException. A FLAC file's picture is read too.
 */
#include <stdio.h>
#include <sys/stat.h>
#include <unistd.h>
#include "stand_in.h"

#define JM(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_audio_FFmpegMetadataRetriever_##name
#define JB(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_audio_FFmpegAudioBufferSource_##name
#define BLOCK 2048

static const char *const TAG_KEYS[TAGS] = {"title", "artist", "album", "genre", "date", "track"};
static const char TAG_IDS[TAGS][5] = {"INAM", "IART", "IPRD", "IGNR", "ICRD", "ITRK"};

typedef struct {
    Wav w;
    int outCh, outRate;
    int64_t pos, base_us, taken; /* next file frame; time of the seek point; output frames handed out since */
    unsigned char *raw;
    Rs rs;
    Buf pending;
    Flac *flac; /* a FLAC file's frames */
} Decoder;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

static int64_t rd(int fd, int64_t off, void *buf, size_t n) {
    size_t got = 0;
    while (got < n) {
        ssize_t r = pread(fd, (char *) buf + got, n - got, (off_t) (off + got));
        if (r < 0) return -1;
        if (r == 0) break;
        got += (size_t) r;
    }
    return (int64_t) got;
}

static unsigned le16(const unsigned char *b) { return b[0] | b[1] << 8; }
static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24; }

/* 0 ok, 1 not a WAV this can decode, -1 read error */
static int parse(Wav *w, int64_t base, int64_t end) {
    unsigned char h[40];
    int64_t n = rd(w->fd, base, h, 12), data_len = -1;
    if (n < 0) return -1;
    if (n >= 4 && !memcmp(h, "fLaC", 4)) return flac_parse(w, base, end);
    if (n < 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 1;
    for (int64_t pos = base + 12; pos + 8 <= end;) {
        if (rd(w->fd, pos, h, 8) != 8) return -1;
        int64_t size = le32(h + 4), body = pos + 8;
        if (!memcmp(h, "fmt ", 4) && size >= 16) {
            if (rd(w->fd, body, h, size < 40 ? (size_t) size : 40) < 16) return -1;
            w->tag = le16(h);
            w->ch = le16(h + 2);
            w->rate = (int) le32(h + 4);
            w->bits = le16(h + 14);
            if (w->tag == 0xFFFE && size >= 26) w->tag = le16(h + 24);
        } else if (!memcmp(h, "data", 4)) {
            w->data_off = body;
            data_len = size < end - body ? size : end - body;
        } else if (!memcmp(h, "LIST", 4) && size >= 4 && rd(w->fd, body, h, 4) == 4 && !memcmp(h, "INFO", 4)) {
            for (int64_t q = body + 4; q + 8 <= body + size && q + 8 <= end;) {
                if (rd(w->fd, q, h, 8) != 8) return -1;
                int64_t len = le32(h + 4);
                for (int t = 0; t < TAGS; t++) {
                    if (memcmp(h, TAG_IDS[t], 4) && !(t == 5 && !memcmp(h, "IPRT", 4))) continue;
                    int64_t k = rd(w->fd, q + 8, w->tags[t], len < 255 ? (size_t) len : 255);
                    w->tags[t][k > 0 ? k : 0] = 0;
                }
                q += 8 + len + (len & 1);
            }
        }
        pos = body + size + (size & 1);
    }
    int known = (w->tag == 1 && (w->bits == 8 || w->bits == 16 || w->bits == 24 || w->bits == 32)) ||
                (w->tag == 3 && w->bits == 32);
    if (data_len < 0 || !known || w->ch < 1 || w->ch > 8 || w->rate <= 0) return 1;
    w->frames = data_len / (w->ch * w->bits / 8);
    return 0;
}

static float sample(const unsigned char *b, int tag, int bits) {
    switch (bits) {
    case 8: return (b[0] - 128) / 128.0f;
    case 16: return (int16_t) le16(b) / 32768.0f;
    case 24: return (int32_t) ((uint32_t) b[0] << 8 | (uint32_t) b[1] << 16 | (uint32_t) b[2] << 24) / 2147483648.0f;
    default:
        if (tag == 3) {
            uint32_t u = le32(b);
            float f;
            memcpy(&f, &u, 4);
            return f;
        }
        return (int32_t) le32(b) / 2147483648.0f;
    }
}

/* Tags are often Latin-1: passed as UTF-8 only when they are valid (and free of 4-byte forms JNI rejects). */
static jstring make_string(JNIEnv *env, const char *s) {
    const unsigned char *u = (const unsigned char *) s;
    size_t n = strlen(s), i = 0;
    while (i < n) {
        int k = u[i] < 0x80 ? 0 : (u[i] & 0xE0) == 0xC0 ? 1 : (u[i] & 0xF0) == 0xE0 ? 2 : -1;
        if (k < 0 || i + k >= n) break;
        int j = 1;
        while (j <= k && (u[i + j] & 0xC0) == 0x80) j++;
        if (j <= k) break;
        i += k + 1;
    }
    if (i == n) return (*env)->NewStringUTF(env, s);
    jchar *c = malloc((n + 1) * sizeof(jchar));
    for (i = 0; i < n; i++) c[i] = u[i];
    jstring r = (*env)->NewString(env, c, (jsize) n);
    free(c);
    return r;
}

static void wav_close(Wav *w) {
    if (w->fd >= 0) close(w->fd);
    memset(w, 0, sizeof *w);
    w->fd = -1;
}

JM(jlong, init)(JNIEnv *env, jobject self) {
    Wav *w = calloc(1, sizeof *w);
    w->fd = -1;
    return (jlong) (intptr_t) w;
}

JM(void, release)(JNIEnv *env, jobject self, jlong h) {
    wav_close(PTR(Wav, h));
    free(PTR(Wav, h));
}

JM(void, setDataSource)(JNIEnv *env, jobject self, jlong h, jobject fdObj, jlong offset, jlong length) {
    Wav *w = PTR(Wav, h);
    int fd = -1;
    if (fdObj) {
        jclass c = (*env)->GetObjectClass(env, fdObj);
        jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I"); /* Android */
        if (!f) {
            (*env)->ExceptionClear(env);
            f = (*env)->GetFieldID(env, c, "fd", "I"); /* OpenJDK */
        }
        if (!f) (*env)->ExceptionClear(env);
        else fd = (*env)->GetIntField(env, fdObj, f);
    }
    wav_close(w);
    struct stat st;
    if (fd < 0 || (w->fd = dup(fd)) < 0 || fstat(w->fd, &st) < 0) {
        wav_close(w);
        throw_new(env, "java/lang/IllegalArgumentException", "Cannot open file descriptor");
        return;
    }
    int r = parse(w, offset, length >= 0 ? offset + length : (int64_t) st.st_size);
    if (r) {
        wav_close(w);
        throw_new(env, r < 0 ? "java/lang/IllegalArgumentException" : "java/lang/IllegalStateException",
                  r < 0 ? "Cannot read file" : "Unsupported format: only PCM WAV and FLAC can be decoded here");
    }
}

JM(jstring, extractMetadata)(JNIEnv *env, jobject self, jlong h, jstring jkey) {
    Wav *w = PTR(Wav, h);
    if (w->fd < 0) return NULL;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    jstring r = NULL;
    if (!strcmp(key, "duration")) {
        char b[32];
        snprintf(b, sizeof b, "%lld", (long long) (w->frames * 1000 / w->rate));
        r = (*env)->NewStringUTF(env, b);
    }
    for (int t = 0; t < TAGS; t++)
        if (!strcmp(key, TAG_KEYS[t]) && w->tags[t][0]) r = make_string(env, w->tags[t]);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return r;
}

/* A FLAC file's picture (flac.c); a WAV file holds none */
JM(jbyteArray, getEmbeddedPicture)(JNIEnv *env, jobject self, jlong h) {
    Wav *w = PTR(Wav, h);
    if (w->fd < 0 || !w->pic_len) return NULL;
    unsigned char *b = malloc((size_t) w->pic_len);
    jbyteArray a = NULL;
    if (rd(w->fd, w->pic_off, b, (size_t) w->pic_len) == w->pic_len && (a = (*env)->NewByteArray(env, (jsize) w->pic_len)))
        (*env)->SetByteArrayRegion(env, a, 0, (jsize) w->pic_len, (const jbyte *) b);
    free(b);
    return a;
}

JM(jint, bitRate)(JNIEnv *env, jobject self, jlong h) {
    Wav *w = PTR(Wav, h);
    return w->fd < 0 ? 0 : w->tag == FLAC ? w->avg : w->rate * w->ch * w->bits;
}

JM(jlong, createDecoder)(JNIEnv *env, jobject self, jlong h, jint rate, jint ch) {
    Wav *w = PTR(Wav, h);
    if (w->fd < 0) return 0;
    Decoder *d = calloc(1, sizeof *d);
    d->w = *w;
    if ((d->w.fd = dup(w->fd)) < 0) {
        free(d);
        return 0;
    }
    d->outRate = rate > 0 ? rate : w->rate;
    d->outCh = ch > 0 ? (ch < 8 ? ch : 8) : w->ch;
    d->raw = malloc((size_t) BLOCK * w->ch * w->bits / 8);
    d->flac = w->tag == FLAC ? flac_new(&d->w) : NULL;
    rs_init(&d->rs, d->outCh, (double) w->rate / d->outRate);
    return (jlong) (intptr_t) d;
}

JM(void, releaseCodec)(JNIEnv *env, jobject self, jlong h, jlong dh) {
    Decoder *d = PTR(Decoder, dh);
    if (!d) return;
    wav_close(&d->w);
    flac_free(d->flac);
    free(d->raw);
    buf_free(&d->pending);
    free(d);
}

JB(jint, channelCount)(JNIEnv *env, jobject self, jlong h) { return PTR(Decoder, h)->outCh; }

JB(jint, sampleRate)(JNIEnv *env, jobject self, jlong h) { return PTR(Decoder, h)->outRate; }

JB(jlong, sampleTime)(JNIEnv *env, jobject self, jlong h) {
    Decoder *d = PTR(Decoder, h);
    return d->base_us + (jlong) (d->taken * 1e6 / d->outRate);
}

/* Seeks when timeUs >= 0, decodes the next block; true once the end of the data is reached. */
JB(jboolean, advanceInput)(JNIEnv *env, jobject self, jlong h, jlong timeUs) {
    Decoder *d = PTR(Decoder, h);
    Wav *w = &d->w;
    int bpf = w->ch * w->bits / 8, bps = w->bits / 8;
    if (timeUs >= 0) {
        d->pos = (int64_t) ((double) timeUs * w->rate / 1e6);
        if (d->pos > w->frames) d->pos = w->frames;
        d->base_us = timeUs;
        d->taken = 0;
        d->pending.n = d->pending.off = 0;
        rs_init(&d->rs, d->outCh, d->rs.step);
        if (d->flac) flac_seek(d->flac, d->pos);
    }
    int64_t want = w->frames - d->pos < BLOCK ? w->frames - d->pos : BLOCK;
    const float *in = NULL; /* a FLAC frame's samples */
    int64_t got = want <= 0 ? 0 : d->flac ? flac_frame(d->flac, &in)
                                          : rd(w->fd, w->data_off + d->pos * bpf, d->raw, (size_t) (want * bpf));
    if (got < 0) {
        throw_new(env, "java/lang/IllegalStateException", d->flac ? "Bad FLAC frame" : "Read error");
        return JNI_TRUE;
    }
    int64_t frames = d->flac ? got : got / bpf;
    if (frames && d->flac) want = frames; /* a whole frame */
    float *tmp = malloc(((size_t) frames * d->outCh + 1) * sizeof(float)), f[8];
    for (int64_t i = 0; i < frames; i++) {
        for (int c = 0; c < w->ch; c++) f[c] = in ? in[i * w->ch + c] : sample(d->raw + i * bpf + c * bps, w->tag, w->bits);
        map_frame(f, w->ch, tmp + i * d->outCh, d->outCh);
    }
    rs_run(&d->rs, tmp, (size_t) frames, &d->pending);
    free(tmp);
    d->pos = frames < want ? w->frames : d->pos + frames;
    if (d->pos >= w->frames) rs_eos(&d->rs, &d->pending);
    return d->pos >= w->frames;
}

JB(jint, nextBuffer)(JNIEnv *env, jobject self, jlong h, jfloatArray out, jint count) {
    Decoder *d = PTR(Decoder, h);
    size_t k = buf_avail(&d->pending);
    if (k > (size_t) count) k = (size_t) count;
    k -= k % d->outCh;
    (*env)->SetFloatArrayRegion(env, out, 0, (jsize) k, d->pending.d + d->pending.off);
    buf_take(&d->pending, NULL, k);
    d->taken += (int64_t) (k / d->outCh);
    return (jint) k;
}
