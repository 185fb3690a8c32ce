/*
 * Converts interleaved 16-bit PCM bytes to float samples at a chosen rate and channel count
 * through a native resampler handle. Each resample call returns one reused output buffer sized to
 * hold the converted frames. Passing null sends end of stream once, and releaseResampler frees the
 * handle.
 */
package com.gartetec.speedadjuster.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

class NativeAudioResampler {
    private final int frameBytes;
    private final int outputRate;

    private final int outputChannels;
    private long handle;

    private final float rateRatio;
    private FloatBuffer outputBuffer = FloatBuffer.allocate(8192);
    private ByteBuffer directInput = ByteBuffer.allocateDirect(8192);
    private boolean eosSent = false;

    public NativeAudioResampler(int inputRate, int inputChannels, int outputRate, int outputChannels) {
        // Hard coded for 16 bits per sample
        frameBytes = inputChannels * 2;
        // Zero or negative output settings keep the input rate and channel count.
        this.outputRate = outputRate > 0 ? outputRate : inputRate;
        this.outputChannels = outputChannels > 0 ? outputChannels : inputChannels;
        rateRatio = ((float) this.outputRate) / inputRate;
        handle = init(inputRate, inputChannels, this.outputRate, this.outputChannels);
    }

    private native long init(int inputRate, int inputChannels, int outputRate, int outputChannels);

    private native void release(long initHandle);

    private native void flush(long initHandle);

    private native int convert(long initHandle, ByteBuffer inputBuffer, int inputStart, int inputLength, float[] output, int outputLength);

    private native int convertArray(long initHandle, byte[] inputBuffer, int inputStart, int inputLength, float[] output, int outputLength);

    private native int sendEos(long initHandle, float[] output, int outputLength);

    public int getOutputChannels() {
        return outputChannels;
    }

    public void flushResampler() {
        if (handle != 0) {
            flush(handle);
        }
    }

    public void releaseResampler() {
        if (handle != 0) {
            release(handle);
        }
        handle = 0;
    }

    /**
     * A null input sends end of stream only on the first such call, returning the tail frames;
     * later null calls return null.
     */
    public FloatBuffer resample(ByteBuffer input) {
        if (input == null) {
            if (!eosSent) {
                eosSent = true;
                int r = sendEos(handle, outputBuffer.array(), outputBuffer.capacity());
                ((Buffer) outputBuffer).position(0);
                ((Buffer) outputBuffer).limit(r*outputChannels);
                return outputBuffer;
            }
            return null;
        }
        int frameCount = input.remaining()/ frameBytes;
        // Output frames times channels, then doubled: 4096 bytes of 44100 Hz stereo resampled to
        // 48000 Hz stereo is 1024 frames, ceil(1114.6) = 1115, times 2 channels times 2 = 4460
        // floats, which fits the initial 8192.
        int requiredFrames = (int)Math.ceil(frameCount*rateRatio)*outputChannels*2;
        if (outputBuffer.capacity() < requiredFrames) {
            outputBuffer = FloatBuffer.allocate(requiredFrames);
        }
        int r;
        ((Buffer) outputBuffer).clear();
        // Direct buffers and array-backed buffers go to native code as they are; any other buffer
        // is copied into directInput first.
        if (input.isDirect()) {
            r = convert(handle, input, input.position(), input.remaining(), outputBuffer.array(), outputBuffer.capacity());
        } else if (input.hasArray()) {
            r = convertArray(handle, input.array(), input.position(), input.remaining(), outputBuffer.array(), outputBuffer.capacity());
        } else {
            // Copy into a direct buffer the native code can read
            if (directInput.capacity() < input.limit()) {
                // Grows to the larger of twice the current limit and the input's limit.
                directInput = ByteBuffer.allocateDirect(Math.max(directInput.limit()*2, input.limit()));
            }
            ((Buffer) directInput).clear();
            directInput.put(input);
            ((Buffer) directInput).flip();
            r = convert(handle, directInput, directInput.position(), directInput.remaining(), outputBuffer.array(), outputBuffer.capacity());
        }
        ((Buffer) outputBuffer).position(0);
        ((Buffer) outputBuffer).limit(r*outputChannels);
        // The limit treats the native result as a frame count, so it is frames times channels; the
        // buffer is reused and overwritten by the next call.
        return outputBuffer;
    }

    public int getOutputRate() {
        return outputRate;
    }
}
