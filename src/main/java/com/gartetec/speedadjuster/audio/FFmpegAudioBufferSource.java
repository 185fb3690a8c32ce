/*
 * Wraps a native FFmpeg decoder handle as an AudioBufferSource. The rate and channel count are
 * read once at construction. Each readBuffer call optionally seeks, then pulls decoded float
 * samples into one reused 8192-float buffer, advancing the input until data arrives or the input
 * ends. Failures are caught, stored for getError and signalled by a null return.
 */
package com.gartetec.speedadjuster.audio;

import playback.service.DecoderErrors;

import java.nio.Buffer;
import java.nio.FloatBuffer;

class FFmpegAudioBufferSource implements AudioBufferSource {
    /**
     * Shared across calls, so a buffer returned by readBuffer is overwritten by the next call.
     */
    private final FloatBuffer buffer = FloatBuffer.allocate(8192);
    private boolean inputEnded = false;
    long decoderHandle;
    private final int sampleRateHz;
    private final int channels;
    private long sampleTime;
    private Exception error;

    FFmpegAudioBufferSource(long decoderHandle) {
        this.decoderHandle = decoderHandle;
        sampleRateHz = sampleRate(this.decoderHandle);
        channels = channelCount(this.decoderHandle);
    }

    private native int channelCount(long handle);

    private native boolean advanceInput(long decoderHandle, long timeOffset);

    private native long sampleTime(long decoderHandle);

    private native int nextBuffer(long decoderHandle, float[] outputsamples, int count);

    private native int sampleRate(long decoderHandle);

    @Override
    public long getTimeBase() {
        return 1000000;
    }

    @Override
    public int getSampleRate() {
        return sampleRateHz;
    }

    @Override
    public long getSampleTime() {
        return sampleTime;
    }

    @Override
    public double getSampleDuration() {
        // Same per-second units as getTimeBase; at 44100 Hz one sample lasts about 22.68 units.
        return (1000000d/sampleRateHz);
    }

    @Override
    public FloatBuffer readBuffer(long skipFrameTime) {
        try {
            // -1 means no seek; otherwise advanceInput also reports whether the input has ended.
            if (skipFrameTime != -1) {
                inputEnded = advanceInput(decoderHandle, skipFrameTime);
            }
            float[] array = buffer.array();
            sampleTime = sampleTime(decoderHandle);
            int samples = nextBuffer(decoderHandle, array, array.length);
            // A read can yield zero samples while more input remains, so input is advanced until
            // samples arrive or it ends; the time is re-read before each read so it matches the
            // returned data.
            while (samples == 0 && !inputEnded) {
                inputEnded = advanceInput(decoderHandle, -1);
                sampleTime = sampleTime(decoderHandle);
                samples = nextBuffer(decoderHandle, array, array.length);
            }
            ((Buffer) buffer).position(0);
            ((Buffer) buffer).limit(Math.max(samples, 0));
        } catch (IllegalStateException e) {
            String message = e.getMessage();
            if (message != null && message.startsWith("Invalid data for codec")) {
                error = new FailedToOpenException(DecoderErrors.DECODER_ERROR_OPENING_FILE, e);
            } else {
                error = e;
            }
            return null;
        } catch (Exception e) {
            error = e;
            return null;
        }
        return buffer;
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    public void stop() {
    }
}
