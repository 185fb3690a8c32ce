/*
 * Exports audio as MP3 by encoding straight into the output stream, so there is no temporary file
 * and prepareResult has nothing left to do. Each encoder opens a LAME session, tempo-filters
 * incoming float blocks and writes encoded bytes as they arrive. When closed, it writes the final
 * encoded bytes, writes the tag returned by finish back at the offset recorded when the session
 * opened, and closes the stream.
 */
package com.gartetec.speedadjuster.export;

import errors.ExportErrorCode;

import app.effects.params.Result;

import app.sollelia.SolleLia;

import pcm.PcmSampleBuffer;

import android.support.v4.media.MediaMetadataCompat;

import com.gartetec.lamemp3.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class Mp3Exporter implements ExportController.EncoderFactory {

    private final FileOutputStream outputStream;
    private final boolean stereo;
    private final int bitRate;
    private final MediaMetadataCompat metadata;

    Mp3Exporter(FileOutputStream outputStream, boolean stereo, int bitRate,
            MediaMetadataCompat metadata) {
        this.outputStream = outputStream;
        this.stereo = stereo;
        this.bitRate = bitRate;
        this.metadata = metadata;
    }

    @Override
    public Result prepareResult() {
        return Result.success(null);
    }

    @Override
    public SolleLia.Encoder wrapInEncoder(int sampleRate, SolleLia.ErrorReporter callback) {
        return new Mp3Encoder(outputStream, stereo ? 2 : 1, sampleRate,
                bitRate, metadata, callback);
    }

    /**
     * Nothing to release here, because the encoder's close closes the output stream.
     */
    @Override
    public void close() {

    }

    private static class Mp3Encoder implements SolleLia.Encoder {
        private final FileOutputStream outputStream;
        private final LameEncoder lameEncoder;
        private final int channels;
        private final long headerOffset;
        private final SolleLia.ErrorReporter reporter;

        Mp3Encoder(FileOutputStream outputStream, int channels, int sampleRate,
                int bitRate, MediaMetadataCompat metadata, SolleLia.ErrorReporter reporter) {
            this.outputStream = outputStream;
            this.reporter = reporter;
            lameEncoder = new LameEncoder();
            this.channels = channels;
            // The bit rate is converted from bits to kilobits per second with integer division, so
            // 128000 becomes 128 and 96500 becomes 96.
            lameEncoder.open(channels, sampleRate, bitRate / 1000, metadata);
            // Read right after open and before any audio is written; close seeks back to this
            // offset to overwrite the tag area.
            headerOffset = lameEncoder.readId3HeaderSize();
        }

        @Override
        public void encode(float[] samples, int written) throws IOException {
            PcmSampleBuffer tempo = TempoFilters.buildTempoFilter(samples, written);
            byte[] encoded = lameEncoder.encodeChunk(tempo.getData(), tempo.getLength() * 2);
            // A chunk can produce no output, and a null or empty result skips the write.
            if (encoded != null && encoded.length > 0) {
                outputStream.write(encoded);
            }
        }

        @Override
        public int getChannels() {
            return channels;
        }

        @Override
        public void close(boolean cancelled) {
            try {
                // Encoding with no input writes any remaining encoded bytes before finish produces
                // the tag.
                outputStream.write(lameEncoder.encodeChunk(null, 0));
                byte[] id3tag = lameEncoder.finish();
                // Seeks the file channel back to the recorded offset and overwrites the bytes
                // there with the tag.
                outputStream.getChannel().position(headerOffset).
                        write(ByteBuffer.wrap(id3tag));
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                // Write failures are reported through the reporter rather than thrown.
                reporter.report(ExportErrorCode.EXPORT_RELEASING_CODEC, e);
            }
        }
    }
}
