/*
 * Decorator that forwards every call to the wrapped source. For each non-null buffer returned by
 * readBuffer, it first passes that same buffer to the listener, if there is one, along with the
 * sample time, channel count, sample rate and sample duration. Because the caller gets the same
 * buffer instance, a listener that reads from it moves the position the caller sees.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import java.nio.FloatBuffer;

public class ObservedSource implements AudioBufferSource {

    private final AudioBufferSource source;
    private final AudioPlayer.AudioBufferListener listener;

    public ObservedSource(AudioBufferSource source, AudioPlayer.AudioBufferListener listener) {
        this.source = source;
        this.listener = listener;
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
        return source.getSampleTime();
    }

    @Override
    public double getSampleDuration() {
        return source.getSampleDuration();
    }

    @Override
    public FloatBuffer readBuffer(long hint) {
        FloatBuffer buffer = source.readBuffer(hint);
        if (buffer != null && listener != null) {
            // The sample time is read after the read, so it reflects the source state for this
            // buffer.
            listener.onAudioBuffer(buffer, source.getSampleTime(),
                    source.getChannelCount(), source.getSampleRate(), source.getSampleDuration());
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
