/*
 * Owns a RecordingManager and exposes it to bound clients as RecordingControls through
 * LocalBinder. It watches the controls' active flag to enter and leave the foreground with an
 * ongoing notification. The notification's stop action, its delete intent and a registered
 * broadcast receiver all stop the recording. When the UI state reports a completed recording, the
 * service updates the track's export in the repository and posts a CompletedRecording to the
 * static recordingResult LiveData. onDestroy leaves the foreground, unregisters the receiver and
 * releases the manager.
 */
package com.gartetec.speedadjuster.recording;

import androidx.core.content.ContextCompat;

import androidx.core.app.NotificationCompat;
import livedata.LiveDataObservable;
import controls.RecordingControls;
import app.effects.params.LabelText;
import app.effects.params.Result;
import app.effects.params.TrackEntry;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.MutableLiveData;

public class RecordingService extends LifecycleService {
	private static final String NOTIFICATION_STOP_RECORDING = "com.gartetec.tempo.action.stop_recording";
	private static final int NOTIFICATION_RECORDING = 1212;

	/**
	 * Static, so observers can read the latest completed recording without binding to the service.
	 */
	public static MutableLiveData recordingResult = new MutableLiveData();

	private RecordingManager controller;
	private RecordingControls recorder;
	private final String channelId = "uptempo-recording";
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Records whether startForeground was called, so the stop path runs at most once per start.
	 */
	boolean foreground = false;

	@Override public void onCreate() {
		super.onCreate();
		// Clears any notifications this app posted before building its own.
		NotificationManagerCompat.from(this).cancelAll();

		// Notification channels exist only from API 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel(getString(R.string.recording_channel_name), getString(R.string.recording_channel_desc), channelId);
		}

		controller = new RecordingManager(this);
		recorder = new RecordingControlsAdapter(controller);

		// A true active flag starts the foreground and false stops it; null is ignored.
		recorder.isActive().subscribe(LiveDataObservable.scopeOf(this), (v) -> onRecordingToggled((Boolean) v));
		recorder.getUiState().subscribe(LiveDataObservable.scopeOf(this), (v) -> publishResult((SegmentData) v));

		IntentFilter filter = new IntentFilter();
		// Maximum priority puts this receiver ahead of others for ordered broadcasts of this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(NOTIFICATION_STOP_RECORDING);
		ContextCompat.registerReceiver(this, stopReceiver, filter, 2);
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The system does not restart the service after killing it; it lives through binding and
		// the explicit start made when recording begins.
		return Service.START_NOT_STICKY;
	}

	@Override public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return new LocalBinder();
	}

	@Override public void onDestroy() {
		// The foreground and receiver are torn down before the manager's release is queued, and
		// controller is then nulled.
		stopForegroundRecording();
		unregisterReceiver(stopReceiver);
		if (controller != null) {
			controller.releaseAll();
		}
		controller = null;
		super.onDestroy();
	}

	private void stopForegroundRecording() {
		if (foreground) {
			// stopService undoes the startService call made when recording began;
			// stopForeground(true) also removes the notification.
			stopService(serviceIntent());
			stopForeground(true);
			foreground = false;
		}
	}

	private void startForegroundRecording() {
		foreground = true;
		// startForeground uses the current time as the notification's time. startService then
		// keeps the service started beyond its bindings.
		startForeground(NOTIFICATION_RECORDING, buildNotification(System.currentTimeMillis()));
		startService(serviceIntent());
	}

	@Override public void onTaskRemoved(Intent rootIntent) {
		if (recorder != null) {
			// Removing the task stops and saves any recording in progress.
			recorder.stop();
		}
	}

	private void onRecordingToggled(Boolean mode) {
		if (mode == null) {
			return;
		}
		if (mode) {
			startForegroundRecording();
		} else {
			stopForegroundRecording();
		}
	}

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			if (recorder != null) {
				String action = intent.getAction();
				if (action != null && action.equals(NOTIFICATION_STOP_RECORDING)) {
					recorder.stop();
				}
			}
		}
	};

	protected PendingIntent createStopIntent() {
		// This broadcast carries only the action, which matches the receiver registered in
		// onCreate.
		Intent stop = new Intent(NOTIFICATION_STOP_RECORDING);
		stop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getBroadcast(this, NOTIFICATION_RECORDING, stop, PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentFlags());
	}

	private Intent serviceIntent() {
		return new Intent(this, RecordingService.class);
	}

	private Notification buildNotification(Long timestamp) {
		// The builder and its stop action are made once and reused; later calls only refresh the
		// time, title, ongoing flag and content intent.
		if (notificationBuilder == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
			// The same PendingIntent serves as both the delete intent and the action, so swiping
			// the notification away also stops the recording.
			PendingIntent stopAction = createStopIntent();
			// The obfuscated setters ran in alphabetical order (addAction=b ... setWhen=A), so z is setVisibility; 1 = VISIBILITY_PUBLIC.
			builder.setColor(getResources().getColor(R.color.colorAccent)).setCategory(Notification.CATEGORY_TRANSPORT)
					.setVisibility(Notification.VISIBILITY_PUBLIC).setDeleteIntent(stopAction).setUsesChronometer(true).setSmallIcon(R.drawable.ic_notification);
			NotificationCompat.Action stopAction2 =
					new NotificationCompat.Action(R.drawable.ic_notify_stop, getString(R.string.notify_stop_recording_action), stopAction);
			builder.addAction(stopAction2);
			notificationBuilder = builder;
		}

		// A null timestamp hides the time; otherwise the chronometer counts from it.
		if (timestamp == null) {
			notificationBuilder.setShowWhen(false);
		} else {
			notificationBuilder.setWhen(timestamp);
			notificationBuilder.setShowWhen(true);
		}

		notificationBuilder.setContentTitle(getResources().getString(R.string.notify_recording))
				.setOngoing(foreground);

		Intent resultIntent = new Intent(this, RecordActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Tapping the notification opens RecordActivity with its declared parent stack, without a
		// playlistId extra.
		stackBuilder.addNextIntentWithParentStack(resultIntent);
		notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, (PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentFlags())));

		return notificationBuilder.build();
	}

	private int pendingIntentFlags() {
		// FLAG_IMMUTABLE exists from API 23; earlier versions get no extra flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PendingIntent.FLAG_IMMUTABLE;
		} else {
			return 0;
		}
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private void createChannel(String name, String description, String id) {
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel;
		// Low importance means no sound; the channel also shows no badge and is visible on the
		// lock screen.
		channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
		channel.setDescription(description);
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		mgr.createNotificationChannel(channel);
	}

	private void publishResult(SegmentData state) {
		// Only states carrying a completed recording are stored; the Uri string becomes the export
		// label for state.trackId.
		if (state != null && state.completedRecording != null) {
			ServiceLocator.getTrackRepository(this).updateExport(state.trackId, LabelText.ofText(state.completedRecording), (value) -> { Result result = (Result) value;
				TrackEntry track = (TrackEntry) result.getValue();
				// A result is posted only when the update succeeded and returned a track.
				if (result.isSuccess() && track != null) {
					recordingResult.postValue(new CompletedRecording(track));
				}
			});
		}
	}

	public class LocalBinder extends Binder {
		/**
		 * Returns the adapter created in onCreate, through which bound clients drive recording.
		 */
		public RecordingControls getController() {
			return recorder;
		}
	}

	public static class CompletedRecording {
		public boolean consumed = false;
		public final TrackEntry recording;

		CompletedRecording(TrackEntry recording) {
			this.recording = recording;
		}
	}
}
