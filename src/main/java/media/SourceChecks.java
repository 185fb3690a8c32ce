package media;

import app.effects.params.MediaItem;

import java.io.File;

/** Whether a track's source can no longer be opened. */
public final class SourceChecks {
    private SourceChecks() {
    }

    /** A missing source, or a file source whose file is gone. */
    public static boolean isMissing(MediaItem source) {
        if (source == null) {
            return true;
        }
        if (source instanceof MediaItem.UriMediaItem) {
            String path = ((MediaItem.UriMediaItem) source).getPath();
            return path != null && !new File(path).exists();
        }
        return false;
    }
}
