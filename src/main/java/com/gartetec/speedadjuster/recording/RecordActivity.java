/*
 * Drives a recording from the screen. It binds a RecordingViewModel, receives the
 * RecordingControls once they are available, and mirrors their observable state onto the record
 * button, timer, VU meter, name field and the stop and discard buttons. Taps reach the controls
 * only after they have arrived, and starting also waits for permissionHelper.runWhenGranted. When
 * the state carries a completed recording, the activity returns it as its result and finishes. The
 * playlist id from the launching intent goes with each start request.
 */
package com.gartetec.speedadjuster.recording;

import permission.AudioStoragePermissions;
import permission.NotificationPermissionHelper;
import livedata.LiveDataObservable;
import controls.RecordingControls;
import util.DialogLauncher;
import app.media.FileUtils;
import app.resources.PermissionHelper;
import playback.service.ErrorCode;
import errors.AccessErrorCode;
import errors.ErrorFormatter;
import errors.FailureReason;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.RecordPulse;
import com.gartetec.speedadjuster.widget.VUMeterDigital;

import java.util.UUID;

public class RecordActivity extends AppCompatActivity {
	/**
	 * The same request code is used to request the notification permission and to match its
	 * result.
	 */
	private static final int REQUEST_RECORD_AUDIO = 549;

	private RecordingControls model;
	private VUMeterDigital vuMeter;
	private Chronometer timer;
	private FloatingActionButton recordButton;
	private EditText nameInput;
	private View discardButton;
	private View stopButton;
	private RecordPulse recordPulse;
	private ObjectAnimator blinkAnimator;
	private final AudioStoragePermissions permissionHelper = new AudioStoragePermissions();

	/**
	 * Stores the UUID as a Serializable extra under "playlistId", which onCreate reads back.
	 */
	public static Intent createIntent(Activity parent, UUID playlistId) {
		Intent intent = new Intent(parent, RecordActivity.class);
		intent.putExtra("playlistId", playlistId);
		return intent;
	}

	/**
	 * Wires each observable of the controls to its view handler under this activity's scope: UI
	 * state, input level, the stopped flag (name editable) and the running flag (discard enabled).
	 */
	private void bindControls(RecordingControls recorder) {
		LiveDataObservable.Scope scope = LiveDataObservable.scopeOf(this);
		recorder.getUiState().subscribe(scope, (v) -> onRecordingState((SegmentData) v));
		recorder.getLevel().subscribe(scope, (v) -> onLevel((Double) v));
		recorder.isStopped().subscribe(scope, (v) -> setNameEnabled((Boolean) v));
		recorder.isRunning().subscribe(scope, (v) -> setDiscardEnabled((Boolean) v));
	}

	@Override protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_record);

		UUID playlistId = (UUID) getIntent().getSerializableExtra("playlistId");

		findViewById(R.id.back).setOnClickListener(this::onBackClicked);
		vuMeter = findViewById(R.id.record_peak);
		timer = findViewById(R.id.record_timer);
		recordButton = findViewById(R.id.record_save);
		nameInput = findViewById(R.id.filename_edit);
		discardButton = findViewById(R.id.discard_touch);
		// Pulses the button image alpha 255 to 128 to 255 once per second, repeating until ended.
		blinkAnimator = ObjectAnimator.ofInt(recordButton, "imageAlpha", 255, 128, 255);
		blinkAnimator.setDuration(1000);
		blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// Converts a 2dp stroke to pixels for the current density; for example, density 3 gives
		// 6px.
		float pulseStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());
		recordPulse = new RecordPulse(recordButton, pulseStroke, Color.WHITE);

		// Asks FileUtils for an unused name in the output directory and shows it without the
		// extension; for example, "Recording.m4a" becomes "Recording".
		String defaultName = FileUtils.uniqueFile("Recording", ".m4a", FileUtils.outputDirectory()).getName();
		nameInput.setText(defaultName.substring(0, defaultName.lastIndexOf('.')));

		// The meter scale runs from -60 to -10.
		vuMeter.setRange(-60.0, -10.0);
		vuMeter.resetLevel();
		recordButton.setOnClickListener((v) -> onSaveClicked(playlistId, v));
		discardButton.setOnClickListener(this::onDiscardClicked);
		stopButton = findViewById(R.id.record_stop_touch);
		stopButton.setOnClickListener(this::onStopClicked);
		// Stop and discard stay hidden until a state with controlsVisible arrives.
		stopButton.setVisibility(View.INVISIBLE);
		discardButton.setVisibility(View.INVISIBLE);

		RecordingViewModel vmodel = new ViewModelProvider(this).get(RecordingViewModel.class);
		vmodel.bind();
		// The controls arrive asynchronously after bind. Until then model is null and the click
		// handlers do nothing.
		vmodel.getBinderLiveData().observe(this, (v) -> setModel((RecordingControls) v));

		// Asks for notification permission on API 23 and later, routing the request through
		// PermissionHelper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationPermissionHelper.requestNotificationPermission(this, (permission, callback) -> PermissionHelper.requestPermissions(this, permission, callback),
					REQUEST_RECORD_AUDIO);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		blinkAnimator.cancel();
		recordPulse.release();
		recordPulse = null;
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// permissionHelper sees every result, but only this request code is passed on to the
		// notification helper.
		if (requestCode == REQUEST_RECORD_AUDIO) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				NotificationPermissionHelper.onRequestPermissionsResult(this, (permission, callback) -> PermissionHelper.requestPermissions(this, permission, callback),
						requestCode, permissions, grantResults);
			}
		}
	}

	private void onBackClicked(View v) {
		finish();
	}

	private void saveRecording(UUID playlistId) {
		model.start(nameInput.getText().toString(), playlistId);
	}

	private void onSaveClicked(UUID playlistId, View v) {
		if (model != null) {
			// The start is deferred until the permission check grants it; the name is read from
			// the field at that moment.
			permissionHelper.runWhenGranted(this, () -> saveRecording(playlistId));
		}
	}

	private void onStopClicked(View v) {
		if (model != null) {
			model.stop();
		}
	}

	private void discardRecording() {
		if (model != null) {
			model.cancel();
		}
	}

	private void onDiscardClicked(View v) {
		// Discarding needs confirmation; discardRecording is passed as the confirmed action.
		DialogLauncher.confirm(this, RESULT_CANCELED, R.string.discard_recording_title, R.string.discard_recording_text,
				this::discardRecording);
	}

	/**
	 * A null level resets the meter instead of drawing a value.
	 */
	private void onLevel(Double level) {
		if (level != null) {
			vuMeter.setLevel(level);
		} else {
			vuMeter.resetLevel();
		}
	}

	private void onRecordingState(SegmentData state) {
		if (state == null) {
			return;
		}

		if (state.controlsVisible) {
			stopButton.setVisibility(View.VISIBLE);
			discardButton.setVisibility(View.VISIBLE);
		} else {
			stopButton.setVisibility(View.INVISIBLE);
			discardButton.setVisibility(View.INVISIBLE);
		}

		// A completed recording ends the screen at once with RESULT_OK, and the remaining updates
		// are skipped.
		if (state.completedRecording != null) {
			setResult(RESULT_OK, new Intent().putExtra("completedRecording", state.completedRecording));
			finish();
			return;
		}

		// While finalising, the button is disabled and shows the pulse animation. Otherwise it
		// switches between the pause and record icon and label.
		if (state.finalising) {
			recordButton.setEnabled(false);
			recordButton.setImageDrawable(recordPulse);
			recordPulse.start();
		} else {
			recordButton.setEnabled(true);
			recordButton.setImageResource(state.recording ? R.drawable.ic_pause : R.drawable.ic_record);
			((TextView) findViewById(R.id.record_label)).setText(state.recording ? R.string.notification_action_pause : R.string.record);
		}

		// Only a non-null name overwrites what the user typed.
		if (state.name != null) {
			nameInput.setText(state.name);
		}

		if (state.blinking) {
			blinkAnimator.start();
		} else {
			blinkAnimator.end();
		}

		if (state.timerRunning) {
			timer.start();
		} else {
			timer.stop();
		}

		// Calculate the base as the RTC value of the elapsedRealTime timer base
		long interval = SystemClock.elapsedRealtime() - System.currentTimeMillis();
		// Treats elapsedBase as wall-clock time. For example, with elapsedBase 1,000,000,
		// elapsedRealtime 5,000 and currentTimeMillis 1,002,000, the interval is -997,000 and the
		// base is 3,000, so the chronometer shows 2 seconds.
		timer.setBase(state.elapsedBase + interval);

		ErrorCode error = state.error;
		// An invalid file name is shown on the name field. Other FailureReasons go to
		// ErrorFormatter.report, and anything else, including a detail with no code, gets a
		// generic snackbar.
		if (error != null || state.errorDetail != null) {
			if (error instanceof FailureReason) {
				FailureReason reason = (FailureReason) error;
				if (reason == AccessErrorCode.ACCESS_INVALID_FILE_NAME) {
					nameInput.setError(ErrorFormatter.format(this, reason, state.errorDetail));
				} else {
					ErrorFormatter.report(this, reason, state.errorDetail);
				}
			} else {
				Snackbar.make(recordButton, getString(R.string.generic_error), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	private void setModel(RecordingControls recorderController) {
		model = recorderController;
		if (recorderController != null) {
			bindControls(recorderController);
		}
	}

	private void setNameEnabled(Boolean nameEnabled) {
		// Null counts as false, here and for the discard button.
		nameInput.setEnabled(Boolean.TRUE.equals(nameEnabled));
	}

	private void setDiscardEnabled(Boolean discardEnabled) {
		discardButton.setEnabled(Boolean.TRUE.equals(discardEnabled));
	}
}
