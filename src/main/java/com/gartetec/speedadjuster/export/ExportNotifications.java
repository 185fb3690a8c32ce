/*
 * Builds the notifications shown during an export: progress, success and failure. Each builder
 * starts from createBaseBuilder, which on O and later first registers the low-importance channel
 * the builder then names. The progress variant adds the cancel intent both as an action and as the
 * delete intent. The success variant adds play and dismiss actions, and the failure variant opens
 * a failure intent.
 */
package com.gartetec.speedadjuster.export;

import common.ActionIntents;

import playback.service.ErrorCode;

import com.gartetec.speedadjuster.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class ExportNotifications {
    private final Context context;
    private final PendingIntent cancelIntent;

    ExportNotifications(Context context, PendingIntent cancelIntent) {
        this.context = context;
        this.cancelIntent = cancelIntent;
    }

    /**
     * Registering a channel whose id already exists does not create a duplicate, so this can run
     * on every build.
     */
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel channel = new NotificationChannel(
                "uptempo_export", context.getString(R.string.exporting), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(context.getString(R.string.exporting_notification_description));
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder createBaseBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        // The channel id must match the one registered in createChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "uptempo_export");
        builder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.exporting_notification_exporting))
                .setContentIntent(ActionIntents.openApp(context))
                .setSmallIcon(R.drawable.ic_media_transfer_black_24dp);
        return builder;
    }

    public Notification buildSuccessNotification(Uri outputUri, String mimeType) {
        NotificationCompat.Builder builder = createBaseBuilder();
        builder
                .setContentText(context.getString(R.string.exporting_notification_done))
                .setProgress(0, 0, false)
                .addAction(R.drawable.ic_play_arrow_white_24dp, context.getString(R.string.exporting_notification_play_button), ActionIntents.openFile(context, outputUri, mimeType))
                .addAction(R.drawable.ic_clear_white_24dp, context.getString(R.string.exporting_notification_dismiss_button), ActionIntents.dismiss(context));
        builder.setOngoing(false);
        return builder.build();
    }

    /**
     * The cancel intent is used both for the cancel action and as the delete intent, so swiping
     * the notification away also sends it.
     */
    public NotificationCompat.Builder createProgressBuilder() {
        return createBaseBuilder()
                .setDeleteIntent(cancelIntent)
                .addAction(
                        R.drawable.quantum_ic_clear_white_24,
                        context.getString(android.R.string.cancel),
                        cancelIntent);
    }

    public Notification buildFailureNotification(ErrorCode errorCode, Exception e) {
        NotificationCompat.Builder builder = createBaseBuilder();
        builder
                .setContentText(context.getString(R.string.exporting_notification_failed))
                .setContentIntent(ActionIntents.failure(context, errorCode, e))
                .setProgress(0, 0, false);
        return builder.build();
    }

    public Notification buildProgressNotification(int progress) {
        NotificationCompat.Builder builder = createProgressBuilder();
        // Determinate bar with a maximum of 100, so progress is expected as a whole percent from 0
        // to 100.
        builder.setProgress(100, progress, false);
        return builder.build();
    }
}
