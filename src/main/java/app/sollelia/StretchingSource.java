/*
 * AudioBufferSource that passes reads straight through until setSpeed turns stretching on. It then
 * feeds the inner source's samples through a pitch-locked TimeStretcher inside an AudioProcessor
 * and returns the processed output. The processor and output buffer are created lazily on the
 * first input, after the source's format is known. resetStretch drops them and goes back to
 * pass-through. A seek hint that arrives while output is still buffered is saved in
 * pendingPosition and applied on the next read.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.effects.TimeStretcher;
import com.gartetec.speedadjuster.processor.AudioProcessor;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.effects.AudioEffect;

class StretchingSource implements AudioBufferSource {
    private final float[] tempBuffer = new float[8192];
    private AudioBufferSource source;
    private FloatBuffer readBuffer;
    private FloatBuffer outBuffer;
    private AudioProcessor processor;
    private PitchTempoEffect.PitchTempoHandle stretcher;
    /**
     * -1 until the first read sets it from the inner source.
     */
    private long position = -1;
    private double speed = 1;
    private boolean stretching = false;
    private long pendingPosition = -1;


    @Override
    public long getTimeBase() {
        return 0;
    }

    @Override
    public int getSampleRate() {
        return source.getSampleRate();
    }

    @Override
    public long getSampleTime() {
        return position;
    }

    @Override
    public double getSampleDuration() {
        // Scaled by speed: at speed 1.5 each sample covers 1.5 times the inner duration.
        return source.getSampleDuration() * speed;
    }

    @Override
    public FloatBuffer readBuffer(long positionHint) {
        if (source == null) {
            return null;
        }

        // Pass-through mode: the buffer and sample time come straight from the inner source.
        if (!stretching) {
            FloatBuffer buffer = source.readBuffer(positionHint);
            position = source.getSampleTime();
            return buffer;
        }
        long timestamp;
        // A real seek hint discards the half-used input so the next inner read starts at the new
        // position.
        if (positionHint >= 0) {
            readBuffer = null;
            timestamp = positionHint;
        } else if (pendingPosition != -1) {
            timestamp = pendingPosition;
            pendingPosition = -1;
        } else {
            timestamp = positionHint;
        }
        // Output left in the processor is drained first, before any new input is read.
        int length = processor != null ? processor.readSamples(
                outBuffer.array(), outBuffer.capacity()
        ) : 0;
        // Output is still pending, so the seek is kept for the next call instead of being lost.
        if (length > 0 && timestamp >= 0) {
            pendingPosition = timestamp;
        }
        boolean end = false;
        while (length == 0 && !end) {
            if (readBuffer == null || !readBuffer.hasRemaining()) {
                readBuffer = source.readBuffer(timestamp);
                position = source.getSampleTime();
                timestamp = -1;
            }
            if (readBuffer != null && readBuffer.hasRemaining()) {
                // Built lazily, with the inner sample rate and a stereo flag taken from its
                // channel count.
                if (processor == null) {
                    boolean stereo = source.getChannelCount() == 2;
                    stretcher = new TimeStretcher();
                    stretcher.setPitchLocked(true);
                    stretcher.setTempoLocked(true);
                    stretcher.setTempo(speed);
                    processor = new AudioProcessor(source.getSampleRate(), stereo, stereo,
                            new AudioEffect[]{stretcher});
                }
                if (outBuffer == null) {
                    // Holds 0.1 s of interleaved samples, for example 44100 × 0.1 × 2 = 8820
                    // floats.
                    outBuffer = FloatBuffer.allocate(
                            source.getChannelCount() * (int) (source.getSampleRate() * 0.1));
                }
                // Input chunk is 4192 × speed, capped by the remaining input and by the 8192-float
                // temp buffer, and at least 128 or whatever remains. At speed 1.5 with 10000 left
                // this is 6288; at speed 3 it is capped to 8192.
                int step = (int) (4192 * speed);
                int minChunk = Math.min(128, readBuffer.remaining());
                int maxChunk = Math.min(step, readBuffer.remaining());
                int count = Math.max(minChunk, Math.min(tempBuffer.length, maxChunk));
                readBuffer.get(tempBuffer, 0, count);
                processor.processSamples(tempBuffer, count, position);
            } else {
                // Input exhausted: flushing lets one last read collect the stretcher's tail before
                // the loop ends.
                if (processor != null) {
                    processor.flush();
                }
                end = true;
            }
            length = processor != null ? processor.readSamples(
                    outBuffer.array(), outBuffer.capacity()
            ) : 0;
        }
        if (length > 0) {
            ((Buffer) outBuffer).position(0);
            ((Buffer) outBuffer).limit(length);
            // Advances by scaled sample duration × frames per sample rate, where frames are the
            // output floats divided by the channel count.
            position += (long) (getSampleDuration() * length / getSampleRate() / getChannelCount());
            return outBuffer;
        }
        return null;
    }

    @Override
    public int getChannelCount() {
        return source.getChannelCount();
    }

    @Override
    public Exception getError() {
        return source.getError();
    }

    public void setSource(AudioBufferSource session) {
        this.source = session;
        readBuffer = null;
    }

    public void clearSource() {
        if (source != null) {
            source.stop();
            source = null;
        }
    }

    public void resetStretch() {
        // Only an existing processor is torn down; speed returns to 1 only in that case.
        // Stretching is switched off either way.
        if (stretching && processor != null) {
            processor.close();
            processor = null;
            if (stretcher != null) {
                stretcher.reset();
            }
            stretcher = null;
            speed = 1;
            readBuffer = null;
        }
        stretching = false;
    }

    /**
     * Stretching is switched on even for a negative speed, which is otherwise ignored. Positive
     * speeds are clamped to at least 0.01 and applied at once to a live stretcher.
     */
    public void setSpeed(double speed) {
        stretching = true;
        if (speed >= 0) {
            this.speed = Math.max(0.01, speed);
            if (stretcher != null) {
                stretcher.setTempo(this.speed);
            }
        }
    }

    @Override
    public void stop() {
        if (source != null) {
            source.stop();
        }
        if (processor != null) {
            processor.close();
            processor = null;
        }
    }
}
