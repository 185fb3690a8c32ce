package app.library;

import app.effects.params.MediaItem;
import app.effects.params.MediaItem.UriMediaItem;
import app.effects.params.Result;

import java.util.List;

/**
 * Catalog of media items and track metadata. Implementations decide lookup rules; callers here
 * treat returned items as possibly absent.
 */
public interface TrackCatalog {
        Result createItem(String name, String number, String text);
        UriMediaItem findTrack(String id);
        QueueEntry entryOf(UriMediaItem track);
        UriMediaItem add(Track2 track);
        void update(QueueEntry entry, Track2 track);
        List all();
        MediaItem rename(MediaItem project,
            String name, String content);
        MediaItem lookup(String name, String content);
}
