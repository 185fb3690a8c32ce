package app.resources;

import app.session.TrackInfo;

/**
 * Interface exposing the common playback actions needed by UI components.
 */
public interface PlayerController {
    boolean requestAudioFocus();

    void cancelNotification();

    void abandonAudioFocus();

    void showPlayingNotification();

    /**
     * Both the current position and the playback speed are passed together.
     */
    void updatePosition(long position, float speed);

    void showStoppedNotification(boolean immediately);

    void setTrackInfo(TrackInfo track);

    void deactivateMediaSession();

    void activateMediaSession();
}
