/*
 * Sums several equally formatted track sources into one interleaved stream, placing each track on
 * a shared timeline by the offset, visible start and trim end held in the Mixdown. Each track is
 * wrapped in an ObservedSource with a FadeFilter whose fade values are read live from the Mixdown.
 * readBuffer fills one shared 2048-float buffer. On a seek, every track is repositioned, and
 * tracks that start later contribute leading silence counted in trackOffsets. All other tracks add
 * their samples scaled by their gain. seekTrack and loadTrack keep a current buffer for each track
 * in trackBuffers, clipped at the trim end, and mixedPosition advances by the duration of each
 * returned buffer.
 */
package app.sollelia;

import app.effects.params.FadeFilter;
import app.effects.params.Mixdown;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioBufferSource.SourceFactory;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

class MixingSource implements AudioBufferSource {
    /**
     * Returned by every readBuffer call and cleared at the start of the next, so its contents last
     * only until then.
     */
    private final FloatBuffer silenceBuffer = FloatBuffer.allocate(2048);
    /**
     * Output time in sample-time units (1E6 per second), kept as a double so per-buffer increments
     * are not truncated.
     */
    private double mixedPosition = 0;

    final List tracks;
    /**
     * For each track, the silent frames still to emit before its audio begins.
     */
    final long[] trackOffsets;
    private final Mixdown timing;
    private final List<Integer> trackIndexes;
    private final FloatBuffer[] trackBuffers;

    private final long length;
    private final int sampleRate;
    private final int channels;

    public MixingSource(Mixdown timing, List factories, List<Integer> trackIndexes, List trackSources) {
        List tracks = new ArrayList<>(trackSources.size());

        for (int i = 0; i < trackSources.size(); i++) {
            AudioBufferSource source = (AudioBufferSource)trackSources.get(i);
            long duration = ((SourceFactory)factories.get(i)).getDuration();
            final int trackIndex = trackIndexes.get(i);
            tracks.add(
                    new ObservedSource(source, new FadeFilter(
                            new FadeFilter.FadeParams() {
                                @Override
                                public double getEndMillis() {
                                    return timing.getTrimEnd(trackIndex);
                                }

                                @Override
                                public double getDurationMillis() {
                                    // Factory durations share the unit of Mixdown milliseconds
                                    // times 1000, so dividing by 1000 gives milliseconds.
                                    return duration / 1000.0;
                                }

                                @Override
                                public double getStartMillis() {
                                    return timing.getVisibleStart(trackIndex);
                                }

                                @Override
                                public long getFadeOutMillis() {
                                    return timing.getFadeOut(trackIndex);
                                }

                                @Override
                                public long getFadeInMillis() {
                                    return timing.getFadeIn(trackIndex);
                                }
                            })));
        }

        this.tracks = tracks;
        this.trackOffsets = new long[trackSources.size()];
        this.timing = timing;
        this.trackIndexes = trackIndexes;
        this.trackBuffers = new FloatBuffer[trackSources.size()];

        // The first track fixes the rate and channel count, and any later track that differs
        // throws; length is the longest time base.
        long length = 0;
        int sampleRate = -1;
        int channels = -1;

        for (AudioBufferSource source : (List<AudioBufferSource>)trackSources) {
            if (channels == -1) {
                channels = source.getChannelCount();
            }
            if (sampleRate == -1) {
                sampleRate = source.getSampleRate();
            }

            length = Math.max(length, source.getTimeBase());

            if (source.getSampleRate() != sampleRate) {
                throw new IllegalStateException("MISMATCHED SAMPLE RATE!");
            }
            if (source.getChannelCount() != channels) {
                throw new IllegalStateException("MISMATCHED CHANNEL COUNT!");
            }
        }

        this.length = length;
        this.sampleRate = sampleRate;

        this.channels = channels;
    }

    /**
     * Positions track i at the later of position and its visible start, and returns the track time
     * reached; -1 just reads the next buffer. If the track lands before the visible start, whole
     * buffers are dropped until the gap fits in the current one, which is then advanced by the
     * gap's frames. For example, at 48000 Hz stereo a 10000-unit gap skips 480 frames, or 960
     * floats.
     */
    private long seekTrack(long position, int i) {

        if (position == -1) {
            return loadTrack(i, position);
        }

        // Visible start is in milliseconds, and times 1000 converts it to track sample time.
        long visiblePosition = timing.getVisibleStart(trackIndexes.get(i)) * 1000;

        long skippedPosition = loadTrack(i, Math.max(position, visiblePosition));

        while (skippedPosition < visiblePosition) {
            double skipDuration = trackBuffers[i].remaining() * (1E6 / sampleRate) / channels;
            long skipGap = visiblePosition - skippedPosition;
            if (skipDuration > skipGap) {
                trackBuffers[i].position(
                        trackBuffers[i].position() +
                                (int)(sampleRate * skipGap / 1E6) * channels);
                skippedPosition += skipGap;
            } else {
                skippedPosition = loadTrack(i, -1);
            }
        }

        return skippedPosition;
    }

    /**
     * Reads the next or repositioned buffer of track i and returns the track's sample time. A trim
     * end of 0 or less disables trimming. Once a continuing read is already past a positive trim
     * end, nothing is read and 0 is returned. Otherwise the buffer is emptied if it starts past
     * the trim end, or cut to the frames before it; e.g. 48000 Hz mono with 5000 units left keeps
     * 240 samples.
     */
    private long loadTrack(int i, long position) {
        long trimEnd = timing.getTrimEnd(trackIndexes.get(i)) * 1000;

        if(trimEnd > 0 && position == -1 && ((AudioBufferSource)tracks.get(i)).getSampleTime() > trimEnd) {
            return 0;
        }

        this.trackBuffers[i] = ((AudioBufferSource)tracks.get(i)).readBuffer(position);
        long sampleTime = ((AudioBufferSource)tracks.get(i)).getSampleTime();

        if (this.trackBuffers[i] != null) {
            if (trimEnd > 0) {
                if (sampleTime > trimEnd) {
                    this.trackBuffers[i].limit(0);
                } else {
                    double bufferDuration =
                            trackBuffers[i].remaining() * (1E6 / sampleRate) / channels;

                    if (sampleTime + bufferDuration > trimEnd) {
                        trackBuffers[i].limit(
                                Math.max(0, Math.min(
                                    trackBuffers[i].limit(),
                                        (int)((trimEnd - sampleTime) * sampleRate / 1E6) * channels)));
                    }
                }
            }
        }

        return sampleTime;
    }

    @Override
    public long getTimeBase() {
        return length;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public long getSampleTime() {
        return (long)mixedPosition;
    }

    @Override
    public double getSampleDuration() {
        return 1E6 / getSampleRate();
    }

    @Override
    public FloatBuffer readBuffer(long position) {
        boolean anyMoreData = false;

        // The output is zeroed across its full capacity before the tracks are added into it.
        this.silenceBuffer.clear();
        for (int i = 0; i < silenceBuffer.limit(); i++) {
            silenceBuffer.put(i, 0f);
        }

        // A seek resets the mix clock; continuing reads leave it to advance at the end.
        if (position >= 0) {
            mixedPosition = position;
        }

        for (int i = 0; i < trackBuffers.length; i++) {
            if (position >= 0) {
                // Track-local time for the mix position, negative when the track starts later.
                long offsetMillis = position - timing.getOffset(trackIndexes.get(i)) * 1000;
                int trackOffset;

                long sourcePosition = seekTrack(Math.max(0, offsetMillis), i);

                // The track reached an earlier time than requested, so the difference, in frames
                // times channels, is dropped from its buffers, loading more as each one runs out.
                if (sourcePosition < offsetMillis) {
                    trackOffsets[i] = 0;
                    trackOffset = (int)((offsetMillis - sourcePosition) * (sampleRate / 1E6) * channels);
                    if (trackOffset > 0) {
                        int skipped = 0;

                        while (skipped < trackOffset &&
                                trackBuffers[i] != null &&
                                trackBuffers[i].hasRemaining()) {
                            int chunkSize = Math.min(trackOffset - skipped, trackBuffers[i].remaining());

                            trackBuffers[i].position(trackBuffers[i].position() + chunkSize);

                            skipped += chunkSize;

                            if (!trackBuffers[i].hasRemaining()) {
                                seekTrack(-1, i);
                            }
                        }
                    }
                } else {
                    // The track is ahead of the mix position, because it starts later or was moved
                    // to its visible start, so the gap becomes leading silent frames; e.g. 500000
                    // units at 44100 Hz gives 22050.
                    trackOffsets[i] = (long)((sourcePosition - offsetMillis) * (sampleRate / 1E6));
                }
            } else {
                // Continuing reads refill a track only when its buffer is missing or used up.
                if (trackBuffers[i] == null || !trackBuffers[i].hasRemaining()) {
                    seekTrack(-1, i);
                }
            }

            float gain = 0;
            // Gain stays zero unless the clip is audible, in which case its linear gain is used.
            if (timing.isAudible(trackIndexes.get(i))) {
                gain = (float)timing.getLinearGain(trackIndexes.get(i));
            }

            int limit = silenceBuffer.limit();
            int offset = 0;

            // Leading silence for tracks that start later
            while (offset < limit &&
                        trackOffsets[i] > 0) {

                // Silence is taken in chunks of at most one output buffer; those floats stay zero
                // and offset simply moves past them.
                int offsetSize = (int)Math.min(limit, trackOffsets[i] * channels);
                trackOffsets[i] -= offsetSize / channels;

                offset += offsetSize;

                // Pending silence counts as data, so the mix does not end before a late track
                // starts.
                anyMoreData = true;
            }

            while(offset < limit &&
                    trackBuffers[i] != null &&
                    trackBuffers[i].hasRemaining()) {
                // Samples are summed without clamping, each scaled by its track's gain.
                silenceBuffer.put(
                        offset,
                        silenceBuffer.get(offset) +
                                (trackBuffers[i].get() * gain));

                offset++;

                anyMoreData = true;

                // The buffer is refilled as soon as it empties, so the next frame continues from
                // the following buffer.
                if(!trackBuffers[i].hasRemaining()) {
                    seekTrack(-1, i);
                }
            }
        }

        // Returns null only when no track supplied audio or pending silence. Otherwise the full
        // 2048 floats are returned, with zeros where tracks ended early; for stereo at 48000 Hz
        // the clock advances by about 21333.3.
        if(anyMoreData) {
            mixedPosition += silenceBuffer.remaining() * (1E6 / sampleRate) / channels;
            return silenceBuffer;
        }

        return null;
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public void stop() {
        for (AudioBufferSource t : (List<AudioBufferSource>)tracks) {
            t.stop();
        }
    }
}
