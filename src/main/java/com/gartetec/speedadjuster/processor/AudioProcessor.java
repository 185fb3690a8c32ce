/*
 * Java front end to a native audio processing chain. The constructor creates the native instance
 * from the handles of the given effects. processSamples pushes input, readSamples pulls output,
 * and close releases the instance. Effect sets passed to setEffects are queued in an atomic slot
 * and applied at the start of the next processSamples call, so the native chain is only updated on
 * the processing path.
 */
package com.gartetec.speedadjuster.processor;

import androidx.annotation.Keep;

import com.gartetec.speedadjuster.effects.NativeAudioEffect;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.effects.AudioEffect;

public class AudioProcessor {

    private long nativeHandle;

    @Keep
    private List<AudioEffect> activeEffects;
    /**
     * Latest effect set requested by setEffects, or null when none is pending; a second request
     * before processing replaces the first.
     */
    private final AtomicReference<AudioEffect[]> pendingEffects = new AtomicReference<>();

    public AudioProcessor(int channelCount, boolean bypass4Bit, boolean disableSync,
                          AudioEffect... effects) {
        activeEffects = Arrays.asList(effects);
        long[] effectRefs = getEffectHandles(effects);
        nativeHandle = init(bypass4Bit, disableSync, channelCount, effectRefs);
    }

    static long[] getEffectHandles(AudioEffect[] effects) {
        long[] effectRefs = new long[effects.length];
        for (int i = 0; i < effects.length; i++) {
            // Each effect must be a NativeAudioEffect, otherwise the cast throws
            // ClassCastException.
            long ref = NativeAudioEffect.getCPtr((NativeAudioEffect) effects[i]);
            effectRefs[i] = ref;
        }
        return effectRefs;
    }

    public static void loadNativeLibrary() {
        System.loadLibrary("AudioProcessing");
    }

    public void flush() {
        flush(nativeHandle);
    }

    public void processSamples(float[] samples, int length, long timeUs) {
        // getAndSet(null) takes a pending set exactly once, so it is applied at most once even
        // when setEffects runs on another thread.
        AudioEffect[] effects = pendingEffects.getAndSet(null);
        if (effects != null) {
            updateEffects(nativeHandle, getEffectHandles(effects));
            activeEffects = Arrays.asList(effects);
        }
        process(nativeHandle, samples, length, timeUs);
    }

    public int readSamples(float[] buffer, int bufferLength) {
        return readOutput(nativeHandle, buffer, bufferLength);
    }

    public void close() {
        release(nativeHandle);
        nativeHandle = 0;
    }

    public void setEffects(AudioEffect... effects) {
        pendingEffects.getAndSet(effects);
    }

    private native long init(boolean bypass4Bit, boolean disableSync,
            int channelCount, long[] effects);

    private native void process(long handle,
                                 float[] inputBuffer,
                                 int inputLength, long timeStampUs);

    private native int readOutput(long handle, float output[], int outputLength);

    private native void release(long nativeHandle);

    private native void flush(long nativeHandle);

    private native void updateEffects(long handle, long[] effects);
}
