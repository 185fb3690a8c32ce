/*
 * Builds one decoder factory per successful track result and opens them all together as a
 * MergedSource. Track timing comes from the shared Mixdown, and trackIndexes maps each decoder
 * back to its track there. prepare is forwarded to every decoder factory. getDuration reports when
 * the latest-ending track ends, offset included. releaseSource releases a MergedSource's tracks
 * through their own factories.
 */
package app.sollelia;

import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.playback.MediaSource;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioBufferSource.SourceFactory;
import com.gartetec.speedadjuster.audio.FailedToOpenException;

import java.util.ArrayList;
import java.util.List;

public class MultiSourceFactory implements SourceFactory {

    private final Mixdown timing;
    private final List sources;
    // The index in timing of each source's track.
    private final List<Integer> trackIndexes = new ArrayList<>();

    public MultiSourceFactory(
            String songId,
            Mixdown timing,
            List results
    ) {
        this.timing = timing;

        this.sources = new ArrayList<>(results.size());
        for (int i = 0; i < results.size(); i++) {
            Result result = (Result) results.get(i);

            MediaSource source = (MediaSource)result.getValue();
            // Failed or empty results are skipped, so source indexes can differ from track indexes
            // in timing; trackIndexes keeps each source's track.
            if (result.isSuccess() && source != null) {
                // Every decoder gets the same derived id: the song id with a fixed suffix.
                sources.add(source.createDecoder(songId + "_multi"));
                trackIndexes.add(i);
            }
        }
    }

    @Override
    public void prepare() {

        for (SourceFactory factory : (List<SourceFactory>)sources) {
            factory.prepare();
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getDuration() {
        // A track ends at its decoder duration plus its offset in milliseconds times 1000; e.g.
        // 3000000 with a 500 ms offset ends at 3500000. The result is zero when there are no
        // sources.
        long maxDuration = 0;

        for (int i = 0; i < sources.size(); i++) {
            SourceFactory factory =
                    (SourceFactory)sources.get(i);

            maxDuration = Math.max(maxDuration, factory.getDuration() + timing.getOffset(trackIndexes.get(i)) * 1000);
        }

        return maxDuration;
    }

    @Override
    public void releaseSource(AudioBufferSource source) {
        // Any other source type is left as it is.
        if (source instanceof MergedSource) {
            ((MergedSource)source).resetFactories();
        }
    }

    @Override
    public AudioBufferSource createSource(int sampleRate, int channelCount) throws FailedToOpenException {
        return new MergedSource(timing, sources, trackIndexes, sampleRate, channelCount);
    }
}
