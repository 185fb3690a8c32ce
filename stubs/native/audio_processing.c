/*
 * Stand-in for the app's native library libAudioProcessing (the real one is not to be had).
 * Its JNI functions are filled in by the native issue; here the library only builds and loads.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
