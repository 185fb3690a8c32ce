/*
 * Foreground service that renders queued exports one after another on a single worker thread.
 * start2 checks off the main thread whether any tracks exist before starting it. Each start
 * command raises hasPending so the worker makes another pass over the repository, and the worker
 * stops the service after a pass that finds nothing new pending. A cancel request from the
 * notification cancels only the running job, while destruction sets cancelled so the loop returns
 * before the next track.
 */
package com.gartetec.speedadjuster.export;

import androidx.core.content.ContextCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.library.PlaybackController;
import app.resources.AppBase;

import com.gartetec.speedadjuster.ServiceLocator;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExportService extends Service {
    private final AtomicBoolean hasPending = new AtomicBoolean(true);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private ExportNotifications notifier;
    private Thread workerThread;
    private ExportJob exporter;

    /**
     * PendingIntent.FLAG_IMMUTABLE exists from API 23, so older versions get no extra flag.
     */
    private int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE;
        } else {
            return 0;
        }
    }

    public static void start2(Context context) {
        PlaybackController trackRepository = ServiceLocator.createRepository(context);
        ServiceLocator.getTaskExecutor().execute(
                () -> trackRepository.hasTracks(),
                hasTracks -> {
                    if (hasTracks) {
                        // Start the service in the foreground
                        ContextCompat.startForegroundService(context, new Intent(context, ExportService.class));
                    }
                });
    }

    /**
     * Synchronized so that concurrent starts create at most one worker, and a start while the
     * worker runs only raises hasPending, which triggers another pass.
     */
    private synchronized void startThread() {
        hasPending.set(true);
        cancelled.set(false);
        if (workerThread == null) {
            workerThread = new Thread(this::runExports, "ExportService");
            workerThread.start();
        }
    }

    PendingIntent createCancelIntent() {
        Intent intent = new Intent(this, ExportService.class);
        intent.putExtra("cancelrequest", true);

        // Request code 122 with FLAG_UPDATE_CURRENT keeps a single cancel intent that is updated
        // in place.
        return PendingIntent.getService(
                this, 122, intent, PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentFlags());
    }

    void runExports() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PlaybackController trackRepository = ServiceLocator.createRepository(this);
        AppBase.logEvent("ExportService exporting");

        // getAndSet(false) clears the flag at the start of each pass, so a start arriving mid-pass
        // causes one more pass over the list.
        while (hasPending.getAndSet(false)) {
            AppBase.logEvent("ExportService loop");
            for (String trackId : (java.util.List<String>) trackRepository.getPlaylists()) {
                if (cancelled.get()) {
                    AppBase.logEvent("ExportService destroyed while exporting");
                    return;
                }
                // A fresh job is made per track and kept in the field so that onDestroy and cancel
                // requests can reach it. Its notifications use the foreground id 92384 and so
                // replace the one posted in onCreate.
                exporter = new ExportJob(this, notifier,
                        notification -> notificationManager.notify(92384, notification));
                exporter.export(trackId);
                exporter = null;
            }
        }
        AppBase.logEvent("ExportService finished exporting");

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppBase.logEvent("ExportService created");
        super.onCreate();

        notifier = new ExportNotifications(this, createCancelIntent());
        // A service started with startForegroundService must call startForeground promptly, so a
        // zero-progress notification is posted before any work begins.
        startForeground(92384, notifier.buildProgressNotification(0));
        startThread();
    }

    @Override
    public void onDestroy() {
        AppBase.logEvent("ExportService destroying");

        cancelled.set(true);
        // Copied to a local because the worker thread sets the field to null between tracks.
        ExportJob exporter = this.exporter;
        if (exporter != null) {
            exporter.cancel();
        }

        workerThread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra("cancelrequest")) {
            startThread();
        } else {
            ExportJob exporter = this.exporter;
            if (exporter != null) {
                exporter.cancel();
            }
        }
        return START_NOT_STICKY;
    }
}
