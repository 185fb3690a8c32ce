package media;

import android.net.Uri;

import app.playback.MediaSource;

/** A loaded song that comes from a recording. */
public interface RecordedSong extends MediaSource {
    Uri getRecording();
}
