package app.resources;

import app.session.TrackInfo;

/**
 * Interface exposing the common playback actions needed by UI components.
 */
public interface PlayerController {
    boolean isPlaying();

    void pause();

    void skipNext();

    void skipPrevious();

    /**
     * Both the target position and the playback speed are passed together.
     */
    void seekTo(long position, float speed);

    void setShuffle(boolean shuffle);

    void setQueueListener(TrackInfo listener);

    void stop();

    void release();
}
