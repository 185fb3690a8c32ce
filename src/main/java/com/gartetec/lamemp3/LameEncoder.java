package com.gartetec.lamemp3;

import android.support.v4.media.MediaMetadataCompat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;

/**
 * MP3 encoder over jump3r (LAME in Java) in place of the native LAME library: 16-bit little-endian
 * PCM in, MP3 frames out, preceded by an ID3v2 tag built from the metadata.
 */
public class LameEncoder {
    private de.sciss.jump3r.lowlevel.LameEncoder encoder;
    private byte[] id3;
    private boolean headerWritten;

    public void open(int channels, int sampleRate, int kbps, MediaMetadataCompat metadata) {
        // 16-bit signed samples, little-endian (bigEndian false).
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        encoder = new de.sciss.jump3r.lowlevel.LameEncoder(format, kbps,
                channels == 1 ? de.sciss.jump3r.lowlevel.LameEncoder.CHANNEL_MODE_MONO
                        : de.sciss.jump3r.lowlevel.LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                de.sciss.jump3r.lowlevel.LameEncoder.QUALITY_MIDDLE, false);
        id3 = id3v2(metadata);
    }

    public long readId3HeaderSize() {
        // The size of the tag written before the first frames; only valid after open.
        return id3.length;
    }

    /** Encodes bytes of pcm; a null pcm flushes what the encoder still holds. */
    public byte[] encodeChunk(byte[] pcm, int bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tag goes before the first chunk only, even when that chunk is the flush.
        if (!headerWritten) {
            out.write(id3, 0, id3.length);
            headerWritten = true;
        }
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        if (pcm == null) {
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } else {
            // Fed in slices of at most the PCM buffer size; for example, 10000 bytes with a step
            // of 4608 go as 4608, 4608 and 784.
            for (int at = 0, step = encoder.getPCMBufferSize(); at < bytes; at += step) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, at, Math.min(step, bytes - at), mp3));
            }
        }
        return out.toByteArray();
    }

    /**
     * Closes the encoder and returns the frame to write after the ID3 tag; jump3r's stream needs
     * no rewrite there, so it is empty.
     */
    public byte[] finish() {
        encoder.close();
        return new byte[0];
    }

    private static byte[] id3v2(MediaMetadataCompat metadata) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] tags = {{"TIT2", MediaMetadataCompat.METADATA_KEY_TITLE},
                {"TPE1", MediaMetadataCompat.METADATA_KEY_ARTIST},
                {"TALB", MediaMetadataCompat.METADATA_KEY_ALBUM},
                {"TPE2", MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST},
                {"TCON", MediaMetadataCompat.METADATA_KEY_GENRE}};
        for (String[] tag : tags) {
            // Null metadata or an unset key leaves out that frame; with none set, the tag is the
            // 10-byte header alone with size 0.
            String value = metadata == null ? null : metadata.getString(tag[1]);
            if (value != null) {
                byte[] text = value.getBytes(StandardCharsets.UTF_8);
                frames.writeBytes(tag[0].getBytes(StandardCharsets.ISO_8859_1));
                // The frame size counts the text plus its encoding byte.
                frames.writeBytes(syncsafe(text.length + 1));
                // Two zero flag bytes, then encoding 3 (UTF-8).
                frames.writeBytes(new byte[] {0, 0, 3});
                frames.writeBytes(text);
            }
        }
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // Version 4.0 with no flags; the size that follows covers the frames, not this 10-byte
        // header.
        tag.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0});
        tag.writeBytes(syncsafe(frames.size()));
        tag.writeBytes(frames.toByteArray());
        return tag.toByteArray();
    }

    private static byte[] syncsafe(int n) {
        // Seven bits per byte with the high bit clear; for example, 200 gives 0, 0, 1, 72. Sizes
        // of 2^28 or more lose their top bits.
        return new byte[] {(byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127)};
    }
}
