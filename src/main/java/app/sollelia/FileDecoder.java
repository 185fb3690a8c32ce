/*
 * Runs a decode pass for a SourceFactory, wrapping each created source in an AdaptiveSource that
 * handles direction and offset seeks, and in an ObservedSource that mirrors buffers to an optional
 * listener. Before decoding, a position too close to the edge for the current direction is moved
 * to the far edge. It also settles the start seek from any pending seek or the last position. The
 * loop checks the format once, streams buffers to the PlaybackListener, applies reverse toggles on
 * the fly, and maps read errors to error codes. Every pass ends with exactly one call to onEnd or
 * onStopped, followed by releasing the source.
 */
package app.sollelia;

import playback.service.DecoderErrors;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioOutput;
import com.gartetec.speedadjuster.audio.BaseAudioDecoder;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.playback.AudioPlayer;


import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decodes through an AdaptiveSource, seeks and toggles reverse mode, and reports format, buffers,
 * errors and end to a listener.
 */
public class FileDecoder extends BaseAudioDecoder {
    private final AudioBufferSource.SourceFactory source;
    private final AudioPlayer.AudioBufferListener listener;
    /**
     * Accumulated relative offset, as a Double, waiting for the AdaptiveSource; null means none is
     * pending.
     */
    private final AtomicReference seekTarget = new AtomicReference();
    private long position;
    private boolean reverse = false;
    private boolean reverseToggled = false;
    private boolean failed = false;

    public FileDecoder(AudioBufferSource.SourceFactory source,
                       AudioPlayer.AudioBufferListener listener) {
        this.source = source;
        this.listener = listener;
    }

    private boolean isNearStart() {
        long position = getPosition();
        // A position of -1 counts as being at the start, as does any position within 30000 units
        // after the range start.
        return position == -1 || position <= getStartPosition() + 30000;
    }

    private Double takeSeekTarget() {
        // Returns the accumulated offset and leaves 0.0 in its place, so a null target stays null.
        // For example, offsets 1.5 and 2.0 applied before a read return 3.5 and leave 0.0.
        return (Double) seekTarget.getAndUpdate(d -> zeroIfPresent((Double) d));
    }

    /**
     * Reads looping and the range bounds on every call, so changes made during decoding reach the
     * source.
     */
    private TrimSource.TrimLimits createControl() {
        return new TrimSource.TrimLimits() {
            @Override
            public boolean isLooping() {
                return FileDecoder.this.isLooping();
            }

            @Override
            public long getRangeStart() {
                return getStartPosition();
            }

            @Override
            public long getRangeEnd() {
                return getEndPosition();
            }
        };
    }

    public static Double zeroIfPresent(Double d) {
        return d != null ? 0d : null;
    }

    public static Double addOffset(double offset, Double total) {
        return total == null ? offset : total + offset;
    }

    private boolean isNearEnd() {
        long position = getPosition();
        long end = Math.min(getEndPosition(), getDuration());
        // The end is the smaller of the range end and the duration; near end means within 30000
        // units of it, or an unknown position of -1.
        return position == -1 || position >= end - 30000;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void applyOffset(double offset) {
        // Adds to any pending offset instead of replacing it; a null target counts as zero.
        seekTarget.updateAndGet(new OffsetOperator(offset));
    }

    public void toggleReverse() {
        synchronized (this) {
            reverse = !reverse;
            reverseToggled = true;
        }
    }

    @Override
    public void close() {
        source.prepare();
    }

    @Override
    public long getDuration() {
        return source.getDuration();
    }

    @Override
    protected void decode(AudioOutput.PlaybackListener callback) throws IOException {
        AudioBufferSource inner = null;
        AudioBufferSource observed = null;
        boolean end = false;
        // Each run reports only its own failure.
        failed = false;
        try {
            // If no source is created, the method returns and the finally block still reports
            // onStopped(false).
            inner = source.createSource(-1, -1);
            if (inner == null) {
                return;
            }
            // Keeps a pass from ending at once: reverse playback near the start jumps to the range
            // end, and forward playback near the end jumps to the range start, clamped at 0.
            if (reverse) {
                if (isNearStart()) {
                    requestSeek(getEndPosition());
                }
            } else if (isNearEnd()) {
                requestSeek(Math.max(0, getStartPosition()));
            }

            // The AdaptiveSource below is built with the current direction, so a toggle made
            // before this point is already applied.
            reverseToggled = false;

            AdaptiveSource adaptive = new AdaptiveSource(inner, reverse, getDuration(), createControl(), () -> takeSeekTarget());
            observed = new ObservedSource(adaptive, listener);

            // A negative value means no pending seek, so the pass resumes from the last decoded
            // position. Requesting it again queues it for the first read.
            long seekPosition = takePendingSeek();
            if (seekPosition < 0) {
                seekPosition = position;
            }
            requestSeek(seekPosition);

            boolean notify = false;
            int channels = 0;
            while (!end && isPlaying()) {
                // A reverse toggle during decoding switches the source's direction without
                // restarting the loop.
                if (reverseToggled) {
                    adaptive.toggleWantReverse();
                    reverseToggled = false;
                }
                // Any seek requested during decoding is passed as the read's position hint.
                FloatBuffer buffer = observed.readBuffer(takePendingSeek());
                position = observed.getSampleTime();

                if (buffer != null && buffer.hasRemaining()) {
                    // The format is checked on the first non-empty buffer only. A refusal leaves
                    // end false, so the listener gets onStopped, not onEnd.
                    if (!notify) {
                        int sampleRate = observed.getSampleRate();
                        channels = observed.getChannelCount();

                        boolean accept = callback.acceptFormat(sampleRate, channels);
                        if (!accept) {
                            break;
                        } else {
                            callback.onTrackFound();
                            notify = true;
                        }
                    }
                    if (buffer.hasRemaining()) {
                        int bufferSize = buffer.remaining();
                        // Frames per buffer: for example 2048 floats in stereo are 1024 frames,
                        // which advance position by 1024 sample durations.
                        int samples = bufferSize / channels;
                        callback.onBuffer(buffer, position);
                        position += (long) (samples * observed.getSampleDuration());
                    }

                } else {
                    // An empty or null buffer ends the pass. With no error it is a normal end of
                    // stream; otherwise the error is mapped to a code before the loop breaks.
                    Exception error = observed.getError();
                    if (error != null) {
                        if (error instanceof FailedToOpenException) {
                            callback.onError(((FailedToOpenException) error).getErrorCode(), error);
                        } else if (error instanceof IOException) {
                            callback.onError(DecoderErrors.DECODER_ERROR_OPENING_FILE,
                                    error);
                        } else {
                            callback.onError(DecoderErrors.DECODER_UNKNOWN, error);
                        }
                    } else {
                        end = true;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // Marks the decoder as failed so the listener's stop callback is told decoding failed.
            failed = true;
            throw ex;
        } finally {
            // The seek target is cleared and the observed source stopped before the listener is
            // told, and the inner source is released last.
            clearSeekTarget();
            if (observed != null) {
                observed.stop();
            }
            // Only a clean end flushes; all other exits, including errors and refusals, go through
            // onStopped.
            if (end) {
                callback.onEnd();
            } else {
                callback.onStopped(failed);
            }
            if (inner != null) {
                source.releaseSource(inner);
            }
        }
    }

    @Override
    protected long getSourcePosition() {
        return position;
    }

    public void clearSeekTarget() {
        seekTarget.set(null);
    }
}
