/*
 * WorkManager worker that works through a queue of separation requests. runExport asks the
 * repository for the next pending item with getSettings(), opens that item's audio URI, and runs a
 * SeparationJob whose processor is a TrackSeparator. Progress and errors are written back to the
 * repository. On the first item it registers a non-exported cancel receiver and promotes itself to
 * the foreground with a low-importance notification. Cancellation arrives two ways: cancel()
 * deletes the project and broadcasts the job's UUID, which the receiver matches against
 * currentExport; onStopped sets a flag, checked before each item, and cancels the running job.
 */
package com.gartetec.speedadjuster.separation;

import common.AppIcons;
import common.NotificationSetup;

import app.sollelia.SolleLia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.effects.params.MediaItem;
import app.effects.params.Quality;
import app.resources.AppBase;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.audio.UriAudioSource;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import errors.ErrorFormatter;
import app.library.PlaybackController;

import compat.ChannelFactory;

import errors.SeparationError;
import separator.SeparationJob;
import stems.SeparationTask;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeparatorWorker extends Worker {
    /**
     * Set by onStopped and read once per loop iteration, so it ends the loop between items; a job
     * that is already running is stopped through cancel() instead.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Ignores intents without the cancel action or the "cancelrequest" extra, and cancels only
     * when the extra equals the running job's UUID string; a broadcast for any other job does
     * nothing here.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (!"action_cancel_job".equals(action)) return;

            if (!intent.hasExtra("cancelrequest")) return;

            String uuid = intent.getStringExtra("cancelrequest");
            // Read the field once into a local, because the worker thread sets it to null in its
            // finally block while this runs on another thread.
            SeparationJob job = currentExport;
            if (job == null) return;

            UUID jobUuid = job.getUuid();
            if (jobUuid == null || !uuid.equals(jobUuid.toString())) return;

            job.cancel();
        }
    };

    public SeparatorWorker(@NonNull Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Deletes the project before broadcasting, so if no worker holds that job, the deletion is the
     * only effect. setPackage limits delivery to this app's own receivers.
     */
    public static void cancel(Context context, UUID jobId) {
        ServiceLocator.getTrackRepository(context).deleteProject(jobId);

        Intent cancel = new Intent("action_cancel_job");
        cancel.putExtra("cancelrequest", jobId.toString());
        cancel.setPackage(context.getPackageName());
        context.sendBroadcast(cancel);
    }

    /**
     * Called from both createForegroundInfo and buildNotification; creating a channel whose id
     * already exists is allowed by NotificationManager, so repeated calls are harmless.
     */
    private void createNotificationChannel(Context context) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationSetup.prepare();

        final NotificationChannel channel = ChannelFactory.create(
                "uptempo_separation",
                context.getString(R.string.separation_notification_channel),
                NotificationManager.IMPORTANCE_LOW
        );

        channel.setDescription(context.getString(R.string.separation_notification_channel_description));
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(channel);
    }

    private ForegroundInfo createForegroundInfo() {
        final Context context = getApplicationContext();
        // Notification channels exist only from API 26, and a notification there must name an
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        // A fixed id means each foreground registration reuses one notification slot instead of
        // adding new ones.
        int notificationId = 575;
        final Notification notification = buildNotification().build();
        // From API 29 the foreground type must be given; this worker declares data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(
                    notificationId,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(notificationId, notification);
        }
    }

    private NotificationCompat.Builder buildNotification() {
        final Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "uptempo_separation");
        builder.setContentTitle(context.getString(R.string.notification_separation_title))
                .setContentText(context.getString(R.string.notification_separation_text))
                .setLargeIcon(AppIcons.getLargeIcon(context))
                .setSmallIcon(R.drawable.ic_stat_notify_speed);

        return builder;
    }

    /**
     * The job being processed, or null between items; the cancel receiver and onStopped reach the
     * running job through this field.
     */
    SeparationJob currentExport;

    /**
     * A second enqueue while a worker is pending or running runs after it, so a job queued once
     * that worker has read the settings for the last time is still picked up.
     */
    public static void enqueue(Context context) {
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SeparatorWorker.class);
        final OneTimeWorkRequest workRequest = builder.build();

        WorkManager.getInstance(context).enqueueUniqueWork(
                "separatorworker",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                workRequest
        );
    }

    /**
     * Loops until getSettings() returns null; each item gets a fresh job, and failures are
     * recorded per item so one bad file does not end the loop.
     */
    private void runExport() {
        final Context context = getApplicationContext();
        final PlaybackController repo = ServiceLocator.createRepository(context);

        AppBase.logEvent("SeparatorService exporting");

        // Also guards the unregister at the end, so an empty queue at start never registers the
        // receiver or goes to the foreground.
        boolean foregroundRegistered = false;
        SeparationStatus settings = repo.getSettings();
        while (settings != null) {
            if (!foregroundRegistered) {
                final IntentFilter filter = new IntentFilter();
                filter.setPriority(Integer.MAX_VALUE);
                filter.addAction("action_cancel_job");
                // 4: receiver is not exported
                ContextCompat.registerReceiver(context, cancelReceiver, filter, 4);

                // Asynchronous; the loop carries on without waiting for the foreground promotion
                // to finish.
                setForegroundAsync(createForegroundInfo());
                foregroundRegistered = true;
            }

            AppBase.logEvent("ExportService loop");

            // Checked before starting each item, so a stop during a job cancels that job through
            // onStopped and the loop leaves at the next pass.
            if (stopped.get()) {
                AppBase.logEvent("SeparatorService destroyed while exporting");
                return;
            }

            final UUID trackUuid = settings.getId();
            try {
                // Assigned before the source is opened, so a cancel broadcast that arrives during
                // opening already finds this job.
                currentExport = new SeparationJob();

                final MediaItem.UriMediaItem item = settings.getAudioFile();
                // try-with-resources closes the decoded source once start returns or throws.
                try (final UriAudioSource source = new UriAudioSource(context, Uri.parse(item.uri()))) {
                    final Quality quality = settings.getModelType();
                    final AudioBufferSource.SourceFactory factory = source.createDecoder("separator");
                    // A null factory is turned into FailedToOpenException with
                    // NULL_BUFFER_FACTORY, so it is reported by the same catch branch as other
                    // open failures.
                    if (factory == null) {
                        throw new FailedToOpenException(
                                SeparationError.NULL_BUFFER_FACTORY,
                                new RuntimeException("null buffer factory")
                        );
                    }

                    currentExport.start(trackUuid, factory, new SeparationJob.Listener() {
                        @Override
                        public SeparationTask.Processor createSeparator(SolleLia.ErrorReporter output) throws FailedToOpenException {
                            return new TrackSeparator(
                                    context,
                                    quality,
                                    item,
                                    source.getMediaMetadata(),
                                    output
                            );
                        }

                        @Override
                        public void onProgress(float progress) {
                            // The float is truncated, so 42.7 is stored as 42.
                            repo.setTrackPosition(trackUuid, (int) progress);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            } catch (AudioPlayer.PlaybackFailedToInitialiseException | FailedToOpenException e) {
                // An open failure stores a formatted error message for the track; a playback init
                // failure stores null. Any other exception leaves runExport and is logged by
                // doWork.
                if (e instanceof FailedToOpenException) {
                    repo.setPlaylistName(
                            trackUuid,
                            ErrorFormatter.format(
                                    context,
                                    ((FailedToOpenException) e).getErrorCode(),
                                    e.getCause()
                            )
                    );
                } else {
                    repo.setPlaylistName(trackUuid, null);
                }

                // Errors that ErrorFormatter classes as ignorable are still recorded on the track
                // but are not logged.
                if (!ErrorFormatter.isIgnorable(e)) {
                    AppBase.logException(e);
                }
            } finally {
                // Runs on success, on a caught failure and on a propagating exception alike, so
                // currentExport never points at a finished job.
                currentExport = null;
                repo.play(trackUuid);
            }

            // Fetching again after each item picks up requests queued while the last one ran.
            settings = repo.getSettings();
        }

        if (foregroundRegistered) {
            context.unregisterReceiver(cancelReceiver);
        }

        AppBase.logEvent("SeparatorService finished exporting");
    }

    @Override
    public Result doWork() {
        try {
            runExport();
        } catch (Exception e) {
            AppBase.logException(e);
        }

        return Result.success();
    }

    @Override
    public void onStopped() {
        AppBase.logEvent("SeparatorService destroying");

        stopped.set(true);

        final SeparationJob currentExport2 = currentExport;
        if (currentExport2 != null) {
            currentExport2.cancel();
        }
    }
}
