/*
 * Reads compressed samples of a URI's first audio track through a platform MediaExtractor held in
 * a ResourcePool. The constructor opens the URI, selects the audio track and records its format;
 * read and seekTo then move through that track and keep sampleTimeUs in step. Each createDecoder
 * call takes another pool reference for the decoder it returns, and stop releases one pool
 * reference.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import playback.service.DecoderErrors;
import pool.ResourcePool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaExtractorSource implements AudioSource, Mp3Track.PcmSource {

    private final ResourcePool extractorHolder;
    private final String sourceId;
    private final long durationUs;
    private final MediaFormat format;
    private final Object tag;
    private long sampleTimeUs;

    /**
     * Exposes the extractor as an AutoCloseable whose close releases it.
     */
    static class ExtractorHolder implements AutoCloseable {
        final MediaExtractor extractor;

        ExtractorHolder(MediaExtractor extractor) {
            this.extractor = extractor;
        }

        @Override
        public void close() {
            extractor.release();
        }
    }

    /**
     * Picks the first track whose MIME type starts with audio/, or -1 when there is none.
     */
    static int findAudioTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            if (fmt.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    public MediaExtractorSource(
            Context context, Uri uri, Object tag,
            String sourceId, long durationUs,
            ResourcePool.Factory factory) throws FailedToOpenException, IOException {
        this.tag = tag;
        this.durationUs = durationUs;
		this.sourceId = sourceId;
        extractorHolder = new ResourcePool(new ExtractorHolder(new MediaExtractor()), factory);

        try {
            MediaExtractor extractor = ((ExtractorHolder) extractorHolder.get()).extractor;
            extractor.setDataSource(context, uri, null);
            int audioTrack = findAudioTrack(extractor);
            // A file with no audio track fails with its content type in the message, for
            // diagnosis.
            if (audioTrack < 0) {
                throw new FailedToOpenException(
                        DecoderErrors.DECODER_NO_AUDIO_TRACK, null,
                        "File type: " + context.getContentResolver().getType(uri));
            }
            format = extractor.getTrackFormat(audioTrack);
            extractor.selectTrack(audioTrack);

            sampleTimeUs = extractor.getSampleTime();
        } catch (Exception e) {
            // Any failure while opening releases the pool before the exception is rethrown, so the
            // extractor is not left held.
            extractorHolder.release();
            throw e;
        }
    }

    @Override
    public void stop() {
        extractorHolder.release();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public long getPositionUs() {
        return sampleTimeUs;
    }

    @Override
    public void seekTo(long positionUs) {
        MediaExtractor extractor = ((ExtractorHolder) extractorHolder.get()).extractor;
        // Lands on the sync sample at or before the target, so the recorded time may be earlier
        // than positionUs.
        extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        sampleTimeUs = extractor.getSampleTime();
    }

    @Override
    public int read(ByteBuffer buffer) {
        try {
            MediaExtractor extractor = ((ExtractorHolder) extractorHolder.get()).extractor;
            // Captured before reading so getPositionUs reports the time of the sample returned by
            // this call.
            sampleTimeUs = extractor.getSampleTime();
            int sampleSize = extractor.readSampleData(buffer, 0);
            // A negative size means the track has no more samples; the extractor is advanced only
            // after a successful read.
            if (sampleSize >= 0) {
                extractor.advance();
            }
            return sampleSize;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Extractor illegal argument " + format.getString(MediaFormat.KEY_MIME),
                    new IllegalArgumentException("Occurred @" + ((ExtractorHolder) extractorHolder.get()).extractor.getSampleTime(),e));
        }
    }

    @Override
    public int getBitrate() {
        if (!format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            return -1;
        }
        try {
            int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            // Bitrates under 32 kbps count as unknown: 24000 gives -1 and 128000 is returned; any
            // failure to read the value also yields -1.
            if (bitrate < 32_000) {
                return -1;
            }
            return bitrate;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public AudioBufferSource.SourceFactory createDecoder(String name) {
        // Each decoder takes its own pool reference before it is created.
        extractorHolder.acquire();
        return new Mp3Track(sourceId, this, format, durationUs);
    }
}
