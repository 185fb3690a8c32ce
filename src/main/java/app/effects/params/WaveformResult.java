/*
 * Bundles the waveform Results for the tracks of a Mixdown, or a single waveform with no mix. With
 * a mix there must be one result per track, and the total duration is the latest end, that is
 * offset plus waveform length, over all tracks. Without a mix, the duration is that of the single
 * waveform.
 */
package app.effects.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaveformResult {
    public final List<Result> results;
    /**
     * Must be non-null when waveform data has multiple elements
     */
    public final Mixdown config;

    /**
     * A size mismatch throws. The results are copied into a new list, so later changes to the
     * argument aren't seen.
     */
    public WaveformResult(Mixdown config, List results) {
        if (results.size() != config.getTracks().size()) {
            throw new IllegalStateException(
                    "Track config size doesn't match waveform data " + config.getTracks().size() +
                            " " + results.size());
        }
        this.results = new ArrayList<>(results);
        this.config = config;
    }

    public WaveformResult(WaveformData results) {
        config = null;
        this.results = Collections.singletonList(Result.success(results));
    }

    WaveformData getWaveform(int index) {
        if (index < 0 || index >= results.size()) {
            return null;
        }
        Result result = results.get(index);
        if (!result.isSuccess())
            return null;

        return (WaveformData) result.getValue();
    }

    public boolean hasTracks() {
        return config != null;
    }

    public boolean hasQuality() {
        return config != null && config.hasQuality();
    }

    /**
     * With offsets 0 and 2000 and durations 5000 and 4000 this returns max(5000, 6000) = 6000. A
     * failed track counts as length zero but still contributes its offset.
     */
    public double getDuration() {
        if (config == null) {
            if (results.isEmpty()) {
                return 1.0;
            }
            WaveformData data = (WaveformData) results.get(0).getValue();
            return data != null ? data.getDurationMillis() : 0.0;
        }
        double duration = 0;
        for (int i = 0; i < results.size(); i++) {
            duration = Math.max(duration, config.getOffset(i) + getTrackDuration(i));
        }
        return duration;
    }

    public double getTrackDuration(int index) {
        WaveformData data = getWaveform(index);
        if (data == null) {
            return 0.0;
        }
        return data.getDurationMillis();
    }
}
