/*
 * Loads a Mixdown into an AudioPlayer and exposes playback and editing controls (trim, fades,
 * markers, loops, per-track mix, effects, zoom) to an optional UI listener. A load runs
 * startPlayback, then resetPlayback, then requestLoad, which asks trackLoader for a MediaSource
 * and hands it to attachSource. attachSource feeds the player and opens a waveform session, whose
 * result reaches updateDisplay on the scheduler thread. Edits change currentSource or the marker
 * controls and then call scheduleProgress, which debounces a snapshot to resultCallback and the
 * undo history. The PlayerListener is read from the base-class field at each use and may be null;
 * onAttach replays the current state to a newly attached one.
 */
package com.gartetec.speedadjuster.playback;

import app.effects.params.FadeFilter;
import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.effects.params.Track3;
import app.effects.params.UndoData;
import app.effects.params.WaveformResult;

import app.library.ProjectStore;
import app.library.list.QueueCallbacks;

import app.playback.MediaSource;
import app.playback.PlayerControls;
import app.playback.PlayerListener;
import app.playback.PlaybackEventAdapter;
import app.playback.RepeatMode;
import app.playback.ScrollState;
import app.playback.SongData;
import app.playback.SongEventAdapter;

import app.resources.PlayerService;

import app.tasks.TaskScheduler;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import playback.service.ErrorCode;

import app.effects.EffectType;

public class PlaybackController2 extends PlaybackBase implements PlayerControls, QueueCallbacks {
    /**
     * Holds the marker, loop and trim bounds; pushSettings and attachSource copy its getStart and
     * getEnd onto the player.
     */
    private final PlaybackController controls;
    private final PlayerService playerService;
    /**
     * Turns marker labels into exported media items for setMarkers.
     */
    private final ProjectStore effectsLoader;
    /**
     * Opens the MediaSource for a Mixdown asynchronously, and is called only from requestLoad.
     */
    private final PlaybackOperation trackLoader;
    private final AudioPlayer player;
    /**
     * Creates the waveform session for the current source; only the latest handle is kept, in
     * pendingRequest, and it is released before a new one is made.
     */
    private final SessionFactory requestManager;

    private final PlayerEventListener playerListener;
    private final ResultListener resultCallback;
    /**
     * Undo/redo history; the progress ticker pushes a saved timeline state after each snapshot,
     * and resetPlayback clears it.
     */
    private final PlaybackHistory bufferState;
    private final PlaybackListener playbackListener;
    /**
     * Scroll and zoom model for the waveform; its playhead is updated from progress only while a
     * listener is attached.
     */
    private final ScrollState speedState = new ScrollState();
    private final Countdown countdown;
    private final ProgressTicker progressTicker;

    /**
     * Read from playerService at construction and written back by cycleRepeatMode; repeatOne is
     * mapped to player looping.
     */
    private RepeatMode repeatMode;
    /**
     * Null when nothing is loaded; most edit methods return early in that case.
     */
    private Mixdown currentSource;
    /**
     * Waveform result of the current session, null until the session finishes; onAttach treats
     * non-null as a fully loaded track.
     */
    private WaveformResult currentState;
    private MediaSource currentReader;
    /**
     * Idle at construction, null after resetPlayback, and set to a failure reason when a load or
     * session fails; onAttach uses it to choose between reporting an error and reporting a load in
     * progress.
     */
    private ErrorCode lastResult;
    private SessionFactory.SessionHandle pendingRequest;
    private Exception lastError;
    /**
     * Incremented by each requestLoad so that callbacks of earlier requests can tell they were
     * superseded.
     */
    private final AtomicLong requestCounter = new AtomicLong(0);

    /**
     * Markers passed to setMarkers while no source was loaded; attachSource applies them once a
     * source is in place, and clearPlayback discards them.
     */
    private LabelText[] pendingEffects;
    // The player's last effects, handed to each newly attached listener.
    private PitchTempoEffect currentEffect;
    private List<BaseEffect> currentEffects;

    /**
     * Five-second count-in before playback, made cancellable by giving each run an id that every
     * posted task checks before acting.
     */
    private class Countdown {
        /**
         * Ids start at 1 so that 0 can mean idle in activeId.
         */
        private int nextId = 1;
        private int activeId = 0;
        private final TaskScheduler scheduler;

        private Countdown(TaskScheduler scheduler) {
            this.scheduler = scheduler;
        }

        /**
         * Setting activeId to 0 makes every task already posted for the current run find a
         * mismatch and do nothing, and the listener sees the countdown cleared.
         */
        public synchronized void reset() {
            activeId = 0;

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onCountdownChanged(null);
            }
        }

        public boolean isRunning() {
            return activeId != 0;
        }

        /**
         * A second start while a run is active is ignored, so presses cannot stack several
         * countdowns.
         */
        public synchronized void start() {
            if (activeId != 0) {
                return;
            }

            // Example: the first start takes id 1, a reset sets activeId to 0, and the next start
            // takes id 2, so any task still pending from run 1 compares 1 against 2 and returns.
            final int startId = nextId;
            activeId = startId;
            nextId += 1;

            for (int i = 0; i < 5; i++) {
                // Ticks are posted at 0, 1000, 2000, 3000 and 4000 ms and announce 5000, 4000,
                // 3000, 2000 and 1000 ms remaining.
                final int remaining = (5 - i) * 1000;
                scheduler.postDelayed(() -> {
                    if (activeId != startId) {
                        return;
                    }

                    PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
                    if (listener != null) {
                        listener.onCountdownChanged(remaining);
                    }
                }, i * 1000);
            }

            // The final task at 5000 ms clears the display, starts the player and then marks the
            // countdown idle so a later start can run.
            scheduler.postDelayed(() -> {
                if (activeId != startId) {
                    return;
                }

                PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
                if (listener != null) {
                    listener.onCountdownChanged(null);
                }

                startPlayer();
                activeId = 0;
            }, 5000L);
        }
    }

    /**
     * Reloads the current source through selectSong, which keeps the player's position, settings
     * and markers.
     */
    public void replaySource() {
        if (currentSource != null) {
            selectSong(currentSource);
        }
    }

    /**
     * Stops the countdown, pauses the player, releases the waveform session and closes the reader;
     * currentSource is kept, so replaySource can load it again.
     */
    public void release() {
        countdown.reset();

        if (player != null) {
            player.pause();
        }

        if (pendingRequest != null) {
            requestManager.releaseSession(pendingRequest);
            pendingRequest = null;
        }

        if (currentReader != null) {
            currentReader.close();
            currentReader = null;
        }
    }

    /**
     * Player callbacks are forwarded both to playbackListener, which is always present, and to the
     * optional PlayerListener. Several of them also cancel the countdown, because the player
     * changed state on its own.
     */
    private class PlayerEventListener implements AudioPlayer.PlaybackListener {
        @Override
        public void onProgress(double position, double tempo) {
            // playbackListener receives every tick and the service stores the position even when
            // no UI listener is attached.
            playbackListener.onProgress(position, tempo);
            playerService.setPosition((float) position);

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                // Because the playhead is only updated here, seekBy and zoom use the last position
                // seen while a listener was attached.
                speedState.setPlayhead(position);
                listener.onPositionChanged(position);
            }
        }

        @Override
        public void onTrackChanged(PitchTempoEffect speed, List<BaseEffect> effects) {
            // Stored so that onAttach can replay them to a listener attached later.
            currentEffect = speed;
            currentEffects = effects;
            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onEffectsChanged(speed, effects);
            }

            // A change of speed or effects schedules a snapshot like any other edit.
            scheduleProgress();
        }

        @Override
        public void onSourceLoaded(MediaSource source) {
            playbackListener.onSourceLoaded(source);
            scheduleProgress();
        }


        @Override
        public void onPlaybackStopped() {
            playbackListener.onPlaybackEnded();
            countdown.reset();

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
        }

        @Override
        public void onEffectChanged(BaseEffect effect) {
            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onEffect(effect);
            }

            scheduleProgress();
        }

        @Override
        public void onPlaybackStarted() {
            playbackListener.onPlaybackStarted();
            countdown.reset();

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onPlayingChanged(true);
            }
        }

        @Override
        public void onError(ErrorCode error, Exception exception) {
            countdown.reset();

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onPlayingChanged(false);

                // A cancel is reported as a completion rather than an error. In playAll mode the
                // error is handed to playbackListener so the queue can move on, and the user is not shown
                // it.
                if (error instanceof ErrorCode.Cancelled) {
                    listener.onCompleted();
                } else if (repeatMode == RepeatMode.playAll) {
                    playbackListener.onRepeatModeChanged(repeatMode);
                } else {
                    listener.onPlaybackError(error, exception);
                }
            } else if (repeatMode == RepeatMode.playAll && !(error instanceof ErrorCode.Cancelled)) {
                // With no listener attached the queue still moves on.
                playbackListener.onRepeatModeChanged(repeatMode);
            }
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onBufferingChanged(isPlaying);
            }
        }

        @Override
        public void onCompleted() {
            playbackListener.onRepeatModeChanged(repeatMode);
            countdown.reset();

            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
        }
    }

    public PlaybackController2(AudioPlayer player, SessionFactory requestManager, PlaybackOperation trackLoader, ProjectStore effectsLoader, PlayerService playerService, ResultListener callback, TaskScheduler scheduler, PlaybackListener listener, Consumer<PlaybackHistory> consumer) {
        this.playerService = playerService;
        this.player = player;
        this.effectsLoader = effectsLoader;
        this.playbackListener = listener;

        // Start 0 and end Double.MAX_VALUE leave the whole track playable until attachSource
        // applies the timeline's bounds.
        player.setStart(0.0);
        player.setEnd(Double.MAX_VALUE);

        controls = new PlaybackController();
        this.trackLoader = trackLoader;
        this.resultCallback = callback;
        repeatMode = playerService.getRepeatMode();
        bufferState = new PlaybackHistory(new PlaybackEventAdapter(this, consumer), new SongEventAdapter(this));

        progressTicker = new ProgressTicker(scheduler);
        countdown = new Countdown(scheduler);
        playerListener = new PlayerEventListener();
        player.removeListener(playerListener);
        this.requestManager = requestManager;

        // With Idle here, a listener attached before any load receives onLoadError with Idle
        // rather than onLoadStarted.
        lastResult = new ErrorCode.Idle();
        lastError = null;
    }

    /**
     * Hands the history to the consumer and then republishes undo and redo availability to the
     * listener.
     */
    public static void publishHistory(PlaybackController2 controller, Consumer<PlaybackHistory> consumer, PlaybackHistory history) {
        consumer.accept(history);
        controller.publishUndoState();
    }

    /**
     * Applies an undo event's saved state to the marker timeline.
     */
    public static void dispatchEvent(PlaybackController2 controller, UndoData event) {
        controller.forwardEvent(event);
    }

    /**
     * Writes the event's state into the timeline object returned by controls.getPlayer().
     */
    private void forwardEvent(UndoData event) {
        controls.getPlayer().applyState(event);
    }

    /**
     * Builds a Track3 from the current source, the player's settings, the timeline and the current
     * time; a null result means there is nothing to report or save.
     */
    private Track3 createSnapshot() {
        if (currentSource == null) {
            return null;
        }

        return SongData.createNew(
                currentSource,
                player.getSettings(),
                controls.getPlayer(),
                System.currentTimeMillis()
        );
    }

    /**
     * Duration falls back to 1 when state is null; the scroll range is then built from the
     * duration and the controls' lower and upper bounds.
     */
    private void updateDisplay(WaveformResult state, Mixdown source) {
        this.currentState = state;

        double max = state != null ? state.getDuration() : 1;
        controls.setDuration(max);
        speedState.setRange(max, controls.getLowerBound(), controls.getUpperBound());

        // Re-applies the controls' start and end to the player and republishes the markers after
        // the new duration is set.
        pushSettings();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onTrackConfigChanged(state, source);
            listener.onScrollModelChanged(speedState);
        }
    }

    /**
     * Releasing the previous session first keeps at most one waveform session open.
     */
    private synchronized void reloadRequest() {
        final Mixdown item = this.currentSource;

        if (pendingRequest != null) {
            requestManager.releaseSession(pendingRequest);
            pendingRequest = null;
        }

        this.pendingRequest = requestManager.createSession(item, new SessionFactory.SessionListener() {
            @Override
            public void onError(ErrorCode reason, Exception exception) {
                lastResult = reason;
                lastError = exception;

                // A session failure drops the loaded source entirely and reports
                // lastResult/lastError to the listener, on the scheduler's (main) thread.
                progressTicker.scheduler.post(() -> clearPlayback());
            }

            @Override
            public void onFinished(WaveformResult result, boolean isEmpty) {
                // Uses currentSource at completion time rather than the captured item, so a source
                // swapped in meanwhile is the one displayed. Sessions report on a background thread.
                progressTicker.scheduler.post(() -> updateDisplay(result, currentSource));
            }
        });
    }

    private synchronized void attachSource(final Mixdown item, MediaSource reader, double progress, PitchTempo speed, Timeline effects) {
        // Order matters: the source and timeline go to the player, the controls take the timeline,
        // and only then are start and end copied over, so the seek lands within the new bounds.
        player.loadSource(reader, speed, effects, new FadeFilter(effects));
        player.setLooping(repeatMode == RepeatMode.repeatOne);

        controls.attach(effects);

        player.setStart(controls.getStart());
        player.setEnd(controls.getEnd());
        player.seekTo(progress);

        // The old reader is closed only when it differs, so re-attaching the same reader does not
        // close the one now in use.
        if (currentReader != null && currentReader != reader) {
            currentReader.close();
        }

        this.currentReader = reader;
        this.currentSource = item;

        reloadRequest();

        // Markers queued before a source existed are applied now; setMarkers clears pendingEffects
        // before it stores or exports anything.
        LabelText[] markers = pendingEffects;

        if (markers != null) {
            setMarkers(markers);
        }

        // Cancels any pending tick and sends a snapshot of the newly attached source at once.
        progressTicker.refreshNow();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onSongReady(reader, item.getSource());
            listener.onScrollModelChanged(speedState);
            listener.onMarkersChanged(controls.getPlayer());
        }
    }

    private void scheduleProgress() {
        progressTicker.scheduleTicks();
    }

    /**
     * Unloads the player by passing nulls and reports lastResult and lastError, so callers set
     * those before calling it.
     */
    private synchronized void clearPlayback() {
        if (currentReader != null) {
            currentReader.close();
        }

        currentReader = null;
        currentSource = null;
        pendingEffects = null;

        // Passing nulls to loadSource leaves the player with no source.
        player.loadSource(null, null, null, null);

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onSongReady(null, null);
            listener.onLoadError(lastResult, lastError);
        }
    }

    private void startPlayer() {
        player.start();
    }

    /**
     * Tells the listener whether the history can currently go back or forward.
     */
    private void publishUndoState() {
        PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
        if (listener != null) {
            listener.onUndoStateChanged(bufferState.hasPrevious(), bufferState.hasNext());
        }
    }

    /**
     * Parameters are copied into finals for the callbacks; the load runs on the trackLoader, and
     * results come back through the callback below.
     */
    private synchronized void requestLoad(Mixdown item, double progress, PitchTempo pitch, Timeline timeline, boolean isPlaying) {
        final Mixdown mixdown = item;
        final double pos = progress;
        final boolean autoPlay = isPlaying;
        final PitchTempo speed = pitch;
        final Timeline effects = timeline;
        // Example: two loads issued in turn get ids 1 and 2; if load 1 finishes afterwards, the
        // counter reads 2, so its result is dropped.
        final long requestId = requestCounter.incrementAndGet();

        trackLoader.execute(item, new PlaybackOperation.OperationCallback() {
            @Override
            public void onSuccess(MediaSource reader) {
                synchronized (this) {
                    // Results of superseded load requests are ignored.
                    if (requestCounter.get() != requestId) {
                        return;
                    }

                    attachSource(mixdown, reader, pos, speed, effects);

                    if (autoPlay) {
                        startPlayer();
                    }
                }
            }

            @Override
            public void onError(ErrorCode reason, Exception exception) {
                synchronized (this) {
                    if (requestCounter.get() != requestId) {
                        return;
                    }

                    // reportError stops the player, resets state and reports through clearPlayback
                    // before the reason is stored again here.
                    reportError(reason, exception);
                    lastResult = reason;
                    lastError = exception;

                    // In playAll mode a failed auto-play load lets playbackListener advance the queue
                    // instead of stopping.
                    if (repeatMode == RepeatMode.playAll && autoPlay) {
                        PlaybackController2.this.playbackListener.onRepeatModeChanged(repeatMode);
                    }

                    // resultCallback still receives a snapshot of the failed item with the
                    // requested pitch and timeline.
                    PlaybackController2.this.resultCallback.onInfo(SongData.createNew(mixdown, speed, effects, System.currentTimeMillis()));
                }
            }
        });
    }

    /**
     * Listener that is always present; onRepeatModeChanged is the signal used after a completion
     * and after playAll failures.
     */
    public interface PlaybackListener {
        void onProgress(double progress, double tempo);

        void onRepeatModeChanged(RepeatMode playlistRepeatMode);

        void onSourceLoaded(MediaSource reader);

        void onPlaybackEnded();

        void onPlaybackStarted();
    }

    /**
     * Debounces snapshots: each scheduleTicks cancels the pending tick, so edits at 0, 100 and 200
     * ms produce a single snapshot at 450 ms.
     */
    private class ProgressTicker {
        private final TaskScheduler scheduler;
        private final Runnable ticker = new Runnable() {
            @Override
            public void run() {
                Track3 item = createSnapshot();
                if (item != null) {
                    resultCallback.onInfo(item);
                    // Every snapshot also pushes the timeline state onto the history, so one undo
                    // step covers one debounced batch of edits.
                    bufferState.push(controls.getPlayer().saveState());
                }
            }
        };

        private ProgressTicker(TaskScheduler scheduler) {
            this.scheduler = scheduler;
        }

        void refreshNow() {
            scheduler.cancel(ticker);
            ticker.run();
        }

        public void scheduleTicks() {
            scheduler.cancel(ticker);
            scheduler.postDelayed(ticker, 250L);
        }
    }

    /**
     * A null lastResult means no failure since the last reset, so a final snapshot of the outgoing
     * source is sent before state is cleared.
     */
    private synchronized void resetPlayback() {
        if (lastResult == null) {
            progressTicker.refreshNow();
        }

        countdown.reset();

        if (pendingRequest != null) {
            requestManager.releaseSession(pendingRequest);
            pendingRequest = null;
        }

        // The history is cleared so that undo never steps into the previous song's markers.
        bufferState.clear();
        currentState = null;
        currentSource = null;
        // Nulling lastResult marks a load in progress without error, which onAttach reports as
        // onLoadStarted while currentState is null.
        lastResult = null;
        lastError = null;
    }

    /**
     * Copies the controls' bounds onto the player and republishes the markers; most marker and
     * loop edits call it.
     */
    private void pushSettings() {
        player.setStart(controls.getStart());
        player.setEnd(controls.getEnd());

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onMarkersChanged(controls.getPlayer());
        }
    }

    @Override
    public void setEditMarkersEnabled(boolean enabled) {
        // Switches the controls' marker updates on or off, then re-applies bounds and schedules a
        // snapshot.
        controls.setUpdatesEnabled(enabled);
        pushSettings();
        scheduleProgress();
    }

    /**
     * Sets the controls' lower bound and copies controls.getEnd() to the player; updateDisplay
     * then re-applies both start and end and refreshes the scroll range.
     */
    @Override
    public void setTrimStart(double seconds) {
        if (currentSource == null) {
            return;
        }

        controls.setLowerBound(seconds);

        player.setEnd(controls.getEnd());
        scheduleProgress();

        updateDisplay(currentState, currentSource);
    }

    @Override
    public void toggleMute(int trackIndex) {
        // Mute, solo, gain and mixer reset notify the track config only and do not recompute
        // duration or scroll range.
        if (currentSource == null) {
            return;
        }

        currentSource.toggleMuted(trackIndex);

        scheduleProgress();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onTrackConfigChanged(currentState, currentSource);
        }
    }

    @Override
    public void toggleCountIn() {
        // The flag lives in playerService; the value sent to the listener is read back from it.
        playerService.setCountInEnabled(!playerService.isCountInEnabled());

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onCountInChanged(playerService.isCountInEnabled());
        }
    }

    @Override
    public void seekToMarker(TimelineItem marker) {
        // Seeks to the marker's value directly, without going through the controls.
        player.seekTo(marker.getValue());
    }

    @Override
    public void selectSong(Mixdown song) {
        // Reloads with the current position, player settings and timeline; the null isPlaying lets
        // startPlayback keep the player's current playing state.
        startPlayback(song, player.getPosition(), player.getSettings(), controls.getPlayer(), null);
    }

    @Override
    public boolean updateMarker(TimelineItem marker, String name, double position) {
        // Bounds and snapshot are only refreshed when the controls accept the update.
        boolean ok = controls.updateSegment(marker, name, position);
        if (ok) {
            pushSettings();
            scheduleProgress();
        }

        return ok;
    }

    @Override
    public void clearMarkers() {
        controls.clearQueue();
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void toggleLoop() {
        // Flips loop mode based on the timeline's current enabled flag.
        setLoopEnabled(!controls.getPlayer().isEnabled());
    }

    @Override
    public synchronized void reportError(ErrorCode reason, Exception error) {
        player.stop();
        resetPlayback();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onPlayingChanged(false);
        }

        lastResult = reason;
        lastError = error;
        clearPlayback();
    }

    @Override
    public void seekTo(double position) {
        player.seekTo(position);
    }

    @Override
    public void moveMarker(TimelineItem marker, double position) {
        controls.moveSegment(marker, position);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void undo() {
        // The history moves back and pushSettings then copies the resulting bounds onto the
        // player.
        bufferState.goBack();
        pushSettings();
    }

    /**
     * Per-track offsets apply only to derived sources; others are left unchanged.
     */
    @Override
    public void setTrackOffset(int trackIndex, double offset) {
        Mixdown source = currentSource;
        if (source == null || !source.isDerived()) {
            return;
        }

        source.setOffset(trackIndex, offset);
        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void seekBy(double offset) {
        // Relative to the scroll model's playhead, which tracks the player only while a listener
        // is attached.
        seekTo(speedState.getPlayhead() + offset);
    }

    @Override
    public void openSaveSettings() {
        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            Track3 snapshot = createSnapshot();
            if (snapshot != null) {
                listener.onSaveSettingsRequested(snapshot);
            }
        }
    }

    @Override
    public void cycleRepeatMode() {
        // The mode advances in declaration order and wraps: if there were three values, ordinal 2
        // would become (2 + 1) % 3 = 0.
        int next = (repeatMode.ordinal() + 1) % RepeatMode.values().length;
        repeatMode = RepeatMode.values()[next];
        playerService.setRepeatMode(repeatMode);

        // Only repeatOne loops inside the player; the other modes are handled through
        // playbackListener on completion.
        player.setLooping(repeatMode == RepeatMode.repeatOne);

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onRepeatModeChanged(repeatMode, true);
        }
    }

    @Override
    public synchronized void startPlayback(
            Mixdown item,
            Double progress,
            PitchTempo pitch,
            Timeline effects,
            Boolean isPlaying) {
        // A null isPlaying keeps the player's current playing state.
        boolean autoStart = isPlaying != null ? isPlaying : player.isPlaying();

        // Zoom is reset to 60000 only when the source id differs, so reloading the same song keeps
        // the user's zoom.
        if (currentSource == null || !item.getSource().getId().equals(currentSource.getSource().getId())) {
            speedState.setZoom(60000.0);
        }

        // Reset runs before the load, clearing the old session, history and source and bumping
        // nothing until requestLoad issues a new id.
        resetPlayback();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onLoadStarted();
        }

        // A null progress keeps the player's current position.
        double position = progress != null ? progress : player.getPosition();
        requestLoad(item, position, pitch, effects, autoStart);
    }

    @Override
    public void redo() {
        // The history moves forward and pushSettings then copies the resulting bounds onto the
        // player.
        bufferState.goForward();
        pushSettings();
    }

    @Override
    public void setMarkers(final LabelText... filters) {
        pendingEffects = null;
        final Mixdown item = currentSource;

        if (item == null) {
            pendingEffects = filters;
            return;
        }
        if (!item.isDerived()) {
            return;
        }

        effectsLoader.queueExports(filters, result -> {
            // Each successful export is added as a new track at the controls' lower bound, and
            // addTrack's result is chained into the next iteration.
            Mixdown updated = item;

            for (Result next : (List<Result>) result) {
                MediaItem.UriMediaItem sourceItem = (MediaItem.UriMediaItem) next.getValue();
                if (!next.isSuccess() || sourceItem == null) {
                    PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
                    if (listener != null) {
                        listener.onLoadError(
                                next.getError(),
                                next.getException()
                        );

                        // The first failure with a listener attached ends the callback, so nothing
                        // is reloaded.
                        return;
                    }

                    // Without an attached listener the failed export is skipped.
                    continue;
                }

                updated = updated.addTrack(sourceItem, controls.getLowerBound());
            }

            // The extended mix is reloaded with the current position, settings, timeline and
            // playing state.
            requestLoad(
                    updated,
                    player.getPosition(),
                    player.getSettings(),
                    controls.getPlayer(),
                    player.isPlaying()
            );
        });
    }

    @Override
    public void requestSnapshot() {
        // Sends a snapshot with the open reader only when both a listener and a reader exist.
        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null && currentReader != null) {
            Track3 snapshot = createSnapshot();
            if (snapshot != null) {
                listener.onSongLoaded(snapshot, currentReader);
            }
        }
    }

    /**
     * Uses requestLoad rather than startPlayback, so the history and zoom survive the reload of
     * the changed track list.
     */
    @Override
    public void duplicateTrack(int trackIndex) {
        Mixdown source = currentSource;
        if (source == null || !source.isDerived()) {
            return;
        }

        requestLoad(
                source.duplicateTrack(trackIndex),
                player.getPosition(),
                player.getSettings(),
                controls.getPlayer(),
                player.isPlaying()
        );
    }

    /**
     * Sets the controls' upper bound and copies controls.getStart() to the player; updateDisplay
     * then re-applies both bounds and refreshes the scroll range.
     */
    @Override
    public void setTrimEnd(double seconds) {
        if (currentSource == null) {
            return;
        }

        controls.setUpperBound(seconds);

        player.setStart(controls.getStart());
        scheduleProgress();

        updateDisplay(currentState, currentSource);
    }

    @Override
    public void setFadeIn(double seconds) {
        Mixdown source = currentSource;
        if (source == null) {
            return;
        }

        // The fade-in is stored as the timeline's start time.
        controls.getPlayer().setStartTime(seconds);

        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void addEffect(EffectType effectType) {
        // One random UUID serves both as the effect's id in the player and as the id of the
        // timeline selection created for it.
        UUID id = UUID.randomUUID();
        player.attachEffect(id, effectType, controls.getPlayer().addSelection(id));
    }

    @Override
    public void setTrackTrimEnd(int trackIndex, double trimEnd) {
        Mixdown source = currentSource;
        // Per-track trims and fades apply only when the source is a SavedMediaItem.
        if (source == null || !(source.getSource() instanceof MediaItem.SavedMediaItem)) {
            return;
        }

        source.setTrimEnd(trackIndex, trimEnd);
        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void removeEffects(List effects) {
        player.removeEffects(effects);
    }

    /**
     * Acts as a play/stop toggle. A running countdown is cancelled, a playing player is stopped,
     * and otherwise playback starts either after the countdown or immediately, depending on
     * isCountInEnabled.
     */
    @Override
    public void togglePlay() {
        if (countdown.isRunning()) {
            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                // The listener was told playing when the count-in began, so cancelling it reports
                // not playing.
                listener.onPlayingChanged(false);
            }

            countdown.reset();
        } else if (player.isPlaying()) {
            player.stop();
        } else if (playerService.isCountInEnabled()) {
            PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
            if (listener != null) {
                // Playing is reported as soon as the count-in begins, five seconds before the
                // player actually starts.
                listener.onPlayingChanged(true);
            }

            countdown.start();
        } else {
            startPlayer();
        }
    }

    @Override
    public void previousMarker() {
        // Keeps stepping through offsets while isInCutRange holds, then sets the last value tried.
        if (controls.isActive()) {
            double value = controls.getOffsetAt(player.getPosition());
            while (player.isInCutRange(value)) {
                value = controls.getOffsetAt(value);
            }

            player.seekTo(value);
        } else {
            // Without active markers, jumps back to the very start.
            player.seekTo(0.0d);
        }
    }

    @Override
    public void scrubBy(double offset) {
        player.scrub(offset);
    }

    @Override
    public void toggleReverse() {
        player.toggleReverse();
        scheduleProgress();
    }

    @Override
    public void zoom(float scale) {
        // Zooms around the scroll model's last playhead.
        speedState.zoomAround(speedState.getPlayhead(), scale);

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onScrollModelChanged(speedState);
        }
    }

    @Override
    public void endScrub() {
        player.endScrub();
    }

    @Override
    public void setLoopStart(TimelineItem marker) {
        controls.setStartTrack(marker);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void moveEffect(int from, int to) {
        // Reorders effects in the player only; no snapshot is scheduled.
        player.moveEffect(from, to);
    }

    @Override
    public void nextMarker() {
        // With no active markers this does nothing.
        if (controls.isActive()) {
            player.seekTo(controls.getPositionAt(player.getPosition()));
        }
    }

    @Override
    public void setFadeOut(double seconds) {
        Mixdown source = currentSource;
        if (source == null) {
            return;
        }

        // The fade-out is stored as the timeline's end time.
        controls.getPlayer().setEndTime(seconds);

        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void setLoopStartIndex(Integer index) {
        controls.setStartIndex(index);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void zoomToFit() {
        // Only the scroll model changes; the listener is then sent the updated model.
        speedState.zoomToFit();

        PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
        if (listener != null) {
            listener.onScrollModelChanged(speedState);
        }
    }

    @Override
    public void addMarker() {
        // The new marker is placed at the player's current position.
        controls.addSegment(player.getPosition());

        pushSettings();
        scheduleProgress();
    }

    @Override
    public void setTrackFadeOut(int trackIndex, double fadeOut) {
        Mixdown source = currentSource;
        if (source == null || !(source.getSource() instanceof MediaItem.SavedMediaItem)) {
            return;
        }

        source.setFadeOut(trackIndex, fadeOut);
        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void setLoopEnd(TimelineItem marker) {
        controls.setEndTrack(marker);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void removeTrack(int trackIndex) {
        Mixdown source = currentSource;
        // Removing a track needs a derived source and reloads through requestLoad, keeping the
        // history.
        if (source == null || !source.isDerived()) {
            return;
        }

        requestLoad(
                source.removeTrack(trackIndex),
                player.getPosition(),
                player.getSettings(),
                controls.getPlayer(),
                player.isPlaying()
        );
    }

    @Override
    public void resetMixer() {
        if (currentSource == null) {
            return;
        }

        // Resets the mix through the source and republishes its track config.
        currentSource.reset();

        scheduleProgress();

        PlayerListener listener = (PlayerListener) PlaybackController2.this.listener;
        if (listener != null) {
            listener.onTrackConfigChanged(currentState, currentSource);
        }
    }

    @Override
    public void toggleSolo(int trackIndex) {
        if (currentSource == null) {
            return;
        }

        currentSource.toggleSolo(trackIndex);

        scheduleProgress();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onTrackConfigChanged(currentState, currentSource);
        }
    }

    @Override
    public void removeSegments(List songData) {
        // Removes the given segments from the controls, then re-applies bounds and schedules a
        // snapshot.
        controls.removeSegments(songData);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void setLoopEndIndex(Integer endIndex) {
        controls.setEndIndex(endIndex);
        pushSettings();
        scheduleProgress();
    }

    @Override
    public void setLoopEnabled(boolean enabled) {
        controls.setLoopEnabled(enabled);

        pushSettings();
        scheduleProgress();
    }

    @Override
    public void skipBack(int seconds) {
        // Subtracts seconds * 1000 from the position, for example 5 becomes 5000.
        player.seekTo(player.getPosition() - seconds * 1000);
    }

    @Override
    public boolean canSkipBack(long skipBackThresholdMs) {
        // Example: with start 0, position 4000 and threshold 3000, 4000 > 3000, so it seeks to 0.0
        // and returns true; otherwise it returns false without seeking.
        if (player.getPosition() - controls.getStart() > skipBackThresholdMs) {
            seekTo(0.0);
            return true;
        }

        return false;
    }

    @Override
    public void setTrackFadeIn(int trackIndex, double fadeIn) {
        Mixdown source = currentSource;
        if (source == null || !(source.getSource() instanceof MediaItem.SavedMediaItem)) {
            return;
        }

        source.setFadeIn(trackIndex, fadeIn);
        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void setTrackTrimStart(int trackIndex, double trimStart) {
        Mixdown source = currentSource;
        if (source == null || !(source.getSource() instanceof MediaItem.SavedMediaItem)) {
            return;
        }

        source.setTrimStart(trackIndex, trimStart);
        scheduleProgress();

        updateDisplay(currentState, source);
    }

    @Override
    public void openLoadSettings() {
        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            Mixdown mixdown = currentSource;
            if (mixdown != null) {
                listener.onLoadSettingsRequested(mixdown.getSource());
            }
        }
    }

    @Override
    public void setGain(int effectType, float volume) {
        Mixdown source = currentSource;
        if (source == null) {
            return;
        }

        // The effectType argument is passed to setVolume as the track index.
        source.setVolume(effectType, volume);
        scheduleProgress();

        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onTrackConfigChanged(currentState, currentSource);
        }
    }

    public interface ResultListener {
        /**
         * Receives each snapshot produced by the progress ticker and the Track3 built for a failed
         * load.
         */
        void onInfo(Track3 segment);
    }

    @Override
    protected void onAttach() {
        PlayerListener listener = (PlayerListener) this.listener;
        if (listener != null) {
            listener.onSongReady(currentReader, currentSource != null ? currentSource.getSource() : null);
            // The player callbacks are added here, on each attach, so player events reach this
            // controller only after a listener has attached.
            player.addListener(playerListener);
            listener.onPlayingChanged(player.isPlaying());
            listener.onMarkersChanged(controls.getPlayer());
            listener.onUndoStateChanged(bufferState.hasPrevious(), bufferState.hasNext());
            listener.onScrollModelChanged(speedState);
            listener.onCountInChanged(playerService.isCountInEnabled());
            listener.onRepeatModeChanged(repeatMode, false);
            if (currentEffect != null) {
                listener.onEffectsChanged(currentEffect, currentEffects);
            }

            // A finished waveform means a loaded track; otherwise a recorded failure is shown, and
            // a null lastResult means a load is still running.
            if (currentState != null) {
                listener.onTrackConfigChanged(currentState, currentSource);
                listener.onPositionChanged(player.getPosition());
            } else if (lastResult != null) {
                listener.onLoadError(lastResult, lastError);
            } else {
                listener.onLoadStarted();
            }
        }
    }
}
