package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

import java.nio.FloatBuffer;

/**
 * Passes every call to the wrapped source except stop, so a chain built over it can be torn down
 * without stopping the source it shares with the next chain.
 */
class WrappedSource implements AudioBufferSource {
    /**
     * Shared with the next chain, so this wrapper never stops it.
     */
    private final AudioBufferSource source;

    WrappedSource(AudioBufferSource source) {
        this.source = source;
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
    public FloatBuffer readBuffer(long skipFrameTime) {
        return source.readBuffer(skipFrameTime);
    }

    @Override
    public int getChannelCount() {
        return source.getChannelCount();
    }

    @Override
    public Exception getError() {
        return source.getError();
    }

    /**
     * Does nothing, so tearing down this chain leaves the shared source running for the next one.
     */
    @Override
    public void stop() {
    }
}
