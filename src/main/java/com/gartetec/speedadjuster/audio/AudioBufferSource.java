/*
 * Defines a pull source of decoded float audio with its rate, channel count, timing and stored
 * error, plus a factory that prepares, creates and releases sources for a speed factor and target
 * rate.
 */
package com.gartetec.speedadjuster.audio;

import java.nio.FloatBuffer;

public interface AudioBufferSource {
    long getTimeBase();

    int getSampleRate();

    long getSampleTime();

    double getSampleDuration();

    FloatBuffer readBuffer(long skipFrameTime);

    int getChannelCount();

    Exception getError();

    void stop();

    interface SourceFactory {
        void prepare();

        String getName();

        long getDuration();

        void releaseSource(AudioBufferSource decoder);

        AudioBufferSource createSource(int speedFactor, int targetSampleRate) throws FailedToOpenException;
    }
}
