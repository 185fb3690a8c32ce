/*
 * Streams 16-bit PCM to a FLAC file in three calls that share the encoder, its output stream and
 * the channel count, so open must return true before either of the other two is used. open writes
 * the stream header and, when the metadata has tags, a comment block after it. encodeChunk
 * converts each buffer to samples and encodes only whole blocks, leaving the rest buffered. finish
 * encodes what is left as the final block. Each step returns false on an IOException instead of
 * throwing.
 */
package com.gartetec.libflac;

import android.support.v4.media.MediaMetadataCompat;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * FLAC encoder over javaFlacEncoder in place of the native libFLAC: 16-bit little-endian PCM in,
 * written to the descriptor. The metadata's title, artist, album, album artist and genre (what LameEncoder
 * writes as ID3 frames) follow the library's header as a VORBIS_COMMENT block.
 */
public class LibFlacEncoder {
    private FLACEncoder encoder;
    private FLACFileOutputStream out;
    private int channels;

    public boolean open(FileDescriptor fd, int channels, int sampleRate, MediaMetadataCompat metadata) {
        this.channels = channels;
        encoder = new FLACEncoder();
        StreamConfiguration config = new StreamConfiguration();
        config.setChannelCount(channels);
        config.setSampleRate(sampleRate);
        config.setBitsPerSample(16);
        try {
            out = new FLACFileOutputStream(new FileOutputStream(fd));
            encoder.setStreamConfiguration(config);
            encoder.setEncodingConfiguration(new EncodingConfiguration());
            encoder.setOutputStream(out);
            encoder.openFLACStream();
            byte[] comment = vorbisComment(metadata);
            if (comment != null) {
                // The library ends its header with a 40-byte PADDING block flagged last; that flag
                // moves to the comment block written after it.
                long end = out.getPos();
                // A FLAC metadata block header is 4 bytes and the padding body is 40, so end - 44
                // is the padding header; the byte 1 is type PADDING with the top (last-block) bit
                // clear.
                out.seek(end - 44);
                out.write((byte) 1);
                out.seek(end);
                out.write(comment, 0, comment.length);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A VORBIS_COMMENT block flagged last (little-endian lengths, vendor, KEY=value), or null when no key is set. */
    private static byte[] vorbisComment(MediaMetadataCompat metadata) {
        String[][] tags = {{"TITLE", MediaMetadataCompat.METADATA_KEY_TITLE},
                {"ARTIST", MediaMetadataCompat.METADATA_KEY_ARTIST},
                {"ALBUM", MediaMetadataCompat.METADATA_KEY_ALBUM},
                {"ALBUMARTIST", MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST},
                {"GENRE", MediaMetadataCompat.METADATA_KEY_GENRE}};
        ByteArrayOutputStream comments = new ByteArrayOutputStream();
        int count = 0;
        for (String[] tag : tags) {
            String value = metadata == null ? null : metadata.getString(tag[1]);
            if (value != null) {
                byte[] text = (tag[0] + "=" + value).getBytes(StandardCharsets.UTF_8);
                // Vorbis comment lengths are little-endian, unlike the FLAC block header.
                comments.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array(), 0, 4);
                comments.write(text, 0, text.length);
                count++;
            }
        }
        // With no tags there is no block, and the library's padding stays flagged last.
        if (count == 0) {
            return null;
        }
        byte[] vendor = "javaFlacEncoder 0.3.7".getBytes(StandardCharsets.UTF_8);
        ByteBuffer block = ByteBuffer.allocate(4 + 4 + vendor.length + 4 + comments.size());
        // The first putInt runs before order() switches the buffer, so the header is big-endian:
        // 0x84 is the last flag plus type 4, and the low 24 bits are the body length; e.g. only
        // TITLE=Ab gives 4+4+21+4+12 = 45 bytes, length 41.
        block.putInt(0x84 << 24 | block.capacity() - 4).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(vendor.length).put(vendor).putInt(count).put(comments.toByteArray());
        return block.array();
    }

    public boolean encodeChunk(byte[] pcm, int bytes) {
        int[] samples = new int[bytes / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked and the high byte keeps its sign; bytes 0x00, 0xFF give
            // 0xFF00, which the short cast makes -256.
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        // Samples are interleaved, so the count per channel is bytes / 2 / channels; an odd
        // trailing byte is dropped, and channels of 0 throws.
        encoder.addSamples(samples, samples.length / channels);
        try {
            // Passing false encodes only full blocks; the partial remainder waits for later chunks
            // or finish.
            encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        try {
            // True marks this as the end of the stream, so the partial last block is encoded too.
            encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
