/*
 * Drives a bottom sheet that lists timeline markers and the loop settings. The constructor
 * connects the loop start and end spinners, the marker list, the loop switch and the clear and
 * back buttons to PlayerControls. bind pushes a Timeline back into those widgets. Editing a marker
 * opens a dialog that splits its time into minutes, seconds and milliseconds, then sends the
 * recombined value through updateMarker. Collapsing the sheet clears the list selection.
 */
package M3;

import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.playback.PlayerControls;
import app.ui.ConfirmationDialogs;
import dialog.DialogBuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gartetec.speedadjuster.R;

import java.util.List;
import java.util.Locale;

class SpeedPanel {
    private final Context context;
    private final BottomSheetBehavior sheetBehavior;
    private final TrackAdapter presetAdapter;
    private final SpeedAdapters spinnerAdapters;
    private final TrimSpinners sliderHelper;
    private final PlayerControls controls;
    private final SwitchCompat enabledSwitch;
    private final View placeholder;

    SpeedPanel(View root, PlayerControls controls) {
        this.controls = controls;
        this.context = root.getContext();
        spinnerAdapters = new SpeedAdapters(this.context, R.layout.spinner_dark);
        // The spinners share these adapters, and their start and end choices go to
        // setLoopStartIndex and setLoopEndIndex.
        sliderHelper = new TrimSpinners(root, spinnerAdapters);
        sliderHelper.setListeners(controls::setLoopStartIndex, controls::setLoopEndIndex);
        RecyclerView recentsList = root.findViewById(R.id.presetList);
        recentsList.setLayoutManager(new LinearLayoutManager(context));
        recentsList.setHasFixedSize(true);
        presetAdapter = new TrackAdapter(root, new TrackAdapter.AdapterCallbacks() {
            @Override
            public void onTrackClick(TimelineItem track) {
                // Tapping a row seeks playback to that marker.
                controls.seekToMarker(track);
            }

            @Override
            public void onTrackSeek(TimelineItem bundle, double offset) {
                // The given offset is the base the dialog shows the marker's time relative to.
                showEditDialog(bundle, offset);
            }

            @Override
            public void onConfirmSelection(List queue) {
                // The confirmed selection is removed from the timeline as segments.
                controls.removeSegments(queue);
            }
        });
        recentsList.setAdapter(presetAdapter);
        placeholder = root.findViewById(R.id.emptyPlaceholder);
        enabledSwitch = root.findViewById(R.id.enabled_switch);
        // The switch state is passed straight to setLoopEnabled, so checked means the loop is on.
        enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> controls.setLoopEnabled(isChecked));
        root.findViewById(R.id.btnClear).setOnClickListener(this::onClearClick);
        sheetBehavior = BottomSheetBehavior.from(root);
        // Any collapse, whether from a drag, the back button or clearing, drops the list
        // selection.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    presetAdapter.clearSelection();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        root.findViewById(R.id.btnBack).setOnClickListener(this::onPrimaryClick);
    }

    private void hideSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showClearConfirmation(Context context) {
        // On confirmation, clearAndHide removes all markers and collapses the sheet.
        ConfirmationDialogs.showConfirmationWithTitle(context, this::clearAndHide, R.string.speedclear_prompt);
    }

    private void showEditDialog(TimelineItem track, double initialValue) {
        // Inflated without a parent because the dialog supplies its own container.
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.edit_preset, null);
        AlertDialog dialog = new DialogBuilder(context)
                .setTitle(R.string.edit_title)
                .setView(dialogLayout)
                .create();
        EditText title = dialogLayout.findViewById(R.id.edit_label);
        title.setText(track.name());
        EditText minutes = dialogLayout.findViewById(R.id.minutes_value);
        EditText seconds = dialogLayout.findViewById(R.id.seconds_value);
        EditText millis = dialogLayout.findViewById(R.id.millis_value);
        // Split the position relative to the start into minutes, seconds and milliseconds
        long valueMillis = Math.round(track.getValue() - initialValue);
        // Example: 125750.2 - 0 rounds to 125750, giving m = 2, s = 5 and ms = 750. A negative
        // difference gives negative parts, since Java remainders take the dividend's sign.
        long m = valueMillis / 60000;
        long s = (valueMillis % 60000) / 1000;
        long ms = valueMillis % 1000;
        minutes.setText(String.format(Locale.getDefault(), "%d", m));
        seconds.setText(String.format(Locale.getDefault(), "%d", s));
        millis.setText(String.format(Locale.getDefault(), "%d", ms));
        View cancelButton = dialogLayout.findViewById(android.R.id.button2);
        View okButton = dialogLayout.findViewById(android.R.id.button1);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // The dialog stays open until updateMarker accepts the values; the OK button's default dismiss
        // is not used.
        okButton.setOnClickListener(v ->
                applyEditedTime(minutes, seconds, millis, track, title, initialValue, dialog, dialogLayout, v));
        dialog.show();
    }

    private void clearAndHide() {
        controls.clearMarkers();
        hideSheet();
    }

    /**
     * Reverses the split in showEditDialog. Empty fields count as 0, and text that does not parse
     * shows the error view with the dialog left open.
     */
    private void applyEditedTime(EditText minutes, EditText seconds, EditText millis, TimelineItem track, EditText title, double offset, AlertDialog dialog, View layout, View v) {
        String minutesStr = minutes.getText().toString();
        String secondsStr = seconds.getText().toString();
        String millisStr = millis.getText().toString();
        try {
            int minutesValue = minutesStr.isEmpty() ? 0 : Integer.parseInt(minutesStr);
            int secondsValue = secondsStr.isEmpty() ? 0 : Integer.parseInt(secondsStr);
            int millisValue = millisStr.isEmpty() ? 0 : Integer.parseInt(millisStr);
            // The long constants keep the sum in long arithmetic, e.g. 2, 5, 750 gives 125750.
            // Adding the offset turns the relative time back into an absolute one.
            long durationMillis = minutesValue * 60L * 1000L + secondsValue * 1000L + millisValue;
            // A false result means the marker was not updated, and it shows the same error view as
            // bad input.
            boolean consumed = controls.updateMarker(track,
                    title.getText().toString(), durationMillis + offset);
            if (consumed) {
                dialog.dismiss();
            } else {
                layout.findViewById(R.id.musicName_error).setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            layout.findViewById(R.id.musicName_error).setVisibility(View.VISIBLE);
        }
    }

    private void onClearClick(View v) {
        showClearConfirmation(v.getContext());
    }

    private void onPrimaryClick(View v) {
        // The back button first clears an active selection, and it collapses the sheet only when
        // there is none.
        if (presetAdapter.isSelectionActive()) {
            presetAdapter.clearSelection();
        } else {
            hideSheet();
        }
    }

    /**
     * Refreshes the marker list for the given range, the spinner lists, the loop selection and the
     * switch from one Timeline.
     */
    public void bind(Timeline timeline, double startTime, double endTime) {
        presetAdapter.filterByRange(timeline, startTime, endTime);
        spinnerAdapters.refresh(timeline);
        sliderHelper.setSelection(timeline.getMainStartIndex(), timeline.getMainEndIndex());
        // Sets the switch only when it differs. Doing so also fires its change listener, which
        // forwards the value to setLoopEnabled.
        if (enabledSwitch.isChecked() != timeline.isEnabled()) {
            enabledSwitch.setChecked(timeline.isEnabled());
        }
        // The empty placeholder shows only when the timeline has no segments.
        placeholder.setVisibility(timeline.getSegmentCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void expandSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public SpeedAdapters getSpinnerAdapters() {
        return spinnerAdapters;
    }
}
