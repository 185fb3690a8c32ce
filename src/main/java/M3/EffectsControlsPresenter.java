/*
 * Drives a multi-track mix editing screen: it wires the toolbar, waveform, fade panel, play button
 * and per-track level sliders to a PlayerControls instance, and as a PlayerListener it redraws
 * those views when the player reports changes. User gestures go straight into the controls, while
 * state comes back mainly through onTrackConfigChanged, which loads the shared TimelineModel drawn
 * by the waveform and rebuilds or refreshes the slider rows. The selected track index, set by the
 * waveform's selection callback, gates fade edits and the toolbar's copy and delete actions. A
 * copy of the first mix received is kept so that discarding changes can load it back.
 */
package M3;

import colors.ColorUtils;

import androidx.core.content.res.ResourcesCompat;

import app.effects.params.Mixdown;
import app.effects.params.ScrollModel;
import app.effects.params.Timeline;
import app.effects.params.TimelineModel;
import app.effects.params.Track3;
import app.effects.params.WaveformResult;
import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.library.list.QueueCallbacks;

import app.playback.MediaSource;
import app.playback.PlayerControls;
import app.playback.PlayerListener;
import app.playback.RepeatMode;

import app.resources.AppBase;
import app.ui.ConfirmationDialogs;

import util.DialogLauncher;
import util.ScreenUtils;

import navigation.Navigator;

import playback.service.ErrorCode;

import errors.ErrorFormatter;
import errors.FailureReason;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.widget.PlayPauseButton;
import com.gartetec.speedadjuster.widget.WaveformDisplay;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EffectsControlsPresenter implements PlayerListener {

    private final View contentView;
    /**
     * Parallel per-track view arrays indexed by track number, replaced together whenever the
     * slider rows are rebuilt; null until the first track config arrives.
     */
    private Slider[] sliders;
    private ImageButton[] muteButtons;
    private Button[] soloButtons;
    private final ViewGroup sliderContainer;
    private final View emptyView;

    private final View confirmButton;
    private final PlayPauseButton playPauseButton;
    private final PlayerControls editor;
    /**
     * Index of the track selected on the waveform, or -1 when none is selected; fade edits from
     * the panel are ignored while it is negative.
     */
    private int selectedIndex = -1;
    /**
     * Timeline model that this presenter fills from player callbacks and hands to the waveform on
     * every redraw.
     */
    private final TimelineModel queue;
    private final WaveformDisplay waveform;
    private final FadePresetsPanel pitchControl;
    private final Navigator navigator;
    /**
     * Latest mix reported by the player, used to refresh the fade panel when the selection
     * changes.
     */
    private Mixdown currentSettings;
    /** A copy of the mix as the screen found it, loaded back when its changes are discarded. */
    private Mixdown openedSettings;
    private PopupHint timeToast;
    /**
     * Null is treated like false: in every check only Boolean.TRUE lifts the two-track limit.
     */
    private Boolean loopEnabled;
    private final AppCompatActivity activity;
    /**
     * Tint for an active solo button.
     */
    private final int activeColor;

    public EffectsControlsPresenter(AppCompatActivity activity, View view, Navigator navigator, PlayerControls controls) {
        this.activity = activity;
        editor = controls;
        this.navigator = navigator;
        // Theme primary color, with the third argument as a fixed fallback.
        activeColor = ColorUtils.resolveColorOr(activity, com.gartetec.speedadjuster.R.attr.colorPrimary, -14194304);

        var toolbar = (MaterialToolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((r) -> activity.onBackPressed());
        toolbar.setTitle(R.string.level_title);
        confirmButton = view.findViewById(R.id.empty_hint);
        // The confirm button goes through onDoneClicked, so it closes or asks to discard under the
        // same rule as the save toggle.
        confirmButton.setOnClickListener(this::onCancelClicked);
        var toggleGroup = (MaterialButtonToggleGroup) view.findViewById(R.id.toggle_group);
        var toggleLayout = view.findViewById(R.id.toggle_layout);
        // The trim layout stays hidden until a track is selected while the trim toggle is checked.
        toggleLayout.setVisibility(View.GONE);
        pitchControl = new FadePresetsPanel(view, new FadePresetsPanel.FadePresetListener() {
            @Override
            public void onFadeInChanged(double amount) {
                if (selectedIndex >= 0) {
                    controls.setTrackFadeIn(selectedIndex, amount);
                }
            }

            @Override
            public void onFadeOutChanged(double amount) {
                if (selectedIndex >= 0) {
                    controls.setTrackFadeOut(selectedIndex, amount);
                }
            }
        });

        queue = new TimelineModel();
        waveform = (WaveformDisplay) view.findViewById(R.id.waveform);
        contentView = view.findViewById(R.id.content);
        waveform.setSelectWaveformEnabled(true);
        waveform.setListener(new WaveformDisplay.Listener() {
            @Override
            public void onInteractionEnd() {
                controls.endScrub();
            }

            @Override
            public void onSeekTo(double playhead) {
                controls.seekTo(playhead);
            }

            @Override
            public void onTrackSelected(int index) {
                selectedIndex = index;
                Menu menu = toolbar.getMenu();
                // A negative index means deselection: the confirm button returns, the toggles hide
                // and the toolbar actions are removed.
                if (index < 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                    toggleGroup.setVisibility(View.GONE);
                    toggleLayout.setVisibility(View.GONE);
                    menu.clear();
                    toolbar.setOnMenuItemClickListener(null);
                } else {
                    confirmButton.setVisibility(View.INVISIBLE);
                    toggleGroup.setVisibility(View.VISIBLE);
                    // The trim layout reappears only if trim was the checked mode before the
                    // selection.
                    toggleLayout.setVisibility(toggleGroup.getCheckedButtonIds().contains(R.id.trim_toggle) ? View.VISIBLE : View.GONE);
                    // Cleared first so that selecting another track does not add the two actions a
                    // second time.
                    menu.clear();
                    menu
                            .add(0, R.id.action_repeat, 0, android.R.string.copy)
                            .setShowAsAction(2);
                    menu
                            .add(0, R.id.action_clear, 0, R.string.selection_delete)
                            .setShowAsAction(2);
                    // The handler captures this selection's index, so a later selection installs a
                    // new handler rather than reusing this one.
                    toolbar.setOnMenuItemClickListener((MenuItem item) -> {
                        if (item.getItemId() == R.id.action_clear) {
                            ConfirmationDialogs.showConfirmationWithTitle(activity, () -> {
                                // Selection is disabled while clearing it, so that removeTrack and
                                // the clear do not fire new selection callbacks; it is enabled
                                // again afterwards.
                                waveform.setSelectWaveformEnabled(false);
                                // The UI is reset to the no-selection state before the track is
                                // removed; the captured index still names the track to remove.
                                onTrackSelected(-1);
                                controls.removeTrack(index);
                                waveform.setSelectWaveformEnabled(true);
                                menu.clear();
                                toolbar.setOnMenuItemClickListener(null);
                            }, R.string.clear_clip_prompt);
                        } else if (item.getItemId() == R.id.action_repeat) {
                            // Copying is allowed when loop is enabled or fewer than two waveforms
                            // exist; for example, with loop null and two waveforms the discard
                            // dialog is shown instead.
                            if (loopEnabled != null && loopEnabled || queue.getWaveformCount() < 2) {
                                controls.duplicateTrack(index);
                            } else {
                                confirmDiscard();
                            }
                        }

                        return true;
                    });
                    // Before the first config arrives there is no mix, so the panel keeps its
                    // current presets.
                    if (currentSettings != null) {
                        pitchControl.selectPresets(currentSettings.getFadeIn(selectedIndex), currentSettings.getFadeOut(selectedIndex));
                    }
                }
            }

            @Override
            public void onTrackMoved(int markerIndex, double playhead) {
                controls.setTrackOffset(markerIndex, playhead);
            }

            @Override
            public void onTrackEndChanged(int trackIndex, double endPos) {
                controls.setTrackTrimEnd(trackIndex, endPos);
            }

            @Override
            public void onScrollPlayback(double playback) {
                controls.scrubBy(playback);
            }

            @Override
            public void onTrackStartChanged(int trackIndex, double startPos) {
                controls.setTrackTrimStart(trackIndex, startPos);
            }

            @Override
            public void onScrollSeek(double scrollVal) {
                controls.seekBy(scrollVal);
            }

            @Override
            public void onScale(float scale) {
                controls.zoom(scale);
            }

            // Dragging selection edges on the waveform sets fades for the track the waveform
            // names, not for selectedIndex as the panel does.
            @Override
            public void onSelectionEndChanged(int index, double endPoints) {
                controls.setTrackFadeOut(index, endPoints);
            }

            @Override
            public void onSelectionStartChanged(int index, double startPoints) {
                controls.setTrackFadeIn(index, startPoints);
            }
        });
        View fitButton = view.findViewById(R.id.unload_button);
        // The fit button is optional in the layout.
        if (fitButton != null) {
            fitButton.setOnClickListener((v) -> controls.zoomToFit());
            TooltipCompat.setTooltipText(fitButton, fitButton.getContentDescription());
        }

        emptyView = view.findViewById(R.id.loading);
        playPauseButton = (PlayPauseButton) view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(v -> {
            AppBase.logEvent("Toggle playing");
            controls.togglePlay();
        });
        sliderContainer = view.findViewById(R.id.slider_container);
        toggleGroup.setVisibility(View.GONE);
        // One of level or trim mode is always checked.
        toggleGroup.setSelectionRequired(true);
        toggleGroup.findViewById(R.id.save_toggle).setOnClickListener(this::onSaveClicked);
        toggleGroup.addOnButtonCheckedListener((b, checkedId, isChecked) -> {
            if (isChecked) {
                if (checkedId == R.id.level_toggle) {
                    toggleLayout.setVisibility(View.GONE);
                    waveform.disableEdgeDrag();
                } else if (checkedId == R.id.trim_toggle) {
                    // The trim layout copies the group's visibility, so checking trim while no
                    // track is selected keeps it hidden.
                    toggleLayout.setVisibility(toggleGroup.getVisibility());
                    waveform.enableEdgeDrag();
                }
            }
        });
        // Checking level mode here fires the listener above, hiding the trim layout and turning
        // off edge drag.
        toggleGroup.check(R.id.level_toggle);
        // Attached last, after every field is assigned, so callbacks find the views ready.
        controls.attachListener(this);
    }

    /**
     * Passes the clips to the editor, keeping only as many as the two-track limit allows unless
     * loop is enabled; for example, three clips with one waveform present gives count 1, so only
     * the first clip is sent and the discard dialog opens.
     */
    public void setClips(LabelText[] clips) {
        int count;
        if (loopEnabled != null && loopEnabled) {
            count = clips.length;
        } else {
            count = Math.min(clips.length, 2 - queue.getWaveformCount());
        }
        editor.setMarkers(Arrays.copyOfRange(clips, 0, count));
        // Dropped clips lead to the discard prompt.
        if (count < clips.length) {
            confirmDiscard();
        }
    }

    private void onCancelClicked(View v) {
        onDoneClicked();
    }

    private void onDoneClicked() {
        // Leaving is allowed when loop is enabled or fewer than two waveforms exist; otherwise the
        // user must confirm discarding changes.
        if (loopEnabled != null && loopEnabled || queue.getWaveformCount() < 2) {
            navigator.close();
        } else {
            confirmDiscard();
        }

    }

    private void onSaveClicked(View v) {
        onDoneClicked();
    }

    public void dismissToast() {
        // Safe to call repeatedly; the field is cleared so the next countdown creates a new popup.
        if (timeToast != null) {
            timeToast.dismiss();
            timeToast = null;
        }
    }

    public void confirmDiscard() {
        // On confirmation the copy made when the screen first received a mix is selected on the
        // editor, then the navigator discards the changes.
        DialogLauncher.show(activity, 0, R.string.discard_changes_message, R.string.limit_dialog_ok, () -> {
            if (openedSettings != null) {
                ((QueueCallbacks) editor).selectSong(openedSettings);
            }
            navigator.discardChanges();
        });
    }

    public int readSelectedIndexValue() {
        return selectedIndex;
    }

    public void setLoopEnabled(Boolean enable) {
        loopEnabled = enable;
    }

    public void setPlayhead(int playhead) {
        // Negative values are ignored; the value is passed to the waveform as a track index.
        if (waveform != null && playhead >= 0) {
            waveform.selectTrack(playhead);
        }
    }

    /**
     * Inflates one level row for the track at index, stores its slider and buttons in the arrays
     * at that index, and binds listeners that capture the index; the arrays must already be sized
     * to the track count.
     */
    private void addSliderRow(ViewGroup container, int index) {
        var row = LayoutInflater.from(activity).inflate(R.layout.row_level_slider, container, false);
        ((TextView) row.findViewById(R.id.level_label)).setText(queue.getNumberLabel(index));
        var verticalSlider = (Slider) row.findViewById(R.id.vertical_slider);
        Drawable customThumb = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.slider_thumb, activity.getTheme());
        if (customThumb != null) {
            verticalSlider.setCustomThumbDrawable(customThumb);
        }

        // Shows the value with one decimal, for example -6.0 becomes "-6.0 db".
        verticalSlider.setLabelFormatter(value -> String.format(Locale.getDefault(), "%.1f db", value));
        verticalSlider.setValueFrom(-48.0f);
        verticalSlider.setValueTo(3.0f);
        sliders[index] = verticalSlider;
        muteButtons[index] = row.findViewById(R.id.mute);
        soloButtons[index] = row.findViewById(R.id.solo);
        verticalSlider.addOnChangeListener(
                (slider, value, fromUser) -> onSliderChanged(index, slider, value, fromUser)
        );
        muteButtons[index].setOnClickListener((v) -> {
            onMuteClicked(index, v);
        });
        soloButtons[index].setOnClickListener(v -> {
            onSoloClicked(index, v);
        });
        container.addView(row);
    }

    private void updateSliderRow(int index, double volume, boolean muted, boolean solo, boolean enabled) {
        sliders[index].setEnabled(true);
        // The volume is clamped into the slider's -48 to 3 range, as Material Slider rejects
        // values outside it; for example, -60 shows as -48 and 5 as 3.
        sliders[index].setValue(Math.max(-48.0f, Math.min(3.0f, (float) volume)));
        muteButtons[index].setImageResource(muted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
        // Zero gives no tint for a track that is not soloed.
        soloButtons[index].setBackgroundTintList(ColorStateList.valueOf(solo ? activeColor : 0));
        soloButtons[index].setSelected(solo);
        // Tracks that are not audible are drawn at half opacity; the solo button keeps full
        // opacity.
        sliders[index].setAlpha(enabled ? 1.0f : 0.5f);
        muteButtons[index].setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void onMuteClicked(int index, View v) {
        editor.toggleMute(index);
    }

    private void onSliderChanged(int index, Slider slider, float value, boolean fromUser) {
        // Only user drags reach the editor, so setValue calls from updateSliderRow do not echo
        // back as gain changes.
        if (fromUser) {
            editor.setGain(index, value);
        }
    }

    private void onSoloClicked(int index, View v) {
        editor.toggleSolo(index);
    }

    private void setPlaying(boolean active) {
        playPauseButton.setActive(active);
        waveform.setIsPlaying(active);
        // The screen stays on only while playing.
        ScreenUtils.setKeepScreenOn(activity, active);
    }

    @Override
    public void onLoadStarted() {
        // Posted to the UI thread before touching views.
        activity.runOnUiThread(this::showEmptyState);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        activity.runOnUiThread(() -> setPlaying(isPlaying));
    }

    @Override
    public void onCountInChanged(boolean countIn) {
    }

    @Override
    public void onPositionChanged(double currentSec) {
        queue.setZoom(currentSec);
        waveform.setWaveform(queue, false);
    }

    @Override
    public void onCountdownChanged(Integer remainingMs) {
        // Null ends the countdown and removes the popup; otherwise whole seconds are shown, for
        // example 2500 ms shows "2".
        if (remainingMs != null) {
            if (timeToast == null) {
                timeToast = new PopupHint(playPauseButton.getContext());
            }

            timeToast.showText(String.format(Locale.getDefault(), "%d", remainingMs / 1000), playPauseButton);
        } else if (timeToast != null) {
            timeToast.dismiss();
            timeToast = null;
        }
    }

    @Override
    public void onRepeatModeChanged(RepeatMode repeatMode, boolean startWithUnmuted) {
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
    }

    @Override
    public void onUndoStateChanged(boolean canUndo, boolean canRedo) {

    }

    @Override
    public void onMarkersChanged(Timeline timeline) {
        queue.setViewport(timeline);
        waveform.setWaveform(queue, false);
    }

    @Override
    public void onEffectsChanged(PitchTempoEffect effects, List startPoints) {

    }

    @Override
    public void onEffect(BaseEffect effect) {

    }

    @Override
    public void onTrackConfigChanged(WaveformResult result, Mixdown settings) {
        // Leaves the screen when the result has no tracks, or when tracks were shown before and
        // the result list is now empty.
        if (!result.hasTracks() || queue.getWaveformCount() > 0 && result.results.isEmpty()) {
            activity.onBackPressed();
        }

        currentSettings = settings;
        // Only the first non-null mix is copied, so later edits never overwrite the copy used for
        // discarding.
        if (settings != null && openedSettings == null) {
            // The screen edits the loaded mix in place, so it is copied track by track.
            Mixdown.Builder copy = new Mixdown.Builder(settings.getSource(), settings.getUuid(), settings.getQuality());
            for (int i = 0; i < settings.getTrackCount(); i++) {
                copy.addTrack(settings.getTracks().get(i), settings.getStem(i), settings.getOffset(i), settings.getTrimStart(i), settings.getTrimEnd(i),
                        settings.getFadeIn(i), settings.getFadeOut(i), settings.getVolume(i), settings.isMuted(i), settings.isSolo(i));
            }
            openedSettings = copy.build();
        }
        if (settings != null) {
            // Keeps the fade panel in step with the selected track's current fades.
            if (selectedIndex >= 0) {
                pitchControl.selectPresets(settings.getFadeIn(selectedIndex), settings.getFadeOut(selectedIndex));
            }
        }

        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // The model is loaded before the waveform is given it to draw.
        queue.load(result, settings);
        waveform.setWaveform(queue, true);
        // Rows are rebuilt only when the track count changes; otherwise the existing views are
        // reused and just refreshed below.
        if (sliderContainer.getChildCount() != result.results.size()) {
            sliderContainer.removeAllViews();
            int count = result.results.size();
            sliders = new Slider[count];
            muteButtons = new ImageButton[count];
            soloButtons = new Button[count];

            for (int i = 0; i < count; ++i) {
                addSliderRow(sliderContainer, i);
            }
        }

        if (sliders != null && settings != null) {
            for (int i = 0; i < sliders.length; ++i) {
                // Each row shows the track's volume, mute and solo state, and is dimmed when the
                // track is not audible.
                updateSliderRow(i, settings.getVolume(i), settings.isMuted(i), settings.isSolo(i), settings.isAudible(i));
            }
        }

    }

    private void showEmptyState() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Removing the rows makes the next track config rebuild them, since the child count no
        // longer matches.
        sliderContainer.removeAllViews();
    }

    @Override
    public void onSongLoaded(Track3 track, MediaSource source) {
    }

    @Override
    public void onLoadSettingsRequested(MediaItem info) {
    }

    @Override
    public void onCompleted() {
        DialogHelper.showDialog(activity);
    }

    @Override
    public void onSaveSettingsRequested(Track3 track) {
    }

    @Override
    public void onSongReady(MediaSource source, MediaItem info) {
    }

    @Override
    public void onPlaybackError(ErrorCode error, Exception detail) {
        // Only errors that are FailureReason values are shown; any other code is ignored.
        if (error instanceof FailureReason) {
            ErrorFormatter.showError(activity, (FailureReason) error, detail);
        }
    }

    @Override
    public void onLoadError(ErrorCode error, Exception detail) {
        if (error instanceof FailureReason) {
            ErrorFormatter.showError(activity, (FailureReason) error, detail);
        }
    }

    @Override
    public void onScrollModelChanged(ScrollModel model) {
        waveform.setViewport(model);
    }
}
