/*
 * Adapts a PcmSource and its MediaFormat to AudioBufferSource.SourceFactory. createSource builds a
 * MediaCodecDecoder fed from the PcmSource for the requested channel config and sample rate.
 * releaseSource releases the codec of any source that is a MediaCodecDecoder and leaves other
 * sources alone.
 */
package com.gartetec.speedadjuster.audio;

import android.media.MediaFormat;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;

class Mp3Track implements AudioBufferSource.SourceFactory {

    private final PcmSource decoder;
    private final MediaFormat format;
    private final String title;
    private final long startMs;

    Mp3Track(String title, PcmSource decoder, MediaFormat format, long startMs) {
        this.decoder = decoder;
        this.format = format;
        this.startMs = startMs;
        this.title = title;
    }

    @Override
    public void prepare() {
        decoder.stop();
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public long getDuration() {
        // Returns startMs scaled by 1000, so 2500 gives 2500000.
        return startMs * 1000L;
    }

    @Override
    public void releaseSource(AudioBufferSource audioBufferSource) {
        if (audioBufferSource instanceof MediaCodecDecoder) {
            ((MediaCodecDecoder) audioBufferSource).releaseCodec();
        }
    }

    @Override
    public AudioBufferSource createSource(int channelConfig, int sampleRate) throws FailedToOpenException {
        return new MediaCodecDecoder(format, decoder, channelConfig, sampleRate);
    }

    /**
     * The byte reader that MediaCodecDecoder is given; Mp3Source implements it, and there read
     * returns the byte count, or -1 at end of stream.
     */
    interface PcmSource {
        void stop();

        long getPositionUs();

        void seekTo(long timeUs);

        int read(ByteBuffer dest) throws IOException;
    }
}
