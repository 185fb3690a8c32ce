/*
 * Bundles a Track3 with its own ID, a parent ID and an untyped list of sources, forwarding title
 * and artist to the track. The effective range prefers the first source over the track's primary
 * source.
 */
package app.effects.params;

import java.util.List;
import java.util.UUID;

public class TrackEntry  {

    private final UUID trackId;
    private final UUID parentId;
    private final Track3 track;
    private final List sources;

    public TrackEntry(UUID trackId, UUID parentId, Track3 track, List sources) {
        this.trackId = trackId;
        this.parentId = parentId;
        this.track = track;
        this.sources = sources;
    }

    public String getTitle() {
        return track.getTitle();
    }

    public MediaItem getDefaultRange() {
        return track.getPrimarySource().getSource();
    }


    public UUID getTrackId() {
        return trackId;
    }

    public UUID getParentId() {
        return parentId;
    }

    public Track3 getTrack() {
        return track;
    }

    public MediaItem getEffectiveRange() {
        // The first element is cast to Mixdown, so the list must hold Mixdown items; an empty list
        // falls back to getDefaultRange.
        return sources.size() > 0 ? ((Mixdown) sources.get(0)).getSource() : getDefaultRange();
    }

    public String getArtist() {
        return track.getArtist();
    }

    public List getSources() { return sources; }

}
