/*
 * Opens one audio source per track factory and mixes them into a single source through a
 * MixingSource, to which every read and query is forwarded. Opening happens in the constructor.
 * Each track is opened at the requested format, then any track whose sample rate or channel count
 * differs from the largest found is released and reopened at that common format. If any open
 * fails, every source opened so far is released before the error is rethrown, wrapped with the
 * track's name. resetFactories hands each track source back to the factory that created it.
 */
package app.sollelia;

import app.effects.params.Mixdown;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioBufferSource.SourceFactory;
import com.gartetec.speedadjuster.audio.FailedToOpenException;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

class MergedSource implements AudioBufferSource {

    /**
     * Track factories, index-aligned with trackSources.
     */
    private final List factories;

    final List trackSources;
    private final MixingSource mixer;

    public MergedSource(
            Mixdown timing,
            List factories,
            List<Integer> trackIndexes,
            int sampleRate,
            int channelCount) throws FailedToOpenException {
        this.factories = factories;

        this.trackSources = openTracks(factories, sampleRate, channelCount);

        mixer = new MixingSource(timing, factories, trackIndexes, trackSources);
    }

    /**
     * Returns sources index-aligned with factories. The common format takes the maximum sample
     * rate and the maximum channel count independently, e.g. tracks at 44100 Hz stereo and 48000
     * Hz mono are both reopened at 48000 Hz stereo.
     */
    private List openTracks(List factories, int sampleRate, int channelCount) throws FailedToOpenException {
        List<AudioBufferSource> openedSources = new ArrayList<>(factories.size());
        try {
            for (SourceFactory factory : (List<SourceFactory>)factories) {
                try {
                    AudioBufferSource t =
                            factory.createSource(sampleRate, channelCount);

                    openedSources.add(t);
                } catch (FailedToOpenException e) {
                    throw wrapOpenError(e, factory.getName());
                }
            }

            // -1 is below any valid rate or count, so the first track always sets both.
            int sourceChannelCount = -1;
            int sourceSampleRate = -1;

            for (AudioBufferSource t : openedSources) {
                sourceChannelCount =
                        Math.max(sourceChannelCount, t.getChannelCount());
                sourceSampleRate =
                        Math.max(sourceSampleRate, t.getSampleRate());
            }

            // Reopen tracks that don't match the common format
            for (int i = 0; i < openedSources.size(); i++) {
                AudioBufferSource t = openedSources.get(i);

                if (t.getSampleRate() != sourceSampleRate ||
                        t.getChannelCount() != sourceChannelCount) {
                    // The slot is cleared before release, so if reopening fails the cleanup below
                    // does not release this source a second time.
                    openedSources.set(i, null);
                    SourceFactory factory =
                            (SourceFactory)factories.get(i);
                    factory.releaseSource(t);
                    try {
                        openedSources.set(
                                i,
                                factory.createSource(
                                        sourceSampleRate,
                                        sourceChannelCount));
                    } catch (FailedToOpenException e) {
                        throw wrapOpenError(e, factory.getName());
                    }
                }
            }

            return openedSources;
        } catch (Exception e) {
            for (int i = 0; i < openedSources.size(); i++) {
                AudioBufferSource t = openedSources.get(i);
                if(t != null) {
                    SourceFactory factory =
                            (SourceFactory)factories.get(i);

                    factory.releaseSource(t);
                }
            }

            throw e;
        }
    }

    /**
     * Nests two errors: an outer FAILED_TO_OPEN_TRACK and an inner FAILED_TRACK that carries the
     * cause and the track name.
     */
    private FailedToOpenException wrapOpenError(
            FailedToOpenException e, String trackName) {
        return new FailedToOpenException(
                FailureReason.FAILED_TO_OPEN_TRACK,
                new FailedToOpenException(
                        FailureReason.FAILED_TRACK,
                        e,
                        trackName));
    }

    @Override
    public long getTimeBase() {
        return mixer.getTimeBase();
    }

    @Override
    public int getSampleRate() {
        return mixer.getSampleRate();
    }

    @Override
    public long getSampleTime() {
        return mixer.getSampleTime();
    }

    @Override
    public double getSampleDuration() {
        return mixer.getSampleDuration();
    }

    @Override
    public FloatBuffer readBuffer(long position) {
        return mixer.readBuffer(position);
    }

    @Override
    public int getChannelCount() {
        return mixer.getChannelCount();
    }

    @Override
    public Exception getError() {
        return mixer.getError();
    }

    public void resetFactories() {
        // Requires exactly one source per factory and throws before releasing anything if the
        // counts differ.
        if (factories.size() != trackSources.size()) {
            throw new IllegalStateException(
                "Unexpected number of factories: "
                    + factories.size()
                    + " " + trackSources.size());
        }

        for (int i = 0; i < factories.size(); i++) {
            SourceFactory factory =
                    (SourceFactory)factories.get(i);
            factory.releaseSource((AudioBufferSource)trackSources.get(i));
        }
    }

    @Override
    public void stop() {
        mixer.stop();
    }
}
