/*
 * Wraps a native waveform analyser addressed by a handle: initialize creates it, processSamples
 * feeds audio to it, the getters wrap the bytes it builds in WaveformData, and close releases it.
 */
package com.gartetec.speedadjuster.processor;

import app.effects.params.WaveformData;

public class AudioFileAnalyser {

    /**
     * Zero until initialize runs, and zero again after close.
     */
    private long nativeHandle = 0;

    public WaveformData getWaveform() {
        return new WaveformData(buildWaveform(nativeHandle));
    }

    public WaveformData getScaledWaveform(double sampleRate) {
        return new WaveformData(buildWaveform(nativeHandle), sampleRate);
    }

    public void initialize(int sampleRate, int channelCount, int bitDepth) {
        nativeHandle = initInternal(sampleRate, channelCount, bitDepth);
    }

    public void processSamples(float[] samples, int count) {
        process(nativeHandle, samples, count);
    }

    public void close() {
        release(nativeHandle);
        nativeHandle = 0;
    }

    private native byte[] buildWaveform(long handle);

    private native long initInternal(int sampleRate, int channelCount, int bitsPerSample);

    private native void process(long handle, float[] samples, int count);

    private native void release(long handle);
}
