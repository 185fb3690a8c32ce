package app.selection;

import app.effects.params.MediaItem;
import app.effects.params.UniqueId;

import java.util.List;

/** What the project track list asks of its host. */
public interface Selector {
    void onTitleClicked();

    void onExpandClicked();

    void openMediaItem(MediaItem.UriMediaItem mediaItem);

    void analyze(UniqueId songId);

    /**
     * A raw list: the type of the picked items is not checked at compile time.
     */
    void onItemsPicked(List items);
}
