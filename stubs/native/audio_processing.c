/*
 * Stand-in for the app's native library libAudioProcessing (the real one is not to be had).
 * effects.c: EffectsJNI; processor.c: AudioProcessor, AudioFileAnalyser; resampler.c: NativeAudioResampler;
 * wav.c: FFmpegMetadataRetriever, FFmpegAudioBufferSource (WAV, FLAC from flac.c); stand_in.h: shared parts.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
