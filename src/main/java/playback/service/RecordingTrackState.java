/*
 * A media source that also exposes its media metadata.
 */
package playback.service;

import android.support.v4.media.MediaMetadataCompat;

import app.playback.MediaSource;

public interface RecordingTrackState extends MediaSource {
   MediaMetadataCompat getMediaMetadata();
}
