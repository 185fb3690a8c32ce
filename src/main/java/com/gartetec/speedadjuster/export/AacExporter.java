/*
 * Exports audio as M4A in two stages. wrapInEncoder creates a temporary AAC file in the cache
 * directory and returns an encoder that tempo-filters each block of float samples and feeds it to
 * an AAC codec writing into that file. Afterwards prepareResult packs that file with the metadata
 * into the final output stream and deletes it. The temporary file is the only state shared between
 * these calls, so wrapInEncoder must run before prepareResult, and close removes the file when
 * prepareResult never runs.
 */
package com.gartetec.speedadjuster.export;

import app.effects.params.Result;

import app.media.export.AacMp4Writer;

import app.sollelia.SolleLia;

import pcm.PcmSampleBuffer;

import errors.ExportErrorCode;

import android.support.v4.media.MediaMetadataCompat;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import errors.AccessErrorCode;

public class AacExporter implements ExportController.EncoderFactory {

    private final File cacheDir;
    private final FileOutputStream outputStream;
    private final int bitRate;
    private final MediaMetadataCompat metadata;
    private final boolean stereo;
    /**
     * Stays null until wrapInEncoder creates a temporary file; prepareResult reports a null value
     * as nothing to export.
     */
    private File tempFile;

    public AacExporter(File cacheDir, FileOutputStream outputStream, boolean stereo, int bitRate,
            MediaMetadataCompat metadata) {
        this.cacheDir = cacheDir;
        this.outputStream = outputStream;
        this.bitRate = bitRate;
        this.metadata = metadata;
        this.stereo = stereo;
    }

    /**
     * Separates a full disk from other write errors: true only when the exception's direct cause
     * is an ErrnoException whose errno is ENOSPC, and deeper nested causes are not examined.
     */
    static boolean isOutOfSpace(Exception ex) {
        return ex.getCause() instanceof ErrnoException
                && ((ErrnoException) ex.getCause()).errno == OsConstants.ENOSPC;
    }

    @Override
    public Result prepareResult() {
        try {
            if (tempFile == null) {
                return Result.failure(ExportErrorCode.EXPORT_NOTHING_TO_EXPORT,
                        new RuntimeException("aacfile was null"));
            } else {
                AacMp4Writer.writeAacWithMetadata(metadata, tempFile, outputStream.getChannel());
                return Result.success(null);
            }
        } catch (FileNotFoundException ex) {
            return Result.failure(ExportErrorCode.EXPORT_CANNOT_READ_AAC_FILE, ex);
        } catch (IOException ex) {
            if (isOutOfSpace(ex)) {
                return Result.failure(AccessErrorCode.ACCESS_OUT_OF_SPACE, ex);
            } else {
                return Result.failure(ExportErrorCode.EXPORT_CANNOT_WRITE_M4A_FILE, ex);
            }
        } catch (Exception ex) {
            return Result.failure(ExportErrorCode.EXPORT_UNKNOWN, ex);
        } finally {
            // Runs on success and on every failure, so the temporary file is removed after one
            // packing attempt; the field is not cleared, so a later close just repeats the delete,
            // which then returns false.
            if (tempFile != null) {
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
            }
        }
    }

    @Override
    public SolleLia.Encoder wrapInEncoder(int sampleRate, SolleLia.ErrorReporter callback) {
        FileOutputStream stream;
        try {
            // Each call makes a new temporary file and replaces the field, so only the file from
            // the latest call is later packed or deleted.
            tempFile = File.createTempFile("export", ".aac", cacheDir);
            stream = new FileOutputStream(tempFile);
        } catch (IOException ex) {
            callback.report(ExportErrorCode.EXPORT_CANNOT_CREATE_AAC_TEMP_FILE, ex);
            // After reporting the failure the caller gets null instead of an encoder.
            return null;
        }
        try {
            // A stereo export uses two channels, otherwise one.
            return new AacEncoder(stream, sampleRate, bitRate, stereo ? 2 : 1, callback);
        } catch (IllegalStateException | IOException ex) {
            callback.report(ExportErrorCode.EXPORT_CANNOT_CREATE_AAC_ENCODER, ex);
            return null;
        }
    }

    @Override
    public void close() {
        if (tempFile != null) {
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
        }
    }

    private static class AacEncoder implements SolleLia.Encoder {
        private final app.media.export.AacEncoder encoder;
        private final SolleLia.ErrorReporter callback;
        private final int channels;

        AacEncoder(OutputStream outputStream, int sampleRate, int bitRate, int channels,
                SolleLia.ErrorReporter callback)
                throws IOException {
            this.callback = callback;
            this.channels = channels;
            encoder = new app.media.export.AacEncoder(outputStream, sampleRate, bitRate,
                    channels);
        }

        @Override
        public void encode(float[] output, int written) throws IOException {
            // Each block passes through the tempo filter first, and the byte count given to the
            // codec is twice the filtered length, so 1024 filtered samples are written as 2048
            // bytes.
            PcmSampleBuffer tempo = TempoFilters.buildTempoFilter(output, written);
            encoder.write(tempo.getData(), 0, tempo.getLength() * 2);
        }

        @Override
        public int getChannels() {
            return channels;
        }

        @Override
        public void close(boolean cancelled) {
            try {
                // Codec errors on release are reported through the callback rather than thrown,
                // and the cancelled flag is not examined.
                encoder.close();
            } catch (IOException | IllegalStateException e) {
                callback.report(ExportErrorCode.EXPORT_RELEASING_CODEC, e);
            }
        }
    }
}
