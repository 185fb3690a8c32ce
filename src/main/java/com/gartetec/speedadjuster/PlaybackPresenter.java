/*
 * Owns a playback thread built on SolleLia and the PlaybackController2 player and QueuePresenter
 * tracker built over it, and turns UI commands into calls on them. Player events come back through
 * PlayerEventListener, which updates the PlayerController's notifications, position and track info
 * and the tracker's playing flag. The thread starts only after audio focus is negotiated, and
 * every stop path ends in the thread's stopPlayback. After release, player and tracker are null,
 * and the command methods check for null and do nothing.
 */
package com.gartetec.speedadjuster;

import app.library.ProjectStore;
import app.library.list.LibraryView;
import app.library.list.QueuePresenter;
import app.playback.MediaSource;
import app.playback.PlayerControls;
import app.playback.RepeatMode;
import app.resources.PlayerActionListener;
import app.resources.PlayerController;
import app.resources.PlayerService;
import app.sollelia.SolleLia;
import util.Countdown;

import com.gartetec.speedadjuster.audio.PlaylistTrack;
import com.gartetec.speedadjuster.audio.UriAudioSource;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.playback.AudioPlayer;
import com.gartetec.speedadjuster.playback.PlaybackController2;
import com.gartetec.speedadjuster.playback.PlaybackHistory;
import com.gartetec.speedadjuster.playback.PlaybackOperation;
import com.gartetec.speedadjuster.playback.SessionFactory;

import android.os.Handler;

import playback.service.AudioTrackOutput;

import java.util.function.Consumer;

public class PlaybackPresenter implements PlayerActionListener {

    /**
     * Handles audio focus, notifications, the media session and displayed progress; callback
     * handles readiness and is destroyed on release.
     */
    private final PlayerController uiCallback;
    private final PlayerService callback;
    private final PlaybackThread thread;
    private PlaybackController2 player;
    /**
     * Set to null by release, like player.
     */
    private QueuePresenter tracker;

    PlaybackPresenter(ProjectStore store, PlayerController controller,
                      PlaybackOperation operation, SessionFactory sessionFactory,
                      EffectFactory effectFactory, PlayerService callback, UndoStore undoStore) {
        this.callback = callback;
        this.uiCallback = controller;
        thread = new PlaybackThread(effectFactory);
        // A finished result cancels the store's export.
        PlaybackController2.ResultListener resultListener = store::cancelExport;
        Countdown countDown = new Countdown();
        PlaybackController2.PlaybackListener playerListener = new PlayerEventListener();
        // The first history entry restores the previous state, every entry is recorded
        Consumer<PlaybackHistory> historyListener = new Consumer<PlaybackHistory>() {
            // Each consumer instance has its own flag, so the undo store loads history only on the
            // first call this presenter receives.
            boolean started = false;

            @Override
            public void accept(PlaybackHistory stateHistory) {
                if (!started) {
                    undoStore.load(stateHistory);
                    started = true;
                }
                undoStore.scheduleSave(stateHistory);
            }
        };
        player = new PlaybackController2(thread, sessionFactory,
                operation, store, callback, resultListener, countDown,
                playerListener, historyListener);
        tracker = new QueuePresenter(store, player, callback);
        // The media session is active from construction until finishPlayback deactivates it.
        controller.activateMediaSession();
    }

    /**
     * The notification is cancelled only when the thread is not running, so one for ongoing
     * playback stays.
     */
    @Override
    public void onAction() {
        if (!thread.isRunning()) {
            uiCallback.cancelNotification();
        }
    }

    @Override
    public void onToggle(boolean action) {
        thread.setShowAllOutputs(action);
    }

    /**
     * Stops without cancelling the notification here, then deactivates the media session opened in
     * the constructor.
     */
    public void finishPlayback() {
        stopAndNotify(false);
        uiCallback.deactivateMediaSession();
    }

    /**
     * Can be called more than once: player and tracker are released only while non-null, but
     * callback.destroy runs on every call.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (tracker != null) {
            tracker.clearSubjects();
            tracker = null;
        }
        callback.destroy();
    }

    public void stopWithUi() {
        stopAndNotify(true);
    }

    public PlayerControls getPlayer() {
        return player;
    }

    public LibraryView getPlaybackTracker() {
        return tracker;
    }

    public void rewind() {
        if (player != null) {
            player.replaySource();
        }
    }

    public void stopPlayer() {
        thread.stopPlayback();
    }

    public void seekTo(long milliSeconds) {
        if (player != null) {
            player.seekTo(milliSeconds);
        }
    }

    public void onLoopChanged(boolean looping) {
        // Do nothing.
    }

    public void setEffectListener(PitchTempoEffect.PitchTempoMode pitchTempoMode) {
        thread.setMode(pitchTempoMode);
    }

    public void nextMarker() {
        if (player != null) {
            player.nextMarker();
        }
    }

    public void nextTrack() {
        if (tracker != null) {
            tracker.clearState();
        }

    }

    public void previousMarker() {
        if (player != null) {
            player.previousMarker();
        }
    }

    public void previousTrack() {
        if (tracker != null) {
            tracker.stop();
        }
    }

    /**
     * Starts the thread, whose start may decline to run.
     */
    public void start() {
        thread.start();
    }

    /**
     * With notify false the notification is left for the player listener to update.
     */
    public void stopAndNotify(boolean notify) {
        thread.stopPlayback();
        if (notify) {
            uiCallback.cancelNotification();
        }
    }

    /**
     * When not running, start may still decline if audio focus is refused, leaving the thread
     * stopped.
     */
    public void togglePlayback() {
        if (thread.isRunning()) {
            stopAndNotify(false);
        } else {
            start();
        }
    }

    private class PlaybackThread extends SolleLia {

        public PlaybackThread(EffectFactory effectFactory) {
            // Work is posted through a Handler bound to the looper of the thread that builds the
            // presenter.
            super("main", effectFactory, new Handler()::post);
        }

        /**
         * When the callback is ready (audio focus ignored), held focus is abandoned and readiness is
         * read again; whenever it is not ready, playback continues only if audio focus is granted.
         */
        private boolean shouldContinue() {
            if (callback.isReady()) {
                uiCallback.abandonAudioFocus();
                return callback.isReady() || uiCallback.requestAudioFocus();
            } else {
                return uiCallback.requestAudioFocus();
            }
        }

        @Override
        protected Encoder createEncoder(int sampleRate, ErrorReporter reporter) throws AudioPlayer.PlaybackFailedToInitialiseException {
            return new AudioTrackOutput(sampleRate, 2);
        }

        /**
         * super.start runs only when shouldContinue grants it; otherwise the call has no effect.
         */
        @Override
        public void start() {
            if (shouldContinue()) {
                super.start();
            }
        }

        /**
         * Any stop() call, including one from SolleLia, is routed through stopAndNotify(true),
         * which cancels the notification.
         */
        @Override
        public void stop() {
            stopAndNotify(true);
        }

        /**
         * Calls super.stop directly, because calling the overridden stop from here would re-enter
         * stopAndNotify and recurse without end.
         */
        void stopPlayback() {
            super.stop();
        }
    }

    private class PlayerEventListener implements PlaybackController2.PlaybackListener {

        @Override
        public void onProgress(double position, double speed) {
            // The position is rounded to the nearest whole value, for example 1234.6 becomes 1235,
            // and the speed is narrowed to float.
            uiCallback.updatePosition(Math.round(position), (float) speed);
        }

        @Override
        public void onRepeatModeChanged(RepeatMode mode) {
            // The stopped notification is shown at once for every mode except playAll.
            boolean immediately = mode != RepeatMode.playAll;
            uiCallback.showStoppedNotification(immediately);
            // tracker is null after release, so events arriving afterwards only update the
            // notification.
            if (tracker != null) {
                tracker.setPlaying(false);
                tracker.onPlayMode(mode);
            }
        }

        @Override
        public void onSourceLoaded(MediaSource source) {
            // Each source type keeps its metadata differently; an unknown type passes null, which
            // setTrackInfo ignores.
            if (source instanceof UriAudioSource) {
                uiCallback.setTrackInfo(((UriAudioSource) source).getMetadata());
            } else if (source instanceof PlaylistTrack) {
                uiCallback.setTrackInfo(((PlaylistTrack) source).getMediaSource());
            } else {
                uiCallback.setTrackInfo(null);
            }
        }

        @Override
        public void onPlaybackEnded() {
            // Unlike a repeat mode change, the end of playback always shows the stopped
            // notification at once.
            uiCallback.showStoppedNotification(true);
            if (tracker != null) {
                tracker.setPlaying(false);
            }
        }

        @Override
        public void onPlaybackStarted() {
            uiCallback.showPlayingNotification();
            if (tracker != null) {
                tracker.setPlaying(true);
            }
        }
    }
}
