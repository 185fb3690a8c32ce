/*
 * Feeds a wrapped source to a StretchingSource through one of two chains, each behind a
 * PrefetchSource: a PitchSource chain when reversed, or a TrimSource chain otherwise. Every read
 * asks the speed provider for a mode. With no speed, the chain follows the direction set by
 * toggleWantReverse. With a speed, a TempoTracker's delta picks the direction and the stretch
 * rate, or forces a jump when it is large. A chain switch saves the current sample time in
 * pendingPosition, so the next continuing read resumes there on the new chain.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

import java.nio.FloatBuffer;

/**
 * Wraps the source in a reverse or forward chain behind a PrefetchSource and feeds it to a
 * StretchingSource, switching chains when the tempo direction flips.
 */
class AdaptiveSource implements AudioBufferSource {

    /**
     * Supplies the speed for each read; a null return turns tempo tracking off.
     */
    public interface SpeedProvider {
        Double getSpeed();
    }

    private final AudioBufferSource innerSource;

    private boolean wantReverse;
    private boolean reverse;

    private final long windowLength;

    private final StretchingSource processor = new StretchingSource();

    /**
     * Sample time saved by switchAlgorithm for the next continuing read; -1 when no resume is
     * pending.
     */
    private long pendingPosition = -1;

    /**
     * Processor sample time after the latest read, used as the base for large jumps.
     */
    private long basePosition;

    AdaptiveSource(
            AudioBufferSource source,
            boolean reverse,
            long windowLength,
            TrimSource.TrimLimits trimLimits,
            SpeedProvider speedProvider) {

        this.innerSource = new WrappedSource(source);
        this.trimLimits = trimLimits;
        this.speedProvider = speedProvider;
        // Both flags start equal, so no switch is requested until toggleWantReverse is called.
        this.wantReverse = this.reverse = reverse;
        this.windowLength = windowLength;

        // Builds the initial chain so the processor has a source before the first read.
        switchAlgorithm(reverse);
    }

    private final  TrimSource.TrimLimits trimLimits;
    private final SpeedProvider speedProvider;

    /**
     * A negative position means continue, except right after a switch, when the saved position is
     * used once and then cleared.
     */
    private FloatBuffer readBufferAt(long position) {
        long pos = position >= 0 ? position : pendingPosition;
        pendingPosition = -1;
        FloatBuffer result = processor.readBuffer(pos);
        basePosition = processor.getSampleTime();

        return result;
    }

    private TempoTracker tempoTracker;

    /**
     * Swaps the processor's source under the object lock; the sample time is read before
     * clearSource so the new chain starts where the old one stopped.
     */
    private void switchAlgorithm(boolean reverse) {
        synchronized (this) {
            pendingPosition = processor.getSampleTime();

            processor.clearSource();

            AudioBufferSource innerSource;
            if (reverse) {
                innerSource = new PitchSource(
                    this.innerSource,
                    windowLength,
                    trimLimits);

                this.reverse = true;

            } else {
                innerSource = new TrimSource(this.innerSource, trimLimits);
                this.reverse = false;
            }

            // Both chains are wrapped in a prefetcher, so reading ahead runs on its worker thread.
            innerSource = new PrefetchSource(innerSource);

            processor.setSource(innerSource);
        }
    }

    @Override
    public long getTimeBase() {
        return processor.getTimeBase();
    }

    @Override
    public int getSampleRate() {
        return processor.getSampleRate();
    }

    @Override
    public long getSampleTime() {
        return processor.getSampleTime();
    }

    @Override
    public double getSampleDuration() {
        return processor.getSampleDuration();
    }

    @Override
    public FloatBuffer readBuffer(long position) {

        // A null speed means no speed tracking: any tracker is dropped and the wanted direction
        // is applied.
        Double speed = speedProvider.getSpeed();
        if (speed == null) {
            if (tempoTracker != null) {
                tempoTracker = null;
                processor.resetStretch();
            }

            if (this.reverse != wantReverse) {
                switchAlgorithm(wantReverse);
            }
        } else {
            // A seek, or the first tracked read, starts a fresh tracker.
            if (tempoTracker == null || position >= 0) {
                tempoTracker = new TempoTracker();
            }

            double delta = tempoTracker.update(speed);
            // Negative delta selects the reverse chain, positive the forward chain.
            if (delta < 0 && !reverse) {
                switchAlgorithm(true);
            } else if (delta > 0 && reverse)  {
                switchAlgorithm(false);
            }

            // A delta above 5 in magnitude is not stretched: the stretch state is reset and
            // playback jumps from the last base position by speed times 1000 time units, e.g.
            // speed 2.5 moves 2500 ahead and speed -1.0 moves 1000 back.
            if (Math.abs(delta) > 5) {
                processor.resetStretch();

                return readBufferAt(basePosition + (long)(speed * 1000.0));
            }

            // The stretch rate is the delta's magnitude, since its sign has already chosen the
            // chain.
            processor.setSpeed(Math.abs(delta));
        }

        return readBufferAt(position);
    }

    @Override
    public int getChannelCount() {
        return processor.getChannelCount();
    }

    @Override
    public Exception getError() {
        return processor.getError();
    }

    /**
     * Takes effect on the next read made while the speed provider returns null.
     */
    public void toggleWantReverse() {
        wantReverse = !wantReverse;
    }

    @Override
    public void stop() {
        processor.stop();
    }
}
