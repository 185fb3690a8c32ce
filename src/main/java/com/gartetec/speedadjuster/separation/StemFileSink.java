/*
 * Writes one exported stem as FLAC into a MediaStore entry by wrapping a FlacEncoderFactory that
 * encodes to the entry's open file descriptor. The constructor opens the entry for writing.
 * prepareResult finishes encoding and publishes the entry on success, while close throws the entry
 * away. Both of these paths close the descriptor.
 */
package com.gartetec.speedadjuster.separation;

import app.effects.params.Result;

import app.media.MediaStoreHelper;

import app.sollelia.SolleLia;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.MediaMetadataCompat;

import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.export.ExportController;
import com.gartetec.speedadjuster.export.FlacEncoderFactory;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

class StemFileSink implements ExportController.EncoderFactory {

    private final Context context;
    final ExportController.EncoderFactory sink;
    private final Uri uri;
    /**
     * Opened in the constructor and shared with the encoder's output stream, so closing it ends
     * all writes to the entry.
     */
    private final ParcelFileDescriptor descriptor;

    StemFileSink(Context context, Uri uri, MediaMetadataCompat metadata) throws FailedToOpenException {
        this.context = context;
        this.uri = uri;
        final Result result = MediaStoreHelper.openWriteDescriptor(context, uri);
        if (result.isSuccess()) {
            descriptor = (ParcelFileDescriptor) result.getValue();
            FileOutputStream sink = new FileOutputStream(descriptor.getFileDescriptor());
            this.sink = new FlacEncoderFactory(sink, metadata, true);
        } else {
            // Delete the file that could not be opened for writing.
            MediaStoreHelper.deleteUri(context, uri);
            // Carries the error and the exception from the failed open, and is thrown only after
            // the entry has been removed.
            throw new FailedToOpenException(result.getError(), result.getException());
        }
    }

    @Override
    public Result prepareResult() {
        Result result = sink.prepareResult();
        // Only a successful result on API 29 and up publishes the pending entry, and a failed
        // result leaves it pending.
        if (result.isSuccess() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            MediaStoreHelper.publishPendingFile(context, uri);
        }
        try {
            descriptor.close();
        } catch (IOException e) {
            // Do nothing.
        }
        return result;
    }

    @Override
    public SolleLia.Encoder wrapInEncoder(int bufferSize, SolleLia.ErrorReporter listener) throws AudioPlayer.PlaybackFailedToInitialiseException {
        return sink.wrapInEncoder(bufferSize, listener);
    }

    @Override
    public void close() {
        sink.close();
        try {
            descriptor.close();
        } catch (IOException e) {
            // Ignore.
        }
        // Removes the entry after everything is closed, so a discarded export leaves no file
        // behind.
        MediaStoreHelper.deleteUri(context, uri);
    }
}
