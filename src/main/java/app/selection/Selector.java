package app.selection;

import app.effects.params.MediaItem;

import java.util.List;
import java.util.UUID;

/** What the project track list asks of its host. */
public interface Selector {
    void onTitleClicked();

    void onExpandClicked();

    void openMediaItem(MediaItem.UriMediaItem mediaItem);

    void analyze(UUID projectId);

    void onItemsPicked(List items);
}
