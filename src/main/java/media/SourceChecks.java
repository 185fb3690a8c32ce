package media;

import android.net.Uri;

import app.effects.params.MediaItem;

import java.io.File;

/** Whether a track's source can no longer be opened. */
public final class SourceChecks {
    private SourceChecks() {
    }

    /** A missing source, or a file source (a file Uri or a path) whose file is gone. */
    public static boolean isMissing(MediaItem source) {
        // A track with no source counts as missing.
        if (source == null) {
            return true;
        }
        if (source instanceof MediaItem.UriMediaItem) {
            String path = ((MediaItem.UriMediaItem) source).getPath();
            Uri uri = path != null ? Uri.parse(path) : null;
            // Only file Uris and bare paths are checked on disk; content and other schemes count
            // as present.
            return uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))
                    && !new File(uri.getPath()).exists();
        }
        return false;
    }
}
