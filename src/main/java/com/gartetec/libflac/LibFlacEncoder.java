package com.gartetec.libflac;

import android.support.v4.media.MediaMetadataCompat;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FLAC encoder over javaFlacEncoder in place of the native libFLAC: 16-bit little-endian PCM in,
 * written to the descriptor. That library writes no Vorbis comments, so the metadata is not stored.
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
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean encodeChunk(byte[] pcm, int bytes) {
        int[] samples = new int[bytes / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        encoder.addSamples(samples, samples.length / channels);
        try {
            encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        try {
            encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
