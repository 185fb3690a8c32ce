/*
 * Limits a source to a playback range, cutting each buffer at the range end. pointer follows the
 * wrapped source's sample time after each read. trimmed records that the last buffer was cut, so a
 * looping reader can jump back on its next continuing read.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

import java.nio.FloatBuffer;

/**
 * Ends playback at the range end, or loops back to the range start when looping.
 */
class TrimSource implements AudioBufferSource {

    private final AudioBufferSource source;

    /**
     * Range bounds are in the source's sample time; a range end of Long.MAX_VALUE disables
     * cutting, and a negative one disables the past-end check.
     */
    interface TrimLimits {
        boolean isLooping();
        long getRangeStart();
        long getRangeEnd();
    }

    private final TrimLimits limits;

    private long pointer;

    private boolean trimmed = false;

    public TrimSource(AudioBufferSource source, TrimLimits limits) {
        this.source = source;
        this.limits = limits;
    }

    @Override
    public long getTimeBase() {
        return source.getTimeBase();
    }

    @Override
    public int getSampleRate() {
        return source.getSampleRate();
    }

    @Override
    public long getSampleTime() {
        return pointer;
    }

    @Override
    public double getSampleDuration() {
        return source.getSampleDuration();
    }

    @Override
    public FloatBuffer readBuffer(long position) {

        // After a buffer was cut at the range end, the next continuing read jumps to its start.
        if (position == -1 && trimmed && limits.isLooping()) {
            position = limits.getRangeStart();
        }

        // Cleared before each read, so a jump back happens only on the read right after a cut.
        trimmed = false;
        FloatBuffer buffer = source.readBuffer(position);
        pointer = source.getSampleTime();

        long rangeEnd = limits.getRangeEnd();

        // Running out of data or passing the range end jumps to the range start when looping, or
        // ends with null.
        if (buffer == null || !buffer.hasRemaining() || (rangeEnd >= 0 && pointer >= rangeEnd)) {
            // Looping restarts only while the source reports no error; otherwise, or when not
            // looping, the stream ends.
            if (limits.isLooping() && source.getError() == null) {
                buffer = source.readBuffer(limits.getRangeStart());
                pointer = source.getSampleTime();
            } else {
                return null;
            }
        }

        if (buffer != null && buffer.hasRemaining()) {
            if (rangeEnd < Long.MAX_VALUE) {
                int channelCount = source.getChannelCount();

                // Frames left before the range end. For example, 10000 units at 44100 Hz gives
                // 441, so a 1024-frame stereo buffer keeps 441 frames, or 882 floats.
                long trimPoint =
                        (long)((rangeEnd - pointer)
                        * (source.getSampleRate() / 1E6));
                long sampleCount = buffer.remaining() / channelCount;

                if (sampleCount > trimPoint) {
                    trimmed = true;
                    buffer.limit(
                        Math.max(
                            0,
                            buffer.limit() -
                                (int)(sampleCount - trimPoint) * channelCount));
                }
            }

        }

        return buffer;
    }

    @Override
    public int getChannelCount() {
        return source.getChannelCount();
    }

    @Override
    public Exception getError() {
        return source.getError();
    }

    @Override
    public void stop() {
        source.stop();
    }
}
