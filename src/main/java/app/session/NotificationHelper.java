/*
 * Shows and updates the media playback notification for a PlaybackService. showPlaying registers
 * the becoming-noisy receiver and puts the service in the foreground with an ongoing notification.
 * showStopped drops the receiver and foreground state but keeps a dismissable notification, while
 * cancel removes everything. The shown flag ties the two: after cancel, showStopped posts nothing
 * until showPlaying runs again. Every build constructs a fresh notification from the current track
 * and content intent.
 */
package app.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.gartetec.speedadjuster.PlaybackService;
import com.gartetec.speedadjuster.R;

/**
 * The playback notification: foreground while playing, left dismissable when stopped. The noisy
 * receiver is registered only while playing.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "uptempo_playback";
    private static final int NOTIFICATION_ID = 1;

    private final PlaybackService service;
    private final BroadcastReceiver noisyReceiver;
    private PendingIntent contentIntent;
    private TrackInfo track;
    /**
     * Guards against registering the receiver twice, and against unregistering one that was never
     * registered, which throws.
     */
    private boolean noisyRegistered;
    /**
     * Set only by showPlaying and cleared only by cancel.
     */
    private boolean shown;

    public NotificationHelper(PlaybackService service, BroadcastReceiver noisyReceiver) {
        this.service = service;
        this.noisyReceiver = noisyReceiver;
    }

    public void setContentIntent(PendingIntent pendingIntent) {
        contentIntent = pendingIntent;
    }

    /** Shown from the next showPlaying/showStopped on. */
    public void setTrack(TrackInfo track) {
        this.track = track;
    }

    public void showPlaying() {
        shown = true;
        if (!noisyRegistered) {
            service.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyRegistered = true;
        }
        // Declares the media playback type for the foreground start.
        ServiceCompat.startForeground(service, NOTIFICATION_ID, build(true),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    /** Turns a shown notification into the stopped one; a cancelled one stays away. */
    public void showStopped() {
        unregisterNoisy();
        // The receiver is dropped before this check, so even a cancelled notification leaves no
        // receiver behind.
        if (!shown) {
            return;
        }
        // DETACH keeps the notification on screen, and the notify below replaces it with the
        // non-ongoing version.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH);
        manager().notify(NOTIFICATION_ID, build(false));
    }

    public void cancel() {
        shown = false;
        unregisterNoisy();
        // REMOVE takes the notification away together with the foreground state.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
        manager().cancel(NOTIFICATION_ID);
    }

    private void unregisterNoisy() {
        if (noisyRegistered) {
            service.unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private PendingIntent broadcast(String action) {
        // The package is set so the broadcast reaches only this app's receivers.
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // All actions use request code 0. They still stay distinct PendingIntents because their
        // intent actions differ.
        return PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification build(boolean playing) {
        // Channels exist only from Android O on. The channel is created on every build, and
        // re-creating an existing channel does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager().createNotificationChannel(channel);
        }
        // Falls back to the app name when there is no track or it has no title.
        String title = track != null && track.getTitle() != null ? track.getTitle() : service.getString(R.string.app_name);
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_playback_24dp)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setDeleteIntent(broadcast("com.gartetec.tempo.action.end_playback"))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .addAction(playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp,
                        service.getString(playing ? R.string.notification_action_pause : R.string.notification_action_play),
                        broadcast("com.gartetec.tempo.action.play_stop"))
                .addAction(R.drawable.ic_clear_white_24dp, service.getString(R.string.notification_action_close),
                        broadcast("com.gartetec.tempo.action.end_playback"))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSessionToken())
                        .setShowActionsInCompactView(0))
                .build();
    }
}
