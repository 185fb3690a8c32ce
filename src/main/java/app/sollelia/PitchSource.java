/*
 * Plays a source backwards by reading it forwards in short windows. A call with a position sets
 * the playhead. A call with −1 continues from where the last window began, and the very first
 * unpositioned call starts from the range end. Each window's frames are collected up to the
 * playhead, copied out in reverse frame order and the playhead drops to the window start. Time
 * values are microseconds, compared against the wrapped source's sample times.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

import java.nio.FloatBuffer;

/**
 * Reverse reader: each read decodes the window before the playhead, returns its frames in reverse
 * order and moves the playhead back to the window start. Stops at the trim limits' range start,
 * or jumps to the range end when looping.
 */
class PitchSource implements AudioBufferSource {
    /** Window decoded per read, in microseconds. */
    private static final long WINDOW = 100_000;

    private final AudioBufferSource source;
    private final long length;
    private final TrimSource.TrimLimits limits;
    /**
     * A value of −1 means no position yet, so the first unpositioned read starts at the range end.
     */
    private long pointer = -1;
    /**
     * Reused between reads and only ever grown, so its length can exceed the frames a read holds.
     */
    private float[] frames = new float[0];

    PitchSource(AudioBufferSource source, long length, TrimSource.TrimLimits limits) {
        this.source = source;
        this.length = length;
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
        if (position >= 0) {
            pointer = position;
        } else if (pointer < 0) {
            pointer = Math.min(length, limits.getRangeEnd());
        }
        // A negative range start is clamped to 0.
        long stop = Math.max(0, limits.getRangeStart());
        if (pointer <= stop) {
            if (!limits.isLooping()) {
                return null;
            }
            // When looping, the playhead wraps back to the range end, capped by the source length.
            pointer = Math.min(length, limits.getRangeEnd());
        }
        // For example, with pointer 250000 and stop 0, this window is 150000–250000. With pointer
        // 60000 the window is clamped to 0–60000.
        long from = Math.max(stop, pointer - WINDOW);
        FloatBuffer buffer = source.readBuffer(from);
        int channels = source.getChannelCount();
        int rate = source.getSampleRate();
        int count = 0;
        while (buffer != null && buffer.hasRemaining() && channels > 0) {
            long time = source.getSampleTime();
            int available = buffer.remaining() / channels;
            for (int i = 0; i < available; i++) {
                // The frame's time is the block start plus i frames at the sample rate; at 44100
                // Hz, frame 441 lies 10000 µs into the block.
                long frameTime = time + (long) (i * 1e6 / rate);
                // Frames at or past the playhead belong to the window read before, so they are
                // excluded.
                if (frameTime >= pointer) {
                    break;
                }
                if (frameTime >= from) {
                    if (frames.length < (count + 1) * channels) {
                        // Grows to at least 4096 floats, and after that doubles.
                        frames = java.util.Arrays.copyOf(frames, Math.max(4096, frames.length * 2));
                    }
                    for (int c = 0; c < channels; c++) {
                        frames[count * channels + c] = buffer.get(buffer.position() + i * channels + c);
                    }
                    count++;
                }
            }
            // Stops reading once this block reaches the playhead; otherwise it continues with the
            // next block.
            if (time + (long) (available * 1e6 / rate) >= pointer) {
                break;
            }
            // −1 continues reading from where the source stopped.
            buffer = source.readBuffer(-1);
        }
        if (count == 0) {
            return null;
        }
        FloatBuffer out = FloatBuffer.allocate(count * channels);
        for (int f = count - 1; f >= 0; f--) {
            // Frames are written last to first, while the channel order within each frame is kept.
            out.put(frames, f * channels, channels);
        }
        out.flip();
        // The next unpositioned read continues just before this window.
        pointer = from;
        return out;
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
