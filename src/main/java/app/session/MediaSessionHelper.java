/*
 * Keeps one MediaSessionCompat and a playing flag. activate creates the session on its first call
 * and publishes a stopped state. setPlaying and setStopped record the flag and push a state built
 * by the StateProvider, and updatePosition uses the flag to republish. Before activate or after
 * release, session calls are skipped by null checks, while the flag is still updated. release
 * makes the next activate build a fresh session.
 */
package app.session;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Owns the service's media session: created on the first activate, its playback state built by the
 * StateProvider as playing or stopped.
 */
public class MediaSessionHelper {

    /** Builds the session's playback states. */
    public interface StateProvider {
        PlaybackStateCompat playingState(Context context, long position, float speed);

        PlaybackStateCompat stoppedState(Context context, long position);
    }

    private final StateProvider states;
    private MediaSessionCompat session;
    private boolean playing;

    public MediaSessionHelper(StateProvider states) {
        this.states = states;
    }

    /** Null until the session has been activated once. */
    public MediaSessionCompat.Token getToken() {
        return session != null ? session.getSessionToken() : null;
    }

    public void activate(Context context, MediaSessionCompat.Callback callback, long position) {
        if (session == null) {
            session = new MediaSessionCompat(context, "PlaybackService");
            // A new session starts as stopped; negative positions are clamped to 0 here, as in
            // every state pushed by this class.
            session.setPlaybackState(states.stoppedState(context, Math.max(position, 0)));
        }
        // The callback and active flag are set on every activate, so a reactivated session takes
        // the newest callback.
        session.setCallback(callback);
        session.setActive(true);
    }

    public void deactivate() {
        if (session != null) {
            session.setActive(false);
        }
    }

    public void setPlaying(Context context, long position, float speed) {
        // The flag is set even without a session, so a later updatePosition keeps reporting
        // playing.
        playing = true;
        if (session != null) {
            session.setPlaybackState(states.playingState(context, Math.max(position, 0), speed));
        }
    }

    public void setStopped(Context context, long position) {
        playing = false;
        if (session != null) {
            session.setPlaybackState(states.stoppedState(context, Math.max(position, 0)));
        }
    }

    /** A new position or speed keeps the session's playing or stopped state. */
    public void updatePosition(Context context, long position, float speed) {
        if (playing) {
            setPlaying(context, position, speed);
        } else {
            setStopped(context, position);
        }
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        if (session != null) {
            session.setMetadata(metadata);
        }
    }

    public void release() {
        if (session != null) {
            session.setActive(false);
            session.release();
            // Cleared so getToken returns null and the next activate creates a new session.
            session = null;
        }
    }
}
