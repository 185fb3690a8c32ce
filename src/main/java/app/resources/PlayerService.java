package app.resources;

import app.playback.RepeatMode;
import app.library.list.SortOrder;

import java.util.List;
import java.util.UUID;

/**
 * Abstraction of the playback state and queue.
 */
public interface PlayerService {
    void destroy();

    /**
     * The order of the queue.
     */
    SortOrder getSortOrder();

    void setPosition(float position);

    /**
     * Replaces the whole queue of track ids.
     */
    void setQueue(List trackIds);

    void setCurrentId(UUID uuid);

    List getQueue();

    void setSortOrder(SortOrder sortOrder);

    UUID getCurrentId();

    void setRepeatMode(RepeatMode repeatMode);

    void setName(String name);

    /**
     * The track id of the queue entry played last.
     */
    UUID getLastTrackId();

    RepeatMode getRepeatMode();

    void setShuffled(boolean shuffled);

    void setCountInEnabled(boolean enabled);

    double getPosition();

    boolean isPaused();

    boolean isCountInEnabled();

    void setLastTrackId(UUID newId);

    String getTitle();

    boolean isShuffled();

    boolean isReady();

    void setMuted(boolean mute);
}
