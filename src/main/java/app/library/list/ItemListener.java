/*
 * Declares callbacks for an item list: its songs, a media filter, an export request with a saved
 * flag, enabled and visible flags, a boolean callback, item clicks with a mixdown, and selection
 * by id.
 */
package app.library.list;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;

import java.util.List;
import java.util.UUID;

public interface ItemListener {

    void setSongs(List<TrackEntry> songs);
    void setFilter(MediaItem.UriMediaItem item);
    void setState(ProjectStore.ExportRequest item, boolean saved);
    void setEnabled(boolean enabled);
    void setCallback(BooleanConsumer callback);
    void setVisible(boolean visible);
    void onItemClick(TrackEntry entry, Mixdown dialog);
    void selectItem(UUID selectedId);

}
