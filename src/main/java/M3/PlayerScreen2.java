/*
 * Screen controller that receives player callbacks as a PlayerListener and reflects them in a
 * waveform, play/pause button, loading view and fade presets panel. The constructor wires the
 * toolbar's back navigation, the play toggle to the player, and fade changes from FadePresetsPanel
 * to player.setFadeIn and setFadeOut. onTrackConfigChanged loads the shared TimelineModel, reports
 * the range to the host's PlayerControls, and swaps the loading view for content. Position and
 * marker callbacks update that same model and redraw the waveform. Only onLoadStarted and
 * onPlayingChanged hop to the UI thread; the other callbacks touch views directly, so they must
 * arrive on it.
 */
package M3;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.ScrollModel;
import app.effects.params.Timeline;
import app.effects.params.TimelineModel;
import app.effects.params.Track3;
import app.effects.params.WaveformResult;

import app.playback.MediaSource;

import app.playback.PlayerListener;
import app.playback.RepeatMode;

import app.resources.AppBase;

import util.ScreenUtils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.widget.PlayPauseButton;
import com.gartetec.speedadjuster.widget.WaveformDisplay;

import java.util.List;
import java.util.Locale;

import playback.service.ErrorCode;

import errors.ErrorFormatter;
import errors.FailureReason;

public class PlayerScreen2 implements PlayerListener {

    private final AppCompatActivity activity;
    private final View contentView;
    private final View loadingView;
    private final WaveformDisplay waveform;
    /**
     * Created and owned here, filled by onTrackConfigChanged and mutated by the position and
     * marker callbacks; the waveform is handed this instance each time.
     */
    private final TimelineModel playbackState;
    private final PlayPauseButton playButton;

    private final PlayerControls controls;
    private final FadePresetsPanel speedPanel;
    /**
     * Countdown popup, created lazily by onCountdownChanged and reset to null whenever it is
     * dismissed, so the next countdown builds a fresh one.
     */
    private PopupHint progressDialog;
    /**
     * Scroll model captured at construction; onScrollModelChanged and the unload button pass this
     * field to the waveform rather than their arguments.
     */
    private final ScrollModel track;

    /**
     * Host-side callbacks, distinct from app.playback.PlayerControls, which the constructor takes
     * fully qualified as the player.
     */
    public interface PlayerControls {
        void onPositionChanged(double position);

        void onRangeChanged(double duration, double viewStart, double viewEnd);

        void onLoopEnd();

        void onPlayRequested();
    }

    public PlayerScreen2(AppCompatActivity activity, View panel, app.playback.PlayerControls player, ScrollModel track,
                         WaveformDisplay.Listener waveformListener, PlayerControls listener) {
        this.activity = activity;

        // The cast throws ClassCastException if the toolbar view is not a MaterialToolbar.
        Toolbar toolbar = (MaterialToolbar) panel.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        toolbar.setTitle(R.string.trim_title);

        this.controls = listener;
        this.playbackState = new TimelineModel();
        this.waveform = panel.findViewById(R.id.waveform);
        this.contentView = panel.findViewById(R.id.content);

        this.waveform.setShowTrimHandles(true);
        this.waveform.setListener(waveformListener);
        this.track = track;

        // The unload button is optional in the layout; when present it asks the host to play and
        // then re-applies the viewport.
        View playButton = panel.findViewById(R.id.unload_button);
        if (playButton != null) {
            playButton.setOnClickListener(v -> this.onPlayClicked(listener, track, v));
            TooltipCompat.setTooltipText(playButton, playButton.getContentDescription());
        }

        this.loadingView = panel.findViewById(R.id.loading);
        this.playButton = panel.findViewById(R.id.play_pause);
        // Unlike the unload button, play_pause is dereferenced without a null check, so the layout
        // must contain it.
        this.playButton.setOnClickListener(v -> {
            AppBase.logEvent("Toggle playing");
            player.togglePlay();
        });

        this.speedPanel = new FadePresetsPanel(panel, new FadePresetsPanel.FadePresetListener() {
            @Override
            public void onFadeInChanged(double percent) {
                player.setFadeIn(percent);
            }

            @Override
            public void onFadeOutChanged(double percent) {
                player.setFadeOut(percent);
            }
        });
    }

    /**
     * Reversed by onTrackConfigChanged, which hides the loading view and shows content again.
     */
    private void showLoading() {
        this.contentView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void onPlayClicked(PlayerControls listener, ScrollModel track, View v) {
        listener.onPlayRequested();
        onScrollModelChanged(track);
    }

    /**
     * Keeps the screen awake only while playing.
     */
    private void applyPlaying(boolean playing) {
        this.playButton.setActive(playing);
        this.waveform.setIsPlaying(playing);
        ScreenUtils.keepScreenOn(activity, playing);
    }

    /**
     * Clearing the field after dismissing lets onCountdownChanged create a new popup later.
     */
    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onLoadSettingsRequested(MediaItem info) {

    }

    public void onFlagChanged(Boolean clipping) {

    }

    @Override
    public void onEffectsChanged(PitchTempoEffect effect, List clickedPointer) {

    }

    @Override
    public void onEffect(BaseEffect effect) {

    }

    @Override
    public void onRepeatModeChanged(RepeatMode next, boolean loopOn) {

    }

    @Override
    public void onSongLoaded(Track3 song, MediaSource source) {

    }

    @Override
    public void onTrackConfigChanged(WaveformResult list, Mixdown bpm) {
        // A result with tracks triggers back navigation, but the method still continues and loads
        // the model below.
        if (list.hasTracks()) {
            this.activity.onBackPressed();
        }

        playbackState.load(list, bpm);
        // Reports the media duration plus the model's view start and total length after loading,
        // so the host sees the new range.
        controls.onRangeChanged(list.getDuration(), playbackState.getViewStart(), playbackState.getTotalLength());
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        waveform.setWaveform(playbackState, true);
        speedPanel.selectPresets(playbackState.getViewWidth(), playbackState.getVisibleWidth());
    }

    @Override
    public void onLoadStarted() {
        // Posted to the UI thread because the callback may arrive from another thread.
        activity.runOnUiThread(this::showLoading);
    }

    @Override
    public void onCountInChanged(boolean countIn) {

    }

    @Override
    public void onScrollModelChanged(ScrollModel track) {
        waveform.setViewport(this.track);
    }

    @Override
    public void onPositionChanged(double position) {
        // The host hears the position before the model stores it through setZoom and the waveform
        // redraws with false.
        controls.onPositionChanged(position);
        playbackState.setZoom(position);
        waveform.setWaveform(playbackState, false);
    }

    @Override
    public void onSongReady(MediaSource track, MediaItem info) {
    }

    /**
     * A non-null value shows a popup anchored to the play button with the value divided by 1000
     * using integer division, e.g. 2500 shows "2"; null hides and drops the popup.
     */
    @Override
    public void onCountdownChanged(Integer remainingMs) {
        if (remainingMs != null) {
            if (progressDialog == null) {
                progressDialog = new PopupHint(playButton.getContext());
            }
            progressDialog.showText(String.format(Locale.getDefault(), "%d", remainingMs / 1000), playButton);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPlaybackError(ErrorCode error, Exception cause) {
        // Only errors that are FailureReason instances get a message; any other ErrorCode is
        // dropped without feedback.
        if (error instanceof FailureReason) {
            ErrorFormatter.showError(activity, (FailureReason) error, cause);
        }
    }

    @Override
    public void onUndoStateChanged(boolean canUndo, boolean canRedo) {
    }

    @Override
    public void onBufferingChanged(boolean beginBuffering) {

    }

    @Override
    public void onSaveSettingsRequested(Track3 song) {
    }

    @Override
    public void onMarkersChanged(Timeline markers) {
        // Markers replace the model's viewport before the redraw; enabled markers also notify the
        // host through onLoopEnd.
        playbackState.setViewport(markers);
        waveform.setWaveform(playbackState, false);
        if (markers.isEnabled()) {
            controls.onLoopEnd();
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // Posted to the UI thread because applyPlaying touches views and window flags.
        this.activity.runOnUiThread(() -> applyPlaying(playing));
    }

    @Override
    public void onCompleted() {
        DialogHelper.showDialog(activity);
    }

    @Override
    public void onLoadError(ErrorCode error, Exception cause) {
        // A load error just leaves the screen without showing the error.
        this.activity.onBackPressed();
    }
}
