/*
 * Runs a model download for one Quality as a foreground job under WorkManager. enqueueDownload
 * stores the quality's ordinal in the input data and files the request under a per-quality unique
 * name, and cancelDownload cancels by that same name. When the job runs, doWork shows an ongoing
 * notification with a cancel action and then asks ModelManager to download the model. onStopped,
 * called when the work is stopped or cancelled, reads the same ordinal back and asks ModelManager
 * to cancel that download.
 */
package com.gartetec.speedadjuster.separation;

import androidx.core.app.NotificationCompat;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.effects.params.Quality;
import app.resources.AppBase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gartetec.speedadjuster.R;

public class DownloadWorker extends Worker {

    private final NotificationManager notificationManager;

    public DownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels by the same unique name that enqueueDownload uses, so only work for this quality is
     * affected, and a running worker then reaches onStopped.
     */
    public static void cancelDownload(Context context, Quality quality) {
        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName(quality));
    }
    private void createNotificationChannel() {
        // The channel id must match the one given to NotificationCompat.Builder below, and
        // re-creating an existing channel does no harm, so this can run on every start.
        NotificationChannel channel = new NotificationChannel(
                "uptempo_download",
                getApplicationContext().getString(R.string.download_model_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getApplicationContext().getString(R.string.download_model_channel_description));
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    private ForegroundInfo buildForegroundNotification() {
        final Context context = getApplicationContext();
        final String notificationTitle = context.getString(R.string.downloading_model_download);
        final String cancelTitle = context.getString(android.R.string.cancel);
        // Tapping this action cancels the work by its id, which ends in onStopped just as
        // cancelDownload does.
        final PendingIntent stopAction = WorkManager.getInstance(context).createCancelPendingIntent(getId());
        // NotificationChannel exists only from API 26, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Because the indeterminate flag is true, the bar animates and the 100/50 values are not
        // shown.
        Notification notification = new NotificationCompat.Builder(context, "uptempo_download")
                .setContentTitle(notificationTitle)
                .setTicker(notificationTitle)
                .setSmallIcon(R.drawable.ic_baseline_ad_units_24)
                .setOngoing(true)
                .setProgress(100, 50, true)
                .addAction(android.R.drawable.ic_delete, cancelTitle, stopAction)
                .build();
        // From API 29 the foreground service type is declared as data sync, while older versions
        // take only the id and the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(574, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(574, notification);
        }
    }


    /**
     * KEEP drops a new request when work for this quality is already queued or running, rather
     * than restarting it.
     */
    public static void enqueueDownload(Context context, Quality quality) {
        OneTimeWorkRequest downloadWorker = new OneTimeWorkRequest
                .Builder(DownloadWorker.class)
                .setInputData(new Data.Builder()
                        .putInt("x", quality.ordinal()).build())
                .build();
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                        uniqueWorkName(quality),
                        ExistingWorkPolicy.KEEP,
                        downloadWorker);
    }

    /**
     * Each quality gets its own name, so ordinal 2 gives "download2" and different qualities can
     * download side by side.
     */
    private static String uniqueWorkName(Quality quality) {
        return "download" + quality.ordinal();
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            final Context context = getApplicationContext();
            setForegroundAsync(buildForegroundNotification());
            // -1 marks missing input, and the ordinal is turned back into a Quality, so the enum
            // order must be the same at enqueue time and at run time.
            final int selectedIndex = getInputData().getInt("x", -1);
            if (selectedIndex >= 0) {
                Quality quality = Quality.values()[selectedIndex];
                ModelManager.getInstance(context).downloadModel(context, quality);
            }
        } catch (Exception e) {
            AppBase.logException(e);
        }
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        int selectedIndex = getInputData().getInt("x", -1);
        if (selectedIndex >= 0) {
            Quality quality = Quality.values()[selectedIndex];
            Context context = getApplicationContext();
            ModelManager.getInstance(context).cancelDownload(context, quality);
        }
    }
}
