package app.session;

import android.support.v4.media.MediaMetadataCompat;

/**
 * A track whose metadata can be handed to the media session as it is.
 */
public interface MetadataTrackInfo extends TrackInfo {
    /**
     * Handed over unchanged, so the session gets whatever keys the track holds.
     */
    MediaMetadataCompat toMediaMetadata();
}
