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
     * The order of the playback source.
     */
    SortOrder getSource();

    void setSpeed(float speed);

    /**
     * Replaces the whole queue of track ids.
     */
    void setQueue(List trackIds);

    void setCurrentId(UUID uuid);

    List getQueue();

    void setSource(SortOrder sortOrder);

    UUID getCurrentId();

    void setListener(RepeatMode listener);

    void setName(String name);

    /**
     * The id that will play after the current one.
     */
    UUID getNextId();

    RepeatMode getListener();

    void setRepeat(boolean repeat);

    void setCountInEnabled(boolean enabled);

    double getVolume();

    boolean isPaused();

    boolean isCountInEnabled();

    void setTrackId(UUID newId);

    String getTitle();

    boolean isShuffled();

    boolean isReady();

    void setMuted(boolean mute);
}
