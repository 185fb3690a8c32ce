/*
 * Writes FLAC output. The factory creates a FlacEncoder over the given stream once the sample rate
 * is known. The encoder converts float buffers to PCM through TempoFilters and passes them to
 * LibFlacEncoder. Closing the stream is left to the encoder's close, so the factory's own close
 * does nothing and prepareResult always reports success.
 */
package com.gartetec.speedadjuster.export;

import errors.ExportErrorCode;

import app.effects.params.Result;

import pcm.PcmSampleBuffer;

import app.sollelia.SolleLia;

import com.gartetec.libflac.LibFlacEncoder;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import android.support.v4.media.MediaMetadataCompat;

import java.io.FileOutputStream;
import java.io.IOException;

public class FlacEncoderFactory implements ExportController.EncoderFactory {

    private final FileOutputStream fos;
    private final MediaMetadataCompat metadata;
    private final boolean stereo;

    public FlacEncoderFactory(FileOutputStream fos, MediaMetadataCompat metadata, boolean stereo) {
        this.fos = fos;
        this.metadata = metadata;
        this.stereo = stereo;
    }

    @Override
    public Result prepareResult() {
        return Result.success(null);
    }

    @Override
    public SolleLia.Encoder wrapInEncoder(int sampleRate, SolleLia.ErrorReporter reporter)
            throws AudioPlayer.PlaybackFailedToInitialiseException {
        // Stereo gives 2 channels; otherwise 1 channel is used.
        return new FlacEncoder(reporter, fos, stereo ? 2 : 1, sampleRate, metadata);
    }

    @Override
    public void close() {

    }

    private static class FlacEncoder implements SolleLia.Encoder {
        private final FileOutputStream output;
        private final SolleLia.ErrorReporter reporter;
        private final LibFlacEncoder encoder;
        private final int channels;

        FlacEncoder(SolleLia.ErrorReporter reporter,
                    FileOutputStream output, int channels, int sampleRate,
                    MediaMetadataCompat metadata) throws AudioPlayer.PlaybackFailedToInitialiseException {
            this.reporter = reporter;
            this.output = output;
            encoder = new LibFlacEncoder();
            this.channels = channels;
            try {
                // The native encoder writes to the stream's file descriptor. A false return is
                // turned into an IOException so that both failures leave as the same initialise
                // exception.
                if (!encoder.open(output.getFD(), channels, sampleRate, metadata)) {
                    throw new IOException("Cannot initialise");
                }
            } catch (IOException e) {
                throw new AudioPlayer.PlaybackFailedToInitialiseException(ExportErrorCode.EXPORT_CANNOT_WRITE_M4A_FILE, e);
            }
        }

        @Override
        public int getChannels() {
            return channels;
        }

        @Override
        public void close(boolean success) {
            try {
                // A failed finish is reported, but the stream is still flushed and closed.
                if (!encoder.finish()) {
                    reporter.report(ExportErrorCode.EXPORT_RELEASING_CODEC, null);
                }
                output.flush();
                output.close();
            } catch (IOException e) {
                reporter.report(ExportErrorCode.EXPORT_RELEASING_CODEC, e);
            }
        }

        @Override
        public void encode(float[] buffer, int sampleCount) {
            // For example, a getLength() of 1024 passes 2048 to encodeChunk.
            PcmSampleBuffer samples = TempoFilters.buildTempoFilter(buffer, sampleCount);
            // the encoder takes the length in bytes
            if (!encoder.encodeChunk(samples.getData(), samples.getLength() * 2)) {
                // A failed chunk throws instead of going through the reporter.
                throw new IllegalStateException("Failed to encode to flac");
            }
        }
    }
}
