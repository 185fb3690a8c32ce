/*
 * Thin wrapper over a TrackCatalog. It lists all entries, maps a media item to its queue entry,
 * and writes updated Track2 data back through the catalog.
 */
package app.library;

import app.effects.params.MediaItem.UriMediaItem;

import java.util.List;

public class CatalogAccess {
        private final TrackCatalog catalog;

        public CatalogAccess(TrackCatalog catalog) {
            this.catalog = catalog;
        }

        public List getAll() {
            return catalog.all();
        }

        public QueueEntry entryOf(UriMediaItem track) {
            return catalog.entryOf(track);
        }

        public void save(final QueueEntry entry, final Track2 updated) {
            catalog.update(entry, updated);
        }

        /**
         * The item is looked up by updated.uri only after the update runs, so the returned item
         * reflects what the catalog holds with the new data.
         */
        public UriMediaItem saveAndFind(final QueueEntry entry, final Track2 updated) {
            catalog.update(entry, updated);
            return catalog.findTrack(updated.uri);
        }
    }
