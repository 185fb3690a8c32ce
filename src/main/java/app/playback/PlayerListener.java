/*
 * Callbacks through which the player reports state to its observer: position and scroll, playing
 * and buffering, loading and errors, effects, markers, repeat and count-in settings, undo
 * availability and requests to open the settings screens.
 */
package app.playback;

import app.effects.params.Mixdown;
import app.effects.params.MediaItem;
import app.effects.params.ScrollModel;
import app.effects.params.Timeline;
import app.effects.params.Track3;
import app.effects.params.WaveformResult;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import java.util.List;

public interface PlayerListener {
    void onScrollModelChanged(ScrollModel scrollModel);

    void onPositionChanged(double position);

    /**
     * Playback and load failures arrive on separate callbacks, each with an ErrorCode and the
     * Exception that caused it.
     */
    void onPlaybackError(ErrorCode error, Exception cause);

    void onLoadError(ErrorCode errorCode, Exception cause);

    void onEffect(BaseEffect pitchTempoEffect);

    /**
     * The pitch-tempo effect is passed on its own, alongside the full effect list.
     */
    void onEffectsChanged(PitchTempoEffect pitchTempoEffect, List<BaseEffect> effectList);

    /**
     * Reports both the RepeatMode value and a separate boolean flag.
     */
    void onRepeatModeChanged(RepeatMode mode, boolean repeat);

    /**
     * The milliseconds left in the count-in; null when it ends or is cancelled.
     */
    void onCountdownChanged(Integer remainingMs);

    void onTrackConfigChanged(WaveformResult waveformResult, Mixdown optional);

    /**
     * Both flags arrive together, so one call updates undo and redo availability at once.
     */
    void onUndoStateChanged(boolean canUndo, boolean canRedo);

    void onBufferingChanged(boolean buffering);

    void onPlayingChanged(boolean playing);

    void onLoadSettingsRequested(MediaItem item);

    /**
     * Takes a MediaSource and a MediaItem, whereas onSongLoaded takes the Track3 and the
     * MediaSource.
     */
    void onSongReady(MediaSource track, MediaItem artwork);

    void onCountInChanged(boolean countIn);

    void onSongLoaded(Track3 data, MediaSource source);

    void onSaveSettingsRequested(Track3 track);

    void onCompleted();

    void onMarkersChanged(Timeline markers);

    void onLoadStarted();
}
