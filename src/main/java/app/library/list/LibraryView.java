/*
 * Declares what the song library list view must support: reading and setting its SortOrder, a
 * loading state, headers, artwork and mixdown details, and adding, replacing, removing, moving and
 * refreshing items. It also covers toggling, selecting and clearing selection, playing an item by
 * id, dismissing the menu, resetting and finishing, and it extends ValueCallback.
 */
package app.library.list;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Track3;
import app.resources.ValueCallback;

import java.util.List;
import java.util.UUID;

/**
 * The view interface for the song library list.
 */
public interface LibraryView extends ValueCallback {
    SortOrder getSortOrder();
    void showDetails(Mixdown mixdown);
    void setLoading(boolean loading);
    void setDisplayOptions(Track3 item);
    void showArtwork(MediaItem item, String primaryHeader, String secondaryHeader);
    void setHeader(String primaryHeader, String secondaryHeader);
    void reset();
    void dismissMenu();
    void setSortOrder(SortOrder sortOrder);
    void removeItem(UUID uuid);
    void refresh();
    void finish();
    void addItems(boolean clear, LabelText... items);
    void replaceItems(UUID uuid, List items);
    void toggleItem(UUID uuid);
    void selectItems(UUID filter, List sortedBy);
    void playItem(UUID uuid);
    void clearSelection();
    void moveItem(int index, int shift);
}
