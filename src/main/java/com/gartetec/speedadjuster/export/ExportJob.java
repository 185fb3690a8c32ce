/*
 * Runs one export request from start to end on the caller's thread. export loads the request,
 * opens the decoder, works out the sample rate and tags, and writes either through a MediaStore
 * descriptor or to a file path. It then blocks in awaitFinished until ControllerListener calls
 * markFinished from a finish, error or cancel callback. The controller field is set only while
 * encoding, so cancel, which is called from elsewhere, reaches it. Progress goes to the
 * NotificationSink, and the final success or failure is posted with NotificationManager.
 */
package com.gartetec.speedadjuster.export;

import errors.ExportErrorCode;

import playback.service.DecoderErrors;
import playback.service.ErrorCode;
import playback.service.RecordingTrackState;
import playback.service.ThreadedTrackLoader;

import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Timeline;
import app.effects.params.Track3;

import app.library.PlaybackController;

import app.media.MediaStoreHelper;

import app.playback.MediaSource;

import app.resources.TempFiles;

import app.sollelia.SolleLia;

import errors.AccessErrorCode;

import com.gartetec.m4aencoding.MediaScanScheduler;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.audio.MediaMetadataHelper;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.MediaMetadataCompat;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

class ExportJob {
    private final Context context;
    private final ExportNotifications notifications;
    private final NotificationSink notificationSink;

    /**
     * Non-null only while encodeToStream waits, or until an error path clears it; cancel reads it
     * once into a local.
     */
    private ExportController controller;
    /**
     * Reset by export and set by markFinished. It ends the wait loop and also stops further
     * progress notifications.
     */
    private boolean finished = false;
    private final Object lock = new Object();

    ExportJob(
            Context context,
            ExportNotifications notifications,
            NotificationSink notificationSink) {
        this.context = context;
        this.notifications = notifications;
        this.notificationSink = notificationSink;
    }

    /**
     * The format picks the encoder factory, and only the M4A factory is given the temp directory.
     * A format without a matching case falls through to the exception.
     */
    private ExportController.EncoderFactory createOutputWriter(
            ExportRequest.Format exportType,
            SolleLia.ErrorReporter errorReporter,
            File tempDir,
            FileOutputStream os,
            boolean stereo,
            int sampleRate,
            MediaMetadataCompat metadata) {
        switch (exportType) {
            case M4A:
                return new AacExporter(tempDir, os, stereo, sampleRate, metadata);
            case MP3:
                return new Mp3Exporter(os, stereo, sampleRate, metadata);
            case FLAC:
                return new FlacEncoderFactory(os, metadata, stereo);
        }

        throw new IllegalStateException("Unknown export type: " + exportType);
    }

    @SneakyThrows
    private RecordingTrackState openDecoder(Track3 track) throws Exception {
        ThreadedTrackLoader sourceLoader = new ThreadedTrackLoader(context,null);
        Result decodeSource = sourceLoader.resolveTrackSource(track.getPrimarySource());
        MediaSource source = (MediaSource) decodeSource.getValue();
        if (decodeSource.isSuccess() && source instanceof RecordingTrackState) {
            return (RecordingTrackState) source;
        }

        Exception exception = decodeSource.getException();
        if (exception != null) {
            throw exception;
        } else {
            throw new FailedToOpenException(DecoderErrors.DECODER_ERROR_OPENING_FILE, new IllegalStateException("Invalid source returned"));
        }
    }

    private void encodeToStream(
            PitchTempo track,
            Timeline playbackInfo,
            MediaMetadataCompat metadata,
            MediaSource decodeSource,
            boolean stereo,
            int sampleRate,
            ExportRequest.Format exportType,
            PitchTempoEffect.PitchTempoMode pitchTempoMode,
            File tempDir,
            ControllerListener notifyListener,
            FileOutputStream os) {
        // The listener's onError serves as the error reporter, so encoder errors produce the same
        // failure notification as other failures.
        ExportController.EncoderFactory writerFactory = createOutputWriter(
                exportType, notifyListener::onError, tempDir, os, stereo, sampleRate, metadata);

        controller = new ExportController(decodeSource, track, playbackInfo, notifyListener, writerFactory,
                ServiceLocator.getEffectsRegistry(context), pitchTempoMode);
        // start3 returns at once, since the work runs on the controller's thread. awaitFinished
        // holds this thread until a listener callback calls markFinished, so the stream stays open
        // for the whole encode.
        controller.start3();
        awaitFinished();
        // Cleared after the wait so a late cancel finds no controller.
        controller = null;
    }

    private void encodeFromUri(
            Uri dstFile,
            File tmpDir,
            PitchTempo track,
            Timeline playbackInfo,
            MediaMetadataCompat metadata,
            ControllerListener notifyListener,
            MediaSource decodeSource,
            boolean stereo,
            int sampleRate,
            ExportRequest.Format exportType,
            PitchTempoEffect.PitchTempoMode pitchTempoMode) {
        Result openResult =
                MediaStoreHelper.openWriteDescriptor(context, dstFile);

        // When the descriptor can't be opened, the error is reported and the pending MediaStore
        // entry is deleted, and no encoding is attempted.
        if (!openResult.isSuccess()) {
            notifyListener.onError(openResult.getError(), openResult.getException());
            controller = null;
            MediaStoreHelper.deleteUri(context, dstFile);
            return;
        }

        try {
            // The descriptor is closed only after encodeToStream returns, so an IOException from
            // closing it reaches the catch below.
            try (ParcelFileDescriptor fdesc = (ParcelFileDescriptor) openResult.getValue()) {
                encodeToStream(track, playbackInfo, metadata, decodeSource, stereo, sampleRate, exportType,
                        pitchTempoMode, tmpDir, notifyListener, new FileOutputStream(fdesc.getFileDescriptor()));
            }
        } catch (IOException e) {
            notifyListener.onError(AccessErrorCode.ACCESS_CANNOT_OPEN_M4A_FILE, e);
            controller = null;
            MediaStoreHelper.deleteUri(context, dstFile);
        }

        // This runs after the try block, on the path that finished the encode and also on the path
        // where the IOException branch above ran.
        MediaStoreHelper.publishPendingFile(context, dstFile);
    }

    private void encodeFromPath(
            Uri dstFile,
            File tmpDir,
            PitchTempo track,
            Timeline playbackInfo,
            MediaMetadataCompat metadata,
            ControllerListener notifyListener,
            MediaSource decodeSource,
            boolean stereo,
            int sampleRate,
            ExportRequest.Format exportType,
            PitchTempoEffect.PitchTempoMode pitchTempoMode) {
        // A URI with no path returns without any listener callback. awaitFinished is not reached,
        // so export still returns.
        String path = dstFile.getPath();
        if (path == null) {
            return;
        }

        File file = new File(path);

        try (FileOutputStream os = new FileOutputStream(file)) {
            encodeToStream(track, playbackInfo, metadata, decodeSource, stereo, sampleRate, exportType,
                    pitchTempoMode, tmpDir, notifyListener, os);
            // The media scan is queued after encoding returns but before the stream is closed by
            // the resource block.
            MediaScanScheduler.enqueue(context, new File[] {file});
        } catch (FileNotFoundException | SecurityException e) {
            notifyListener.onError(AccessErrorCode.ACCESS_CANNOT_OPEN_M4A_FILE, e);
            controller = null;
        } catch (IOException e) {
            notifyListener.onError(AccessErrorCode.ACCESS_CANNOT_CLOSE_M4A_FILE, e);
            controller = null;
        }
    }

    /**
     * The one-second timeout makes the loop recheck the flag even if a notify is missed.
     * Interrupts are ignored, so only markFinished ends the wait.
     */
    private void awaitFinished() {
        while (!finished) {
            synchronized (this.lock) {
                try {
                    this.lock.wait(1000L);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    public void cancel() {
        final ExportController currentController = this.controller;
        if (currentController != null) {
            currentController.cancel();
        }
    }

    /**
     * The flag is set before notify so the woken waiter sees it when it rechecks the loop
     * condition.
     */
    public void markFinished() {
        this.finished = true;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    private class ControllerListener implements ExportController.ExportListener {
        /**
         * Starting at -100 makes the first report always pass the step check in onProgress.
         */
        private int lastProgress = -100;

        private final Uri uri;
        private final String mimeType;

        ControllerListener(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        private void notifyFailure(ErrorCode errorCode, Exception e) {
            NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Failure and success notifications share id 946, so a later one replaces an earlier
            // one.
            service.notify(946, notifications.buildFailureNotification(errorCode, e));
            markFinished();
        }

        @Override
        public void onProgress(float progress) {
            if (finished) {
                return;
            }

            // Rounds to the nearest percent; for example, 0.333 gives 33.3 + 0.5 = 33.8, which
            // truncates to 33.
            int progressPct = (int) (100f * progress + 0.5);
            // Only a jump of more than 5 points updates the notification. After 33, a value of 38
            // is skipped and 39 is shown.
            if (progressPct - lastProgress > 5) {
                lastProgress = progressPct;
                showProgress(progressPct);
            }
        }

        @Override
        public void onCancelled() {
            markFinished();
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onError(ErrorCode error, Exception exception) {
            // An out-of-space cause replaces whatever error code came with the exception.
            if (exception != null && isOutOfSpace(exception)) {
                notifyFailure(AccessErrorCode.ACCESS_OUT_OF_SPACE, exception);
            } else {
                notifyFailure(error, exception);
            }
        }

        @Override
        public void onFinished() {
            NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            service.notify(946, notifications.buildSuccessNotification(uri, mimeType));
            markFinished();
        }

        /**
         * Checks only the direct cause, which must be an ErrnoException carrying ENOSPC.
         */
        boolean isOutOfSpace(Exception exception) {
            return (exception.getCause() instanceof ErrnoException) &&
                    ((ErrnoException) exception.getCause()).errno == OsConstants.ENOSPC;
        }
    }

    public void export(final String inputFile) {
        finished = false;

        final PlaybackController repository = ServiceLocator.createRepository(context);
        final ExportRequest exportRequest = repository.createExport(inputFile);
        // This return happens before the try, so repository.select is not called for a missing
        // request.
        if (exportRequest == null) {
            return;
        }

        try {
            // A 0% notification is shown before the decoder is opened.
            showProgress(0);

            File tmpDir = TempFiles.exportDir(context);
            final Uri inputSource = Uri.parse(exportRequest.getSourceUri());

            Track3 sourceTrack = exportRequest.getSpeedSettings();
            PitchTempo track = sourceTrack.getPitchSettings();
            Timeline playbackInfo = sourceTrack.getTimeline();
            // The URI parsed from getSourceUri is both the destination written to and the file the
            // success notification opens.
            ControllerListener notifyListener = new ControllerListener(inputSource, exportRequest.getFormat().mimeType);
            // The decoder is closed only after encoding returns, which happens after
            // awaitFinished.
            try (RecordingTrackState decodeSource = openDecoder(sourceTrack)) {
                int sampleRate = exportRequest.getSampleRate();
                // -1 means no rate was requested, so the value from decodeSource.getBitrate() is
                // used instead, unless that value is also -1.
                if (sampleRate == -1) {
                    int detectedSampleRate = decodeSource.getBitrate();
                    if (detectedSampleRate != -1) {
                        sampleRate = detectedSampleRate;
                    }
                }

                boolean stereo = exportRequest.isStereo();
                final ExportRequest.Format exportType = exportRequest.getFormat();

                PitchTempoEffect.PitchTempoMode pitchTempoMode = exportRequest.getEffectConfig();
                // The decoder's metadata is combined with the request's artist, album, comment and
                // genre before being passed to the encoder.
                MediaMetadataCompat metadata = MediaMetadataHelper.withTags(decodeSource.getMediaMetadata(),
                        exportRequest.getArtist(), exportRequest.getAlbum(),
                        exportRequest.getComment(), exportRequest.getGenre());

                // On Q and later the destination is written through a MediaStore descriptor; on
                // earlier versions it is written to the path taken from the URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    encodeFromUri(inputSource, tmpDir, track, playbackInfo, metadata,
                            notifyListener, decodeSource, stereo, sampleRate, exportType, pitchTempoMode);
                } else {
                    encodeFromPath(inputSource, tmpDir, track, playbackInfo, metadata,
                            notifyListener, decodeSource, stereo, sampleRate, exportType, pitchTempoMode);
                }
            } catch (Exception e) {
                // Any exception escaping the block, including one from openDecoder, is reported
                // with the input-file error code.
                notifyListener.onError(ExportErrorCode.EXPORT_CANNOT_OPEN_INPUT_FILE, e);
            }
        } finally {
            // Runs after every export that got past the null-request check, whether it succeeded
            // or failed.
            repository.select(inputFile);
        }
    }

    interface NotificationSink {
        void show(Notification notification);
    }

    void showProgress(int progress) {
        notificationSink.show(notifications.buildProgressNotification(progress));
    }
}
