/*
 * Stand-in for the app's native library libAudioProcessing: NativeAudioResampler. Interleaved 16-bit
 * little-endian PCM to float, channels mapped (mono doubled, stereo averaged to mono), the rate changed
 * by linear interpolation. Calls return whole output frames.
 */
#include "stand_in.h"

#define JR(ret, name) JNIEXPORT ret JNICALL Java_com_gartetec_speedadjuster_audio_NativeAudioResampler_##name

typedef struct {
    int inCh, outCh;
    Rs rs;
    Buf out;
} Resampler;

static jint deliver(JNIEnv *env, Resampler *r, jfloatArray out, jint outLen) {
    size_t k = buf_avail(&r->out);
    if (k > (size_t) outLen) k = (size_t) outLen;
    k -= k % r->outCh;
    (*env)->SetFloatArrayRegion(env, out, 0, (jsize) k, r->out.d + r->out.off);
    buf_take(&r->out, NULL, k);
    return (jint) (k / r->outCh);
}

static jint convert_bytes(JNIEnv *env, Resampler *r, const unsigned char *in, jint len, jfloatArray out, jint outLen) {
    size_t frames = len > 0 ? (size_t) len / (2 * r->inCh) : 0;
    float *tmp = malloc((frames * r->outCh + 1) * sizeof(float)), f[8];
    for (size_t i = 0; i < frames; i++) {
        for (int c = 0; c < r->inCh && c < 8; c++) {
            const unsigned char *s = in + (i * r->inCh + c) * 2;
            f[c] = (int16_t) (s[0] | s[1] << 8) / 32768.0f;
        }
        map_frame(f, r->inCh < 8 ? r->inCh : 8, tmp + i * r->outCh, r->outCh);
    }
    rs_run(&r->rs, tmp, frames, &r->out);
    free(tmp);
    return deliver(env, r, out, outLen);
}

JR(jlong, init)(JNIEnv *env, jobject self, jint inRate, jint inCh, jint outRate, jint outCh) {
    Resampler *r = calloc(1, sizeof *r);
    r->inCh = inCh > 0 ? inCh : 1;
    r->outCh = outCh > 0 ? (outCh < 8 ? outCh : 8) : 1;
    rs_init(&r->rs, r->outCh, inRate > 0 && outRate > 0 ? (double) inRate / outRate : 1);
    return (jlong) (intptr_t) r;
}

JR(jint, convert)(JNIEnv *env, jobject self, jlong h, jobject buf, jint start, jint len, jfloatArray out, jint outLen) {
    const unsigned char *in = (*env)->GetDirectBufferAddress(env, buf);
    return convert_bytes(env, PTR(Resampler, h), in ? in + start : NULL, in ? len : 0, out, outLen);
}

JR(jint, convertArray)(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint start, jint len, jfloatArray out, jint outLen) {
    jbyte *in = (*env)->GetByteArrayElements(env, buf, NULL);
    jint r = convert_bytes(env, PTR(Resampler, h), (const unsigned char *) in + start, len, out, outLen);
    (*env)->ReleaseByteArrayElements(env, buf, in, JNI_ABORT);
    return r;
}

JR(jint, sendEos)(JNIEnv *env, jobject self, jlong h, jfloatArray out, jint outLen) {
    Resampler *r = PTR(Resampler, h);
    rs_eos(&r->rs, &r->out);
    return deliver(env, r, out, outLen);
}

/* Drops buffered audio, as after a seek */
JR(void, flush)(JNIEnv *env, jobject self, jlong h) {
    Resampler *r = PTR(Resampler, h);
    rs_init(&r->rs, r->outCh, r->rs.step);
    r->out.n = r->out.off = 0;
}

JR(void, release)(JNIEnv *env, jobject self, jlong h) {
    Resampler *r = PTR(Resampler, h);
    buf_free(&r->out);
    free(r);
}
