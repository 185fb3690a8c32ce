/*
 * Base type for song values; its factories take the name and title from the Mixdown's source,
 * default each to "Unknown" when null, and build the immutable SongValue.
 */
package app.playback;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.effects.params.Track3;
import app.effects.params.UniqueId2;

public abstract class SongData implements Track3 {

    public static Track3 create(UniqueId2 uniqueId, Mixdown data, PitchTempo pitchTempo,
                                Timeline timeline, long lastEdited) {
        // data and its source must be non-null, or this throws NullPointerException.
        final MediaItem primarySource = data.getSource();
        final String artist = primarySource.getName() != null ?
                primarySource.getName() :
                "Unknown";
        final String title = primarySource.getTitle() != null ?
                primarySource.getTitle() :
                "Unknown";
        // artist is passed into SongValue's title parameter and title into its artist parameter;
        // SongValue's getters cross back, so getArtist returns the artist chosen here. The
        // timeline is wrapped in a new Timeline before storing.
        return new SongValue(uniqueId, data, pitchTempo, artist, title,
                new Timeline(timeline), lastEdited);
    }

    public static Track3 createNew(Mixdown data, PitchTempo pitchTempo, Timeline timeline,
                                   long lastEdited) {
        // Same as create, but with a fresh UniqueId2.random() identifier.
        return create(UniqueId2.random(), data, pitchTempo, timeline, lastEdited);
    }

    @Override
    public abstract String getArtist();

    @Override
    public abstract PitchTempo getPitchSettings();

    @Override
    public abstract String getTitle();

    @Override
    public abstract UniqueId2 getUniqueId();

    @Override
    public abstract Timeline getTimeline();

    @Override
    public abstract long getLastEdited();

    @Override
    public abstract Mixdown getPrimarySource();
}
