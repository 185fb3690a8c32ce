/*
 * Connects the player layout's buttons, waveform, seekbar and marker speed-dial menu to calls on
 * the PlayerControls presenter and the PlayerController. It redraws those views from the
 * PlayerListener callbacks the presenter sends once the constructor attaches this screen. Effects,
 * markers, position and track data all flow into one TimelineModel that both the waveform and the
 * seekbar draw, so each update changes that model and then calls refreshWaveform. The marker count
 * from onMarkersChanged is checked against playbackLimit, which setLimitState switches between 6
 * and unlimited. release dismisses the countdown popup and detaches the listener when the screen
 * goes away.
 */
package M3;

import app.effects.params.LabelText;
import app.effects.params.TimelineItem;
import app.effects.params.TimelineModel;
import app.effects.params.ScrollModel;
import app.effects.params.MediaItem;
import app.effects.params.Timeline;
import app.effects.params.Mixdown;
import app.effects.params.WaveformResult;
import app.effects.params.Track3;

import app.playback.PlayerControls;
import app.playback.PlayerListener;
import app.playback.RepeatMode;
import app.playback.MediaSource;

import util.ArtworkPanel;
import util.ColorResolver;
import util.DialogLauncher;
import util.ScreenUtils;

import control.PlayerController;

import dialog.DialogBuilder;

import errors.AccessErrorCode;
import errors.ErrorFormatter;
import errors.FailureReason;

import app.resources.AppBase;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.EffectListController;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.error.ErrorWidget;
import com.gartetec.speedadjuster.widget.MarkerControlView;
import com.gartetec.speedadjuster.widget.OverflowMenu;
import com.gartetec.speedadjuster.widget.PlayPauseButton;
import com.gartetec.speedadjuster.widget.PlaybackSeekbar;
import com.gartetec.speedadjuster.widget.SwitchIconView;
import com.gartetec.speedadjuster.widget.WaveformDisplay;
import com.leinardi.android.speeddial.SpeedDialActionItem;

import java.util.List;
import java.util.Locale;

import playback.service.ErrorCode;
import playback.service.RecordingTrackState;
import media.SourceChecks;

/**
 * Binds the player screen views to the playback presenter.
 */
public class PlayerScreen implements PlayerListener {

    /**
     * Actions handed to the host screen: leaving the player, picking another file, and a load
     * error that needs read-storage permission, with the failing URI when one can be read.
     */
    public interface PlayerActions {
        void onExit();
        void onPickFile();
        void onPlaybackError(LabelText intent);
    }

    private final PlayerController controller;
    private final AppCompatActivity activity;
    private final PlayerControls presenter;
    private final PlayerActions listener;
    private final ControlsPanel viewHelper;
    /**
     * Created on the first countdown value, and set back to null when the countdown ends or the
     * screen is released, so each countdown gets a fresh popup.
     */
    private PopupHint timerPopup;
    private final PopupHint repeatPopup;

    private final Toolbar toolbar;
    private final PlayPauseButton playButton;
    private final SwitchIconView countInButton;
    private final View limitButton;
    private final TextView limitLabel;
    private final SwitchIconView repeatButton;
    private final SwitchCompat reverseSwitch;
    private final View nextButton;
    private final View previousButton;
    private final View markerBackButton;
    private final View markerForwardButton;

    private final WaveformDisplay waveform;
    private final PlaybackSeekbar seekbar;

    private final View contentView;
    private final View emptyHint;
    private final View listHint;
    private final View spinner;
    private final View emptyIndicator;
    private final View speedButton;
    private final StemRowsPanel stemPanel;
    private final TextView titleText;
    private final TextView subtitleText;
    private final View infoContainer;
    private final ErrorWidget errorView;
    private final ArtworkPanel artworkPanel;
    private final SpeedPanel effects;
    private final EffectListController adapter;
    private final int accentColor;
    private final MarkerControlView markerControl;

    /**
     * One model shared by the waveform and the seekbar. Effect, marker, position and track
     * callbacks write into it before either view is refreshed.
     */
    private final TimelineModel playbackState;
    /**
     * These three flags hold the state last shown in the marker menu, so an action item is rebuilt
     * only when its state flips.
     */
    private boolean redoEnabled;
    private boolean undoEnabled;
    private boolean toggleActive;
    /**
     * Segment count from the last onMarkersChanged, compared with playbackLimit before a marker is
     * added.
     */
    private int queueSize;

    /**
     * Marker cap: 6 while limited, Integer.MAX_VALUE after setLimitState(true).
     */
    private int playbackLimit;

    public PlayerScreen(AppCompatActivity activity, androidx.lifecycle.LifecycleOwner owner, View view,
                        PlayerController controller, PlayerControls presenter, PlayerActions listener) {
        this.playbackState = new TimelineModel();
        this.playbackLimit = 6;
        this.queueSize = 0;
        this.controller = controller;
        this.activity = activity;
        this.presenter = presenter;
        this.listener = listener;

        this.toolbar = view.findViewById(R.id.player_toolbar);
        Menu menu = toolbar.getMenu();
        // The toolbar menu can already hold items when the view is reused, so items are added only
        // on an empty menu to avoid duplicates; the click listener is set anew for this screen.
        if (menu.size() == 0) {
            // Both items show their titles (Stop, More) as their words, not icons.
            MenuItem stop = menu.add(0, R.id.action_stop, 0, R.string.action_stop);
            stop.setShowAsAction(2);
            MenuItem item = menu.add(0, R.id.action_overflow, 0, R.string.action_more);
            item.setShowAsAction(2);
        }
        // onMenuItem handles the two items added here and also the reset item that
        // onTrackConfigChanged adds or removes.
        toolbar.setOnMenuItemClickListener(item2 -> this.onMenuItem(listener, item2));

        this.playButton = view.findViewById(R.id.play_pause);
        playButton.setOnClickListener(v -> {
            AppBase.logEvent("Toggle playing");
            presenter.togglePlay();
        });
        TooltipCompat.setTooltipText(playButton, playButton.getContentDescription());

        this.viewHelper = new ControlsPanel(view);

        view.findViewById(R.id.close_button).setOnClickListener(v -> controller.close());

        this.countInButton = view.findViewById(R.id.shuffle);
        countInButton.setOnClickListener(v -> presenter.toggleCountIn());

        this.limitButton = view.findViewById(R.id.limit_button);
        this.limitLabel = view.findViewById(R.id.limit_label);

        View skipForwardButton = view.findViewById(R.id.skip_forward);
        skipForwardButton.setOnClickListener(v -> presenter.skipBack(-10));
        TooltipCompat.setTooltipText(skipForwardButton, skipForwardButton.getContentDescription());

        View skipBackButton = view.findViewById(R.id.skip_back);
        skipBackButton.setOnClickListener(v -> presenter.skipBack(10));
        TooltipCompat.setTooltipText(skipBackButton, skipBackButton.getContentDescription());

        this.repeatButton = view.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(v -> presenter.cycleRepeatMode());
        // One popup is reused for every repeat-mode hint. showTextTimed hides it after the given
        // delay.
        this.repeatPopup = new PopupHint(activity);

        // The reverse toggle is optional in the layout, so it is null-checked; reverseSwitch keeps
        // the same possibly null reference.
        SwitchCompat reverseToggle = view.findViewById(R.id.loop_toggle);
        this.reverseSwitch = reverseToggle;
        if (reverseToggle != null) {
            reverseToggle.setOnClickListener(v -> presenter.toggleReverse());
        }

        this.previousButton = view.findViewById(R.id.previous_button);
        previousButton.setOnClickListener(v -> listener.onPickFile());

        this.nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> listener.onPickFile());

        View fitButton = view.findViewById(R.id.unload_button);
        // The fit button is optional in the layout, so it is wired only when present.
        if (fitButton != null) {
            fitButton.setOnClickListener(v -> presenter.zoomToFit());
            TooltipCompat.setTooltipText(fitButton, fitButton.getContentDescription());
        }

        this.speedButton = view.findViewById(R.id.speed_button);
        if (speedButton != null) {
            speedButton.setOnClickListener(v -> controller.showSettings());
            TooltipCompat.setTooltipText(speedButton, speedButton.getContentDescription());
        }

        this.markerBackButton = view.findViewById(R.id.marker_back);
        markerBackButton.setOnClickListener(v -> presenter.previousMarker());
        TooltipCompat.setTooltipText(markerBackButton, markerBackButton.getContentDescription());

        this.markerForwardButton = view.findViewById(R.id.marker_forward);
        markerForwardButton.setOnClickListener(v -> presenter.nextMarker());
        TooltipCompat.setTooltipText(markerForwardButton, markerForwardButton.getContentDescription());

        this.emptyHint = view.findViewById(R.id.empty_hint);
        emptyHint.setOnClickListener(v -> controller.addFiles());
        // Hidden until onTrackConfigChanged decides from the loaded track whether it applies.
        emptyHint.setVisibility(View.GONE);

        ViewGroup stemsContainer = view.findViewById(R.id.stems_container);
        this.stemPanel = new StemRowsPanel(activity, presenter, stemsContainer);

        this.listHint = view.findViewById(R.id.list_hint);
        listHint.setOnClickListener(v -> controller.addSongs());

        this.spinner = view.findViewById(R.id.content);
        this.emptyIndicator = view.findViewById(R.id.empty_indicator);

        this.waveform = view.findViewById(R.id.waveform);
        // Waveform gestures map directly onto presenter calls. A scroll either seeks or scrubs,
        // touching an end marker sets that loop bound, dragging moves a marker, a pinch zooms, and
        // ending a gesture ends the scrub.
        waveform.setListener(new WaveformDisplay.Listener() {
            @Override
            public void onInteractionEnd() { presenter.endScrub(); }
            @Override
            public void onMarkerMoved(TimelineItem item, double time) { presenter.moveMarker(item, time); }
            @Override
            public void onScrollSeek(double v) { presenter.seekBy(v); }
            @Override
            public void onScrollPlayback(double v) { presenter.scrubBy(v); }
            @Override
            public void onStartMarkerTouched(TimelineItem item) { presenter.setLoopStart(item); }
            @Override
            public void onEndMarkerTouched(TimelineItem item) { presenter.setLoopEnd(item); }
            @Override
            public void onSeekTo(double time) { presenter.seekTo(time); }
            @Override
            public void onScale(float v) { presenter.zoom(v); }
        });

        this.seekbar = view.findViewById(R.id.seekbar);
        // A tap seeks to an absolute time and a scroll moves by an offset, the same split the
        // waveform uses for seekTo and seekBy.
        seekbar.setListener(new PlaybackSeekbar.SeekListener() {
            @Override
            public void onSeekTo(double v) { presenter.seekTo(v); }
            @Override
            public void onScrollBy(double v) { presenter.seekBy(v); }
        });

        this.titleText = view.findViewById(R.id.track_title);
        this.subtitleText = view.findViewById(R.id.track_subtitle);
        this.infoContainer = view.findViewById(R.id.info_container);

        this.contentView = view.findViewById(R.id.loading);
        this.errorView = view.findViewById(R.id.error_view);
        ImageView artwork = view.findViewById(R.id.artwork);
        // The artwork panel sends each drawable straight into the ImageView. Tapping the artwork
        // toggles playback like the play button.
        ArtworkPanel.ArtworkCallback callback = artwork::setImageDrawable;
        this.artworkPanel = new ArtworkPanel(activity, callback);
        artwork.setOnClickListener(v -> presenter.togglePlay());

        View effectsPanel = view.findViewById(R.id.effects_panel);
        this.effects = new SpeedPanel(effectsPanel, presenter);
        RecyclerView recyclerView = view.findViewById(R.id.entries);
        SpeedAdapters ui = effects.getSpinnerAdapters();
        // The list controller gets its spinner adapters from the speed panel, so both work with
        // the same adapter objects.
        this.adapter = new EffectListController(recyclerView, controller, activity, owner, presenter, ui);

        // Subtracting 0x80000000 flips the top bit of the alpha byte: an opaque accent 0xFF112233
        // becomes 0x7F112233, about half transparent. The result is the tint for marker actions.
        this.accentColor = ColorResolver.resolveColor(view.getContext(), com.gartetec.speedadjuster.R.attr.colorAccent) - 0x80000000;

        this.markerControl = view.findViewById(R.id.marker_control);
        // Actions are added only to an empty menu, so a reused view keeps a single set. Their
        // order fixes the positions 2 (toggle), 3 (undo) and 4 (redo) that replaceActionItemAt
        // uses later.
        if (markerControl.getActionItems().isEmpty()) {
            addMarkerAction(R.id.marker_add, R.drawable.ic_marker_add, "Add", accentColor, false);
            addMarkerAction(R.id.marker_edit, R.drawable.ic_marker_edit, "Edit", accentColor, false);
            addMarkerAction(R.id.marker_toggle, R.drawable.ic_marker_toggle, "Toggle", accentColor, true);
            addMarkerAction(R.id.marker_undo, R.drawable.ic_undo_24dp, "Undo", accentColor, true);
            addMarkerAction(R.id.marker_redo, R.drawable.ic_redo_24dp, "Redo", accentColor, true);
        }
        // Starts false to match the plain toggle icon built above. onMarkersChanged rebuilds the
        // action once the timeline reports enabled.
        toggleActive = false;
        markerControl.setOnActionSelectedListener(action -> this.onMarkerAction(presenter, action));
        markerControl.setOnChangeListener(new MarkerControlView.OnChangeListener() {
            @Override
            public boolean onCollapseRequested() { return false; }
            @Override
            public void onStateChanged(boolean enabled) {
                forwardMarkerToggle(PlayerScreen.this, presenter, enabled);
            }
        });
        // Sets the presenter and waveform from the menu's current expanded state, so they agree
        // with it from the start.
        applyEditMarkers(presenter, markerControl.isExpanded());

        // Attached only after every field is assigned, since the callbacks read those fields.
        presenter.attachListener(this);
    }

    /**
     * Only items built with tinted set to true get the tint color; the others keep the default
     * image tint.
     */
    private void addMarkerAction(int id, int icon, String labelText, int tint, boolean tinted) {
        SpeedDialActionItem.Builder builder = new SpeedDialActionItem.Builder(id, icon).setLabel(labelText);
        if (tinted) {
            builder = builder.setFabImageTintColor(tint);
        }
        markerControl.addActionItem(builder.create());
    }

    /**
     * Lets the anonymous change listener reach applyEditMarkers on this screen.
     */
    static void forwardMarkerToggle(PlayerScreen screen, PlayerControls presenter, boolean enabled) {
        screen.applyEditMarkers(presenter, enabled);
    }

    /**
     * Presenter and waveform must get the same flag, or marker editing would be on in one and off
     * in the other.
     */
    private void applyEditMarkers(PlayerControls presenter, boolean enabled) {
        presenter.setEditMarkersEnabled(enabled);
        waveform.setEditMarkersEnabled(enabled);
    }

    /**
     * Returns true for the five action ids added in the constructor and false for any other, so
     * unknown actions are left to the menu's default handling.
     */
    private boolean onMarkerAction(PlayerControls presenter, SpeedDialActionItem action) {
        if (action.getId() == R.id.marker_add) {
            playOrConfirm(presenter);
            return true;
        }
        if (action.getId() == R.id.marker_edit) {
            effects.expandSheet();
            return true;
        }
        if (action.getId() == R.id.marker_toggle) {
            presenter.toggleLoop();
            return true;
        }
        if (action.getId() == R.id.marker_undo) {
            presenter.undo();
            return true;
        }
        if (action.getId() == R.id.marker_redo) {
            presenter.redo();
            return true;
        }
        return false;
    }

    /**
     * The reset item exists only while onTrackConfigChanged finds a usable song source. Like the
     * previous and next buttons, it opens the file picker.
     */
    private boolean onMenuItem(PlayerActions listener, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_stop) {
            listener.onExit();
            return true;
        }
        if (id == R.id.action_reset_all) {
            listener.onPickFile();
            return true;
        }
        if (id == R.id.action_overflow) {
            showOverflowMenu(toolbar);
            return true;
        }
        return false;
    }

    /**
     * With the default limit of 6 and 6 segments present, 6 < 6 fails and the confirm dialog
     * appears instead of a new marker. After setLimitState(true) the check passes for any count
     * below Integer.MAX_VALUE.
     */
    private void playOrConfirm(PlayerControls presenter) {
        if (queueSize < playbackLimit) {
            presenter.addMarker();
        } else {
            DialogLauncher.showConfirm(activity, 0, R.string.marker_limit_message, R.string.limit_dialog_ok,
                    () -> controller.confirmClear());
        }
    }

    /**
     * Click target of the limit button, set only while the limited state is shown.
     */
    private void onBackClicked(View v) {
        controller.onBack();
    }

    /**
     * These two handlers are the targets of the overflow menu items built in showOverflowMenu.
     */
    private void onSaveSettingsClicked(View v) {
        presenter.openSaveSettings();
    }

    private void onLoadSettingsClicked(View v) {
        presenter.openLoadSettings();
    }

    /**
     * The full effect list goes three ways: the pitch/tempo effect to the controls panel, and the
     * list to both the adapter and the timeline model. The waveform is then redrawn on the next
     * animation frame.
     */
    @Override
    public void onEffectsChanged(PitchTempoEffect effectsConfig, List list) {
        viewHelper.bind(effectsConfig);
        adapter.submitList(list);
        playbackState.setEffects(list);
        waveform.postInvalidateOnAnimation();
    }

    /**
     * A single effect is rebound in the controls panel when it is the one shown there, and
     * otherwise updated in the list. Either way the model recomputes effect ranges before the
     * redraw.
     */
    @Override
    public void onEffect(BaseEffect effect) {
        if (viewHelper.isCurrent(effect)) {
            viewHelper.bindEffect((PitchTempoEffect) effect);
        } else {
            adapter.updateEffect(effect);
        }
        playbackState.refreshEffectRanges();
        waveform.postInvalidateOnAnimation();
    }

    @Override
    public void onRepeatModeChanged(RepeatMode mode, boolean popup) {
        repeatButton.setImageResource(repeatIconRes(mode));
        repeatButton.setIconEnabled(mode != RepeatMode.none);
        if (popup) {
            repeatPopup.showTextTimed(repeatTitleRes(mode), repeatButton, 1000L);
        }
    }

    @Override
    public void onMarkersChanged(Timeline timeline) {
        // The marker navigation buttons fade to a quarter of full opacity without segments. They
        // are not disabled, so their clicks still reach the presenter.
        if (timeline.getSegmentCount() > 0) {
            markerBackButton.setAlpha(1.0f);
            markerForwardButton.setAlpha(1.0f);
        } else {
            markerBackButton.setAlpha(0.25f);
            markerForwardButton.setAlpha(0.25f);
        }
        queueSize = timeline.getSegmentCount();
        playbackState.setViewport(timeline);
        refreshWaveform(false);
        // Reads the view start and total length only after setViewport has updated the model from
        // this timeline.
        effects.bind(timeline, playbackState.getViewStart(), playbackState.getTotalLength());
        boolean toggled = timeline.isEnabled();
        // The toggle action at position 2 is rebuilt only when the enabled state changes. While
        // enabled it gets the "on" icon and the tint 0x80000000, black at half alpha; otherwise it
        // gets the plain icon and the accent tint.
        if (toggled != toggleActive) {
            SpeedDialActionItem.Builder builder = new SpeedDialActionItem.Builder(R.id.marker_toggle, toggled ? R.drawable.ic_marker_toggle_on : R.drawable.ic_marker_toggle)
                    .setLabel("Toggle");
            int tint = toggled ? 0x80000000 : accentColor;
            markerControl.replaceActionItemAt(builder.setFabImageTintColor(tint).create(), 2);
            toggleActive = toggled;
        }
    }

    /**
     * Both mappings cover the three repeat modes and throw for any other value.
     */
    private int repeatTitleRes(RepeatMode mode) {
        switch (mode) {
            case none: return R.string.repeat_off;
            case repeatOne: return R.string.repeat_one;
            case playAll: return R.string.repeat_all;
            default: throw new IllegalStateException("Unknown repeat mode: " + mode);
        }
    }

    private int repeatIconRes(RepeatMode mode) {
        switch (mode) {
            case none: return R.drawable.ic_repeat_off;
            case repeatOne: return R.drawable.ic_repeat_one;
            case playAll: return R.drawable.ic_repeat_all;
            default: throw new IllegalStateException("Unknown repeat mode: " + mode);
        }
    }

    /**
     * Shown by onSongLoaded when the primary source is missing.
     */
    private void showAlertA() {
        new DialogBuilder(activity)
                .setTitle(R.string.source_missing_title)
                .setMessage(R.string.source_missing_message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {})
                .show();
    }

    /**
     * Shown by onSongLoaded when a source has quality but no tracks.
     */
    private void showAlertB() {
        new DialogBuilder(activity)
                .setTitle(R.string.stems_missing_title)
                .setMessage(R.string.stems_missing_message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {})
                .show();
    }

    private void hideSpinner() {
        spinner.setVisibility(View.GONE);
    }

    /**
     * While playing, the seekbar stops accepting seeks and the screen is kept on; pausing restores
     * both.
     */
    private void applyPlaying(boolean playing) {
        playButton.setActive(playing);
        waveform.setIsPlaying(playing);
        seekbar.setSeekEnabled(!playing);
        artworkPanel.setPlaying(playing);
        ScreenUtils.setKeepScreenOn(activity, playing);
    }

    private void showContent() {
        hideSpinner();
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses any countdown popup and detaches from the presenter, so no callback reaches this
     * screen's views afterwards.
     */
    public void release() {
        if (timerPopup != null) {
            timerPopup.dismiss();
            timerPopup = null;
        }
        presenter.detachListener(this);
    }

    /**
     * True removes the marker cap and hides the limit button; false restores the cap of 6 and
     * shows the button. The same flag sets the adapter's edit mode.
     */
    public void setLimitState(boolean showLogin) {
        if (showLogin) {
            showUnlimited();
        } else {
            showLimited();
        }
        adapter.setEditMode(showLogin);
    }

    private void showUnlimited() {
        playbackLimit = Integer.MAX_VALUE;
        limitButton.setVisibility(View.GONE);
        limitLabel.setText(R.string.markers_unlimited);
    }

    private void showLimited() {
        playbackLimit = 6;
        limitButton.setVisibility(View.VISIBLE);
        // Rebinding on each call is harmless, since a view holds only one click listener.
        limitButton.setOnClickListener(this::onBackClicked);
        limitLabel.setText(R.string.markers_limited);
    }

    private void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCountInChanged(boolean countIn) {
        countInButton.setIconEnabled(countIn);
    }

    /**
     * A non-null value is divided by 1000 with integer division, so 2500 shows "2" and 999 shows
     * "0", next to the count-in button. Null ends the countdown and drops the popup.
     */
    @Override
    public void onCountdownChanged(Integer value) {
        if (value != null) {
            if (timerPopup == null) {
                timerPopup = new PopupHint(playButton.getContext());
            }
            String formatted = String.format(Locale.getDefault(), "%d", value / 1000);
            timerPopup.showText(formatted, countInButton);
        } else if (timerPopup != null) {
            timerPopup.dismiss();
            timerPopup = null;
        }
    }

    /**
     * For the storage-permission error, the URI is parsed from the cause's message. A null
     * exception, a missing cause or a parse failure is caught and leaves the URI null, and the
     * host is told in every case. The error view then replaces the content and the spinner.
     */
    @Override
    public void onLoadError(ErrorCode error, Exception ex) {
        if (error == AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NEED_READ_STORAGE_PERMISSION) {
            Uri uri = null;
            try {
                Throwable cause = ex.getCause();
                uri = cause != null ? Uri.parse(cause.getMessage()) : null;
            } catch (Exception ignored) {}
            LabelText intent = uri != null ? LabelText.ofText(uri.toString()) : null;
            listener.onPlaybackError(intent);
        }
        contentView.setVisibility(View.GONE);
        hideSpinner();
        errorView.setVisibility(View.VISIBLE);
        errorView.showError(error, ex);
    }

    /**
     * Hops to the UI thread, since the view updates in applyPlaying must run there.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
        activity.runOnUiThread(() -> applyPlaying(playing));
    }

    /**
     * The position goes into the model, then both views redraw without resetting their zoom.
     */
    @Override
    public void onPositionChanged(double v) {
        playbackState.setZoom(v);
        refreshWaveform(false);
    }

    /**
     * Only errors that are a FailureReason are shown; any other code is ignored here.
     */
    @Override
    public void onPlaybackError(ErrorCode error, Exception ex) {
        if (error instanceof FailureReason) {
            ErrorFormatter.show(activity, (FailureReason) error, ex);
        }
    }

    @Override
    public void onLoadSettingsRequested(MediaItem info) {
        controller.loadSettings(info);
    }

    @Override
    public void onScrollModelChanged(ScrollModel model) {
        seekbar.setTimeline(model);
        waveform.setViewport(model);
    }

    /**
     * A new track resets the screen: content and error views are hidden and the spinner is shown
     * until onLoadStarted calls showContent.
     */
    @Override
    public void onTrackConfigChanged(WaveformResult config, Mixdown track) {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        showSpinner();
        playbackState.load(config, track);
        // Example: a track without quality, a config without tracks and an empty results list show
        // emptyHint. The same case with results shows listHint. A null track, a track with
        // quality, or a config with tracks hides both.
        boolean showHint = track != null && !track.hasQuality() && !config.hasTracks();
        emptyHint.setVisibility(showHint && config.results.isEmpty() ? View.VISIBLE : View.GONE);
        listHint.setVisibility(!showHint || config.results.isEmpty() ? View.GONE : View.VISIBLE);
        // Resets the zoom only here, when a new track arrives.
        refreshWaveform(true);
        if (track != null && track.hasQuality()) {
            stemPanel.bind(track);
        } else {
            stemPanel.hide();
        }
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        emptyIndicator.setVisibility(!config.hasTracks() && config.results.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        speedButton.setVisibility(!config.hasTracks() ? View.GONE : View.VISIBLE);
        Menu menu = toolbar.getMenu();
        boolean hasInfo = menu.findItem(R.id.action_reset_all) != null;
        // Previous, next and the reset item appear only for a track whose source is present and
        // when no empty-state hint is showing.
        boolean visible = track != null && !showHint && !SourceChecks.isMissing(track.getSource());
        previousButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The reset item is added or removed so the menu always matches visible. A new item copies
        // the stop item's visibility.
        if (hasInfo && !visible) {
            menu.removeItem(R.id.action_reset_all);
        } else if (!hasInfo && visible) {
            MenuItem item = menu.add(0, R.id.action_reset_all, 0, R.string.reset_all);
            item.setShowAsAction(2);
            item.setVisible(menu.findItem(R.id.action_stop).isVisible());
        }
    }

    /**
     * Gives both widgets the same model. resetZoom is true only for a newly loaded track.
     */
    private void refreshWaveform(boolean resetZoom) {
        waveform.setWaveform(playbackState, resetZoom);
        seekbar.setPlaybackModel(playbackState);
    }

    @Override
    public void onLoadStarted() {
        // Posted to the UI thread like onPlayingChanged.
        activity.runOnUiThread(() -> showContent());
    }

    @Override
    public void onCompleted() {
        DialogHelper.showDialog(activity);
    }

    /**
     * A null song hides the info block. When the layout has no title view, the info block is left
     * as it was.
     */
    @Override
    public void onSongReady(MediaSource song, MediaItem info) {
        if (song == null) {
            infoContainer.setVisibility(View.GONE);
            return;
        }
        if (titleText != null) {
            infoContainer.setVisibility(View.VISIBLE);
            titleText.setText(song.getTitle());
            subtitleText.setText(info != null ? info.getName() : null);
        }
    }

    @Override
    public void onSaveSettingsRequested(Track3 track) {
        controller.saveSettings(track);
    }

    /**
     * A missing source or a separated track without stems shows an alert and stops; only a
     * RecordingTrackState (a song with its metadata) is then passed to the controller.
     */
    @Override
    public void onSongLoaded(Track3 track, MediaSource song) {
        Mixdown tracks = track.getPrimarySource();
        if (SourceChecks.isMissing(tracks.getSource())) {
            showAlertA();
            return;
        }
        if (tracks.hasQuality() && tracks.getTrackCount() == 0) {
            showAlertB();
            return;
        }
        if (song instanceof RecordingTrackState) {
            RecordingTrackState recording = (RecordingTrackState) song;
            controller.selectSong(track, recording.getMediaMetadata(), song.getBitrate());
        }
    }

    @Override
    public void onUndoStateChanged(boolean canUndo, boolean canRedo) {
        if (canUndo != undoEnabled) {
            markerControl.replaceActionItemAt(
                    new SpeedDialActionItem.Builder(R.id.marker_undo, R.drawable.ic_undo_24dp).setLabel("Undo").setFabImageTintColor(canUndo ? 0x80000000 : accentColor).create(),
                    3);
            undoEnabled = canUndo;
        }
        if (canRedo != redoEnabled) {
            markerControl.replaceActionItemAt(
                    new SpeedDialActionItem.Builder(R.id.marker_redo, R.drawable.ic_redo_24dp).setLabel("Redo").setFabImageTintColor(canRedo ? 0x80000000 : accentColor).create(),
                    4);
            redoEnabled = canRedo;
        }
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        reverseSwitch.setChecked(buffering);
    }

    /**
     * Anchored on the overflow action's view. The two items open save settings and load settings
     * through the presenter.
     */
    private void showOverflowMenu(Toolbar toolbar) {
        new OverflowMenu(toolbar.findViewById(R.id.action_overflow))
                .addItem(R.id.action_skip_previous, R.string.action_skip_previous, R.drawable.ic_skip_previous_24dp, this::onSaveSettingsClicked)
                .addItem(R.id.action_clear_markers, R.string.action_clear_markers, R.drawable.ic_more_vert_24dp, this::onLoadSettingsClicked)
                .show();
    }
}
