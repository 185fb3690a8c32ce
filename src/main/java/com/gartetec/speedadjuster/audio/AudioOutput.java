/*
 * Defines an audio output: startPlayback drives a listener through format acceptance, track
 * discovery, decoded buffers with presentation times, end, errors and stop notices, and returns a
 * Completion handle that callers can await.
 */
package com.gartetec.speedadjuster.audio;

import playback.service.ErrorCode;

import java.io.IOException;
import java.nio.FloatBuffer;

public interface AudioOutput {
    interface PlaybackListener {
        void onError(ErrorCode code, Exception failure);

        void onStopped(boolean failed);

        void onBuffer(FloatBuffer buffer, long presentationTimeUs) throws IOException;

        boolean acceptFormat(int channelCount, int sampleRate);

        void onTrackFound();

        void onEnd();
    }

    interface Completion {
        void await();
    }

    Completion startPlayback(PlaybackListener listener);

    void stop();

    void close();

    void setLooping(boolean looping);

    long getPosition();

}
