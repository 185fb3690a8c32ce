/*
 * Pairs a catalog media item with its Track2 data. getSong and getUri read from the item, not from
 * the track.
 */
package app.library;

import app.effects.params.MediaItem.UriMediaItem;
import app.effects.params.UniqueId;

public class QueueEntry {
        private final UriMediaItem item;
        private final Track2 track;

        public QueueEntry(UriMediaItem item, Track2 track) {
            this.item = item;
            this.track = track;
        }

        public UniqueId getSong() {
            return item.getId();
        }

        public Track2 getTrack() {
            return track;
        }

        public String getUri() {
            return item.uri();
        }
    }
