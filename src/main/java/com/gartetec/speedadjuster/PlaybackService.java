/*
 * Runs audio playback as a lifecycle-aware bound service. It keeps one PlaybackPresenter and
 * mirrors its state into a media session, a notification and audio focus. onCreate builds the
 * notification helper, then the player through initPlayer, which first rewrites the stored "uri"
 * preference. It then observes recording results, pushes track info and registers a receiver for
 * the app's action broadcasts. The presenter reports back through the PlayerController methods.
 * updatePosition and showStoppedNotification keep a base position, a base wall-clock time and a
 * speed, and estimatePositionMs extrapolates from them. Media session callbacks, broadcast actions
 * and focus changes all drive that same presenter.
 */
package com.gartetec.speedadjuster;

import app.media.MediaStoreHelper;

import app.library.list.LibraryView;

import app.controls.MediaButtonSettings;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.lifecycle.LifecycleService;

import app.resources.AppBase;
import app.resources.PlayerActionListener;
import app.resources.PlayerController;
import app.session.MediaSessionHelper;
import app.session.MetadataTrackInfo;
import app.session.NotificationHelper;
import app.session.TrackInfo;
import app.sollelia.PitchAlgorithmPrefs;

import com.gartetec.speedadjuster.audio.UriAudioSource;
import com.gartetec.speedadjuster.recording.RecordingService;

import app.media.MediaInfo;

import androidx.core.content.ContextCompat;

import playback.service.TrackUtils;

public class PlaybackService extends LifecycleService implements PlayerController {
	private NotificationHelper mNotificationHelper;
	/**
	 * Passed to the presenter and also read in onMediaButtonEvent to decide whether skip keys move
	 * between markers instead of tracks.
	 */
	private MediaButtonSettings mSessionHelper;

	/**
	 * Sends each message both to logcat under the "PlaybackService" tag and to AppBase.logEvent.
	 */
	public static void logMessage(String msg) {
		Log.d("PlaybackService", msg);
		AppBase.logEvent(msg);
	}

	private PlaybackPresenter mPlayer;

	/**
	 * Returns null once onDestroy has released and cleared the session helper, so callers must
	 * handle a null token.
	 */
	public MediaSessionCompat.Token getMediaSessionToken() {
		MediaSessionHelper sessionHelper = mediaSessionHelper;
		if (sessionHelper != null) {
			return sessionHelper.getToken();
		} else {
			return null;
		}
	}

	/**
	 * Handed to NotificationHelper when it is built; the service itself does not register it in
	 * this class.
	 */
	private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Audio output is about to become noisy, e.g. headphones were disconnected.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (mPlayer != null) {
					mPlayer.stopPlayer();
				}
			}
		}
	};

	private NotificationHelper createNotificationController() {
		mNotificationHelper = new NotificationHelper(this, mNoisyReceiver);

		return mNotificationHelper;
	}

	/**
	 * Maps the six action strings onto presenter calls. Unknown actions, null actions and
	 * broadcasts that arrive after onDestroy has cleared mPlayer do nothing.
	 */
	private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPlayer != null) {
				String action = intent.getAction();
				if (action != null) {
					switch (action) {
						case "com.gartetec.tempo.action.play_stop":
							mPlayer.togglePlayback();
							break;
						case "com.gartetec.tempo.action.end_playback":
							mPlayer.stopWithUi();
							break;
						case "com.gartetec.tempo.action.previous":
							mPlayer.previousMarker();
							break;
						case "com.gartetec.tempo.action.next":
							mPlayer.nextMarker();
							break;
						case "com.gartetec.tempo.action.previous_track":
							mPlayer.previousTrack();
							break;
						case "com.gartetec.tempo.action.next_track":
							mPlayer.nextTrack();
							break;
					}
				}
			}
		}
	};

	/**
	 * Both transient losses, including the can-duck case, call onLoopChanged(true), and any of the
	 * three gain codes calls onLoopChanged(false). A permanent loss ends playback through
	 * finishPlayback, and any other code is ignored.
	 */
	private final AudioManager.OnAudioFocusChangeListener mLossListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (mPlayer == null) {
				return;
			}

			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
					focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
				mPlayer.onLoopChanged(true);
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				mPlayer.finishPlayback();
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN ||
					focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT ||
					focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
				mPlayer.onLoopChanged(false);
		}
	};

	/**
	 * Creates and initializes the player, migrating the stored track URI first if needed.
	 */
	private PlaybackPresenter initPlayer() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String uri = prefs.getString("uri", null);
		// The stored value is compared as an exact string. Any other value, including null, falls
		// through to the document-URI branch.
		if ("android.resource://com.gartetec.tempo/2131230746".equals(uri)) {
			// Replace the bundled demo resource URI with the default track URI.
			prefs.edit().putString("uri", TrackUtils.getExampleUri()).apply();
		} else {
			if (uri != null) {
				Uri sourceUri = Uri.parse(uri);
				// Only document-provider URIs are resolved. The preference is rewritten only when
				// resolution yields a different URI, so once migrated, later starts write nothing.
				if (DocumentsContract.isDocumentUri(PlaybackService.this, sourceUri)) {
					Uri mediaStoreUri = MediaStoreHelper.resolveToMediaUri(PlaybackService.this, sourceUri);
					if (!sourceUri.equals(mediaStoreUri)) {
						prefs.edit().putString("uri", mediaStoreUri.toString()).apply();
					}
				}
			}
		}

		// Unregistered in onDestroy with the same field, so both calls use one listener instance.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
		mSessionHelper = new MediaButtonSettings(this);
		// The presenter receives this service as its PlayerController, so its callbacks land in
		// the methods below.
		mPlayer = new PlaybackPresenter(ServiceLocator.getTrackRepository(this), this, UriAudioSource.createPlayer(this), ServiceLocator.createPlaybackController(this), ServiceLocator.getEffectsRegistry(this), mSessionHelper, new FileUndoStore(this));
		// Reads the pitch algorithm once here; later changes arrive through onPreferenceChanged.
		mPlayer.setEffectListener(PitchAlgorithmPrefs.getPitchAlgorithm(this));
		return mPlayer;
	}

	/**
	 * While a service instance has mActionReceiver registered, this broadcast turns into
	 * stopWithUi on its presenter.
	 */
	public static void sendEndPlaybackBroadcast(Context context) {
		Intent intent = new Intent("com.gartetec.tempo.action.end_playback");
		context.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// LifecycleService needs super.onBind to dispatch its lifecycle event. Every bind gets a
		// fresh binder, but all of them reach the same mPlayer and notification helper.
		super.onBind(intent);
		return new PlaybackBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		logMessage("onCreate " + foregroundRequested);

		// createNotificationController already stores the helper in mNotificationHelper, so this
		// assignment stores the same instance again.
		mNotificationHelper = createNotificationController();

		mPlayer = initPlayer();

		// Listen to recording events.
		RecordingService.recordingResult.observe(this, info -> applyRecordingInfo((RecordingService.CompletedRecording) info));

		// setTrackInfo acts only when the result is a MetadataTrackInfo; any other TrackInfo
		// leaves the session and notification untouched.
		final TrackInfo tracker =
				MediaInfo.create(this, getString(R.string.library_default_folder));
		setTrackInfo(tracker);

		IntentFilter actionFilter = new IntentFilter();
		// Maximum priority puts this receiver first for ordered broadcasts of these actions.
		actionFilter.setPriority(Integer.MAX_VALUE);
		actionFilter.addAction("com.gartetec.tempo.action.play_stop");
		actionFilter.addAction("com.gartetec.tempo.action.end_playback");
		actionFilter.addAction("com.gartetec.tempo.action.previous");
		actionFilter.addAction("com.gartetec.tempo.action.next");
		actionFilter.addAction("com.gartetec.tempo.action.previous_track");
		actionFilter.addAction("com.gartetec.tempo.action.next_track");
		// The filter must list the same six actions as the switch in mActionReceiver; adding one
		// requires changing both places.
		ContextCompat.registerReceiver(this, mActionReceiver, actionFilter, 2);
	}

	@Override
	public void onDestroy() {
		// Teardown runs in this order: close the cached audio engine, drop the receiver and
		// preference listener, release focus and the notification, then release the presenter and
		// clear mPlayer so late callbacks see null, and finally release the session helper.
		ServiceLocator.releaseAudioEngine();
		unregisterReceiver(mActionReceiver);

		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(preferenceListener);

		abandonAudioFocus();
		cancelNotification();

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		mediaSessionHelper.release();
		mediaSessionHelper = null;

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logMessage("onStartCommand " + (intent != null ? intent.getAction() : null) + " " + foregroundRequested);

		super.onStartCommand(intent, flags, startId);

		// The system will not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * This method is called when user removes app from recent apps.
	 *
	 * @param rootIntent original root Intent. Note that this may be null if the service has never
	 *                   returned a start id from onStartCommand(Intent, int, int) (e.g. if it
	 *                   started due to a call to bindService(Intent, ServiceConnection, int)).
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the app from recents stops playback the same way the end_playback broadcast
		// does.
		if (mPlayer != null) {
			mPlayer.stopWithUi();
		}
	}

	// region player actions
	private float playbackSpeed = 1.0f;
	/**
	 * Together with baseTimeMillis and playbackSpeed, this is the reference point for
	 * estimatePositionMs.
	 */
	private long basePositionMs;
	/**
	 * -1 means no reference has been recorded yet, so estimatePositionMs returns -1.
	 */
	private long baseTimeMillis = -1;

	/**
	 * Set once {@link #startForegroundService(Intent)} has been called successfully.
	 */
	public boolean foregroundRequested = false;

	@Override
	public void updatePosition(long currentPosition, float speed) {
		// Resyncs only when there is no base yet, the estimate drifts by more than 100 ms, or the
		// speed changes by more than 0.01. For example, with base 10000 ms at speed 1.5, the
		// estimate 2000 ms later is 13000. A report of 13050 is ignored, but a report of 13200
		// resets the base and updates the session.
		final long estimate = estimatePositionMs();
		if (estimate == -1 || Math.abs(estimate - currentPosition) > 100
				|| Math.abs(playbackSpeed - speed) > 0.01) {
			baseTimeMillis = System.currentTimeMillis();
			basePositionMs = currentPosition;
			playbackSpeed = speed;
			if (mediaSessionHelper != null) {
				mediaSessionHelper.updatePosition(this, currentPosition, speed);
			}
		}
	}

	@Override
	public void cancelNotification() {
		if (mNotificationHelper != null) {
			mNotificationHelper.cancel();
		}
	}

	@Override
	public void showPlayingNotification() {
		logMessage("showPlayingNotification " + foregroundRequested);
		// Cancels a pending deferred stop, so restarting within 2000 ms never shows the stopped
		// state.
		mHandler.removeMessages(MSG_TRIGGER_STOP);
		if (mediaSessionHelper == null) {
			return;
		}
		if (mNotificationHelper != null) {
			// On O and later this goes through the overridden startForegroundService, which also
			// shows the playing notification. If the system throws IllegalStateException, the
			// notification is shown directly and foregroundRequested keeps its previous value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					logMessage("starting foreground service... " + foregroundRequested);
					startForegroundService(new Intent(this, PlaybackService.class));
					foregroundRequested = true;
				} catch (IllegalStateException e) {
					mNotificationHelper.showPlaying();
					Log.d("PlaybackService", "error calling startForegroundService " + foregroundRequested, e);
					AppBase.logException(e);
				}
			} else {
				// Before O, a plain startService is followed by the playing notification.
				startService(new Intent(this, PlaybackService.class));
				mNotificationHelper.showPlaying();
			}
		}

		// The estimate is -1 if no position has been recorded yet.
		mediaSessionHelper.setPlaying(this, estimatePositionMs(), playbackSpeed);
	}

	@Override
	public void abandonAudioFocus() {
		// Releases the focus taken in requestAudioFocus via the same listener.
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.abandonAudioFocus(mLossListener);
	}

	@Override
	public void showStoppedNotification(boolean immediately) {
		logMessage("showStoppedNotification " + foregroundRequested);
		mHandler.removeMessages(MSG_TRIGGER_STOP);
		// Freezes the estimate: the base becomes the current estimate and speed drops to 0, so
		// later estimates stay put. For example, an estimate of 5000 keeps returning 5000.
		basePositionMs = estimatePositionMs();
		baseTimeMillis = System.currentTimeMillis();
		playbackSpeed = 0;
		if (immediately) {
			if (mediaSessionHelper != null) {
				// The notification changes only when the session helper still exists, because it
				// is nested inside that check.
				mediaSessionHelper.setStopped(this, estimatePositionMs());
				if (mNotificationHelper != null) {
					mNotificationHelper.showStopped();
				}
			}
		} else {
			// Without immediate handling the stopped state is deferred 2000 ms; showPlayingNotification
			// cancels it if playback restarts first.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TRIGGER_STOP),
					DELAY_TRIGGER_STOP);
		}
	}

	@Override
	public boolean requestAudioFocus() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Returns true only if permanent focus on the music stream is granted; mLossListener then
		// receives later focus changes.
		int result = audioManager.requestAudioFocus(mLossListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void setTrackInfo(TrackInfo queue) {
		if (queue instanceof MetadataTrackInfo) {
			MediaMetadataCompat trackInfo = ((MetadataTrackInfo) queue).toMediaMetadata();
			if (mediaSessionHelper != null) {
				mediaSessionHelper.setMetadata(trackInfo);
			}

			if (mNotificationHelper != null) {
				mNotificationHelper.setTrack(queue);
			}
		}
	}

	@Override
	public void deactivateMediaSession() {
		if (mediaSessionHelper == null) {
			return;
		}
		mediaSessionHelper.deactivate();
	}

	@Override
	public void activateMediaSession() {
		if (mediaSessionHelper == null) {
			return;
		}
		// Installs mediaCallback, so session transport commands from this point reach the
		// presenter.
		mediaSessionHelper.activate(this, mediaCallback, estimatePositionMs());
	}
	// endregion

	public class PlaybackBinder extends Binder {
		/**
		 * Hands out the presenter rather than the service, and returns null after onDestroy.
		 */
		public PlayerActionListener getService() {
			return mPlayer;
		}

		public void setContentIntent(PendingIntent pendingIntent) {
			if (mNotificationHelper != null) {
				mNotificationHelper.setContentIntent(pendingIntent);
			}
		}
	}

	@Override
	public ComponentName startForegroundService(Intent service) {
		PlaybackService.logMessage("startForegroundService: " + (service != null ? service.getAction() : null));

		ComponentName result = super.startForegroundService(service);
		mNotificationHelper.showPlaying();

		return result;
	}

	private static final int MSG_TRIGGER_STOP = 1;
	/**
	 * Delay in milliseconds before a non-immediate stop is applied.
	 */
	private static final int DELAY_TRIGGER_STOP = 2000;

	/**
	 * The handler is built during construction, so it binds to that thread's looper. It consumes
	 * every message, but only MSG_TRIGGER_STOP does anything.
	 */
	private final Handler mHandler = new Handler(msg -> {
		if (msg.what == MSG_TRIGGER_STOP) {
			logMessage("trigger stop");
			showStoppedNotification(true);
		}
		return true;
	});

	/**
	 * Kept in a field because SharedPreferences holds listeners weakly, and the same instance must
	 * also be passed to unregister.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::onPreferenceChanged;

	private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
		@Override
		public void onStop() {
			if (mPlayer != null) {
				mPlayer.stopAndNotify(false);
			}
		}

		@Override
		public void onPause() {
			if (mPlayer != null) {
				mPlayer.stopAndNotify(false);
			}
		}

		@Override
		public void onPlay() {
			if (mPlayer != null) {
				// On S and later, the playing notification is shown before the presenter starts.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					logMessage("showStartingToPlayNotification " + foregroundRequested);
					showPlayingNotification();
				}
				mPlayer.start();
			}
		}

		@Override
		public boolean onMediaButtonEvent(Intent intent) {
			// Next and previous keys move between markers only when the settings allow it and only
			// on key-down. Everything else goes to super, which maps media keys to onSkipToNext
			// and onSkipToPrevious, that is, to tracks.
			if (mSessionHelper != null && mSessionHelper.handlesSkipButtons()
					&& Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyEvent.getKeyCode()) {
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							mPlayer.nextMarker();
							return true;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							mPlayer.previousMarker();
							return true;
					}
				}
			}
			return super.onMediaButtonEvent(intent);
		}

		@Override
		public void onSeekTo(long pos) {
			if (mPlayer != null) {
				mPlayer.seekTo(pos);
			}
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// These are the two custom actions published by PlaybackStateFactory.
			if (action.equals("com.gartetec.tempo.action.next")) {
				mPlayer.nextMarker();
			} else if (action.equals("com.gartetec.tempo.action.previous")) {
				mPlayer.previousMarker();
			}
		}

		@Override
		public void onSkipToNext() {
			if (mPlayer != null) {
				mPlayer.nextTrack();
			}
		}

		@Override
		public void onSkipToPrevious() {
			if (mPlayer != null) {
				mPlayer.previousTrack();
			}
		}
	};

	private void onPreferenceChanged(SharedPreferences sp, String prefKey) {
		// Changing the pitch algorithm swaps the effect, toggling ffmpeg rewinds, and other keys
		// are ignored.
		if ("pref_pitch_algorithm".equals(prefKey) && mPlayer != null) {
			mPlayer.setEffectListener(PitchAlgorithmPrefs.getPitchAlgorithm(this));
			return;
		}
		if ("pref_use_ffmpeg".equals(prefKey) && mPlayer != null) {
			// Reload the track.
			mPlayer.rewind();
		}
	}

	private long estimatePositionMs() {
		// Extrapolates linearly. For example, with base 4000 ms, speed 1.25 and 800 ms elapsed,
		// the result is 4000 + 800 × 1.25 = 5000.
		if (baseTimeMillis <= 0) {
			return -1;
		}

		long time = System.currentTimeMillis();
		return Math.round(basePositionMs + (time - baseTimeMillis) * playbackSpeed);
	}

	private void applyRecordingInfo(RecordingService.CompletedRecording recordingInfo) {
		// LiveData redelivers its last value to new observers, so the consumed flag keeps a
		// recording from being applied more than once.
		if (recordingInfo == null || recordingInfo.consumed) {
			return;
		}

		PlaybackPresenter player = mPlayer;
		// With no player, the result stays unconsumed and can be applied on a later delivery.
		if (player != null) {
			LibraryView list = player.getPlaybackTracker();
			if (list != null) {
				// Expands the parent item first, then plays the new recording's track.
				list.toggleItem(recordingInfo.recording.getParentId());
				list.playItem(recordingInfo.recording.getTrackId());
			}
			// Mark the result as handled so it is applied only once.
			recordingInfo.consumed = true;
		}
	}

	/**
	 * Both states publish the same two custom actions. The stopped state always reports speed 1,
	 * and the action masks differ between the states.
	 */
	private static class PlaybackStateFactory implements MediaSessionHelper.StateProvider {

		@Override
		public PlaybackStateCompat playingState(Context context, long position, float speed) {
			return new PlaybackStateCompat.Builder()
					.setActions(819L)
					.setState(PlaybackStateCompat.STATE_PLAYING, position, speed)
					.addCustomAction("com.gartetec.tempo.action.previous",
							context.getString(R.string.notification_action_previous), R.drawable.ic_pause_white_24dp)
					.addCustomAction("com.gartetec.tempo.action.next",
							context.getString(R.string.notification_action_next), R.drawable.ic_play_arrow_white_24dp)
					.build();
		}

		@Override
		public PlaybackStateCompat stoppedState(Context context, long position) {
			return new PlaybackStateCompat.Builder()
					.setActions(820L)
					.setState(PlaybackStateCompat.STATE_STOPPED, position, 1f)
					.addCustomAction("com.gartetec.tempo.action.previous",
							context.getString(R.string.notification_action_previous), R.drawable.ic_pause_white_24dp)
					.addCustomAction("com.gartetec.tempo.action.next",
							context.getString(R.string.notification_action_next), R.drawable.ic_play_arrow_white_24dp)
					.build();
		}
	}

	/**
	 * Built at construction, so it is non-null until onDestroy clears it.
	 */
	private MediaSessionHelper mediaSessionHelper = new MediaSessionHelper(new PlaybackStateFactory());

}
