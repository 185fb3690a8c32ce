/*
 * Receives decoded buffers from the decoder and runs them through an AudioProcessor that carries
 * the effect chain, then encodes the output into an Encoder opened through PlaybackControl.
 * acceptFormat sets up the stream, the processor and an effect-change hook; onBuffer keeps
 * playback inside the selected timeline range and feeds the processor in tempo-scaled chunks. Each
 * emitted block advances the tracked position and reports it. Playback events and errors are
 * posted through PlaybackControl, and every exit path ends in release, which closes the processor
 * and the stream.
 */
package app.sollelia;

import app.effects.AudioEffect;
import app.effects.params.EffectRangeIndex;
import app.effects.params.Timeline;
import playback.service.DecoderErrors;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.audio.AudioOutput;
import com.gartetec.speedadjuster.effects.EffectChain;
import com.gartetec.speedadjuster.playback.AudioPlayer;
import com.gartetec.speedadjuster.processor.AudioProcessor;

import java.io.IOException;
import java.nio.FloatBuffer;

class PlaybackOutput implements AudioOutput.PlaybackListener {
    private AudioProcessor processor = null;
    /**
     * 2048 floats; this size also sets chunkSize in acceptFormat.
     */
    private final float[] outBuffer = new float[1024 * 2];
    private final EffectChain effects;
    private final EffectRangeIndex timing;
    private final PlaybackControl callback;
    private int channels = 2;
    private int sampleRate = 44100;
    private int chunkSize;
    private double position;
    private double rate;

    private EffectChain.Listener cleanupHook;
    private SolleLia.Encoder stream;
    private float[] scratch;

    PlaybackOutput(EffectChain effects, EffectRangeIndex timing, PlaybackControl callback) {
        this.effects = effects;
        this.timing = timing;
        this.callback = callback;
    }

    private AudioEffect[] effectArray() {
        return effects.getOutputs().toArray(new AudioEffect[0]);
    }

    private synchronized void drain(boolean flush) {
        // The flush path, used by onEnd, closes the stream with false; the stop path, used by
        // onStopped, closes it with true.
        boolean ended = !flush;
        if (flush) {
            try {
                if (processor != null) {
                    processor.flush();
                    int read;
                    do {
                        read = processor.readSamples(outBuffer, outBuffer.length);
                        // Zero-length reads are emitted too, and the loop stops at the first read
                        // that returns nothing or less.
                        if (read >= 0) {
                            emit(outBuffer, read, position, rate);
                        }
                    } while (read > 0);
                }
            } catch (IOException ignore) {
            }
        }
        // An IOException while flushing is swallowed, and release still runs.
        release(ended);
    }

    private void reportError(ErrorCode errorCode, Exception err) {
        callback.post(listener -> listener.onError(errorCode, err));
    }

    private void flushEffects() {
        if (processor != null) {
            processor.setEffects(effectArray());
        }
    }

    /**
     * Nulls each field after closing it, so a second call does not close the processor or the
     * stream again.
     */
    private synchronized void release(boolean ended) {
        effects.removeListener(cleanupHook);
        cleanupHook = null;
        if (processor != null) {
            processor.close();
            processor = null;
        }
        if (stream != null) {
            stream.close(ended);
            stream = null;
        }
    }

    private void emit(float[] buffer, int samples, double pos, double tempo) throws IOException {
        // Moves by samples × 1e6 / sampleRate, backwards when reversed, and never below 0. For
        // example, 1024 samples at 44100 Hz is about 23220. The position reported below is the
        // value before this advance, divided by 1000.
        position = Math.max(0, pos + (callback.isReverse() ? -1 : 1) * samples * (1e6 / sampleRate));
        rate = tempo;
        int sampleCount = Math.min(buffer.length, samples);
        if (sampleCount >= 0 && stream != null) {
            stream.encode(buffer, sampleCount);
            if (pos >= 0) {
                callback.updatePosition(pos / 1000d, tempo);
            }
        }
    }

    @Override
    public void onError(ErrorCode errorCode, Exception error) {
        release(true);
        reportError(errorCode, error);
    }

    @Override
    public void onStopped(boolean failed) {
        // Only a stop before the end reaches this, so it releases without flushing.
        drain(false);
        callback.post(AudioPlayer.PlaybackListener::onPlaybackStopped);
    }

    @Override
    public synchronized void onBuffer(FloatBuffer buffer, long presentationTime) throws IOException {
        if (buffer.remaining() <= 0) {
            return;
        }
        if (processor == null) {
            return;
        }
        // Seek back into the selected range once playback has run more than 10 s past it
        Timeline.Selection range = timing.rangeAt(((double) presentationTime) / 1000d);
        if (range != null) {
            if (callback.isReverse()) {
                double distance = ((double) presentationTime) - range.getFirstPosition() * 1000d;
                if (distance > 1e7) {
                    callback.seekTo(range.getFirstPosition() + 1000d);
                }
            } else {
                double distance = Math.min(range.getDurationMillis(), range.getSecondPosition()) * 1000d - presentationTime;
                if (distance > 1e7) {
                    callback.seekTo(Math.min(range.getDurationMillis(), range.getSecondPosition()) - 1000d);
                }
            }
        }
        double tempo = effects.getTempoRatio(presentationTime);
        // For example, stereo gives a chunkSize of 2048 frames, and a tempo of 1.5 makes 3072
        // frames, which is 6144 floats per pass.
        int chunkScaled = (int) (chunkSize * tempo);
        while (buffer.hasRemaining()) {
            int limit = (int) Math.min((long) chunkScaled * channels, buffer.remaining());
            // The scratch array only grows and is reused between buffers.
            if (scratch == null || scratch.length < limit) {
                scratch = new float[limit];
            }
            buffer.get(scratch, 0, limit);
            processor.processSamples(scratch, limit, presentationTime);
            int read;
            do {
                read = processor.readSamples(outBuffer, outBuffer.length);
                if (read > 0) {
                    emit(outBuffer, read, ((double) presentationTime), tempo);
                }
            } while (read > 0);
        }
    }

    @Override
    public boolean acceptFormat(int testSampleRate, int channels) {
        // An invalid channel count throws instead of being reported as a playback error.
        if (channels <= 0) {
            throw new IllegalStateException("Invalid number of channels: " + channels);
        }
        sampleRate = testSampleRate;
        try {
            // The stream is opened before the channel limit is checked, so a file with more than
            // two channels opens a stream and then releases it.
            stream = callback.openStream(testSampleRate, (code, ex) -> reportError(code, ex));
        } catch (AudioPlayer.PlaybackFailedToInitialiseException e) {
            reportError(e.failure, e);
            release(true);
            return false;
        }
        if (stream == null) {
            release(true);
            return false;
        }
        this.channels = channels;
        // For example 2048 × 2 / 2 = 2048 frames in stereo, or 4096 in mono.
        this.chunkSize = outBuffer.length * 2 / channels;
        if (channels > 2) {
            onError(DecoderErrors.DECODER_MORE_THAN_TWO_AUDIO_CHANNELS, null);
            release(true);
            return false;
        }

        // The input stereo flag comes from the decoded channels and the output flag from the
        // stream. The hook pushes the current effect list into the processor whenever the chain
        // changes.
        processor = new AudioProcessor(testSampleRate, channels == 2, stream.getChannels() == 2, effectArray());
        cleanupHook = () -> flushEffects();
        effects.addListener(cleanupHook);
        return true;
    }

    @Override
    public void onTrackFound() {
        callback.post(AudioPlayer.PlaybackListener::onPlaybackStarted);
    }

    @Override
    public void onEnd() {
        drain(true);
        callback.post(AudioPlayer.PlaybackListener::onCompleted);
    }


    /**
     * Playback host: it supplies direction, seeking, the output encoder and a poster for player
     * events.
     */
    interface PlaybackControl {

        void updatePosition(double position, double tempo);

        SolleLia.Encoder openStream(int rate, SolleLia.ErrorReporter handler) throws AudioPlayer.PlaybackFailedToInitialiseException;

        boolean isReverse();

        void post(SolleLia.PlaybackEvent action);

        void seekTo(double position);
    }
}
