/*
 * Checks decodability by acting as the playback listener for a decoder. probe runs the decoder
 * against itself and records any reported error and whether a track was found. Decoding stops once
 * a non-empty buffer arrives, and the outcome becomes a FailedToOpenException or a normal return.
 */
package com.gartetec.speedadjuster.audio;

import playback.service.DecoderErrors;
import playback.service.ErrorCode;

import java.nio.FloatBuffer;

/**
 * Utility class to check whether a given file can be decoded
 */
class DecodeProbe implements AudioOutput.PlaybackListener {
    private final BaseAudioDecoder player;
    private ErrorCode error;
    private Exception failure;
    private boolean audioTrackFound = false;

    public DecodeProbe(BaseAudioDecoder player) {
        this.player = player;
    }

    @Override
    public void onError(ErrorCode code, Exception failure) {
        this.error = code;
        this.failure = failure;
    }

    @Override
    public void onStopped(boolean failed) {
        //Not implemented
    }

    @Override
    public void onBuffer(FloatBuffer buffer, long presentationTimeUs) {
        // Stopping on the first non-empty buffer keeps the probe short; empty buffers (limit 0)
        // let decoding continue.
        if (buffer.limit() > 0) {
            //We have data, stop the player
            player.stop();
        }
    }

    @Override
    public boolean acceptFormat(int channelCount, int sampleRate) {
        return true;
    }

    @Override
    public void onTrackFound() {
        audioTrackFound = true;
    }

    @Override
    public void onEnd() {
    }

    /**
     * The decoder is closed even when run throws. A recorded error is reported before a missing
     * track, so a file that both fails and lacks a track surfaces the decoder's own error code.
     */
    void probe() throws FailedToOpenException {
        try {
            player.run(this);
        } finally {
            player.close();
        }
        if (error != null) {
            throw new FailedToOpenException(error, failure);
        }
        if (!audioTrackFound) {
            throw new FailedToOpenException(DecoderErrors.DECODER_NO_AUDIO_TRACK, null);
        }
    }
}
