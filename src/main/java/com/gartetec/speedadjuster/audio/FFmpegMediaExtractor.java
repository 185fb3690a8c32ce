/*
 * Opens a media URI with a pooled FFmpeg metadata retriever, builds metadata and MediaInfo from
 * it, settles the duration and runs a short probe decode, all in the constructor, so a constructed
 * object is known to open. Afterwards it hands out decoder sessions that share the retriever pool,
 * and stop or finalization releases that pool once.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import app.resources.AppBase;
import app.sollelia.FileDecoder;

import app.media.MediaInfo;

import pool.ResourcePool;

import java.util.Map;

/**
 * An implementation of AudioSource based on FFmpegMetadataRetriever.
 */
public class FFmpegMediaExtractor implements AudioSource {
    private final ResourcePool retrieverPool;
    private final MediaInfo mediaInfo;
    private final long durationMillis;
    /**
     * Guards the single release of retrieverPool across the constructor's failure path, stop and
     * finalize.
     */
    private boolean released = false;

    /**
     * Opens the uri and checks that it can be decoded.
     * @param uri - Input file, url, or whatever we can digest
     */
    FFmpegMediaExtractor(Context context, Uri uri, String overrideTitle, String overrideArtist) throws FailedToOpenException {
        retrieverPool = new ResourcePool(new FFmpegMetadataRetriever(), AppBase::logException);
        try {
            FFmpegMetadataRetriever mediaMetaDataRetriever = (FFmpegMetadataRetriever) retrieverPool.get();
            mediaMetaDataRetriever.setDataSource(context, uri);
            // Adapts the retriever to the metadata helper; keys the retriever does not map come
            // back null.
            MediaMetadataHelper.MetadataSource mediaSource = new MediaMetadataHelper.MetadataSource() {
                @Override
                public String extractMetadata(int metadataKey) {
                    return mediaMetaDataRetriever.getMetadata(metadataKey);
                }

                @Override
                public byte[] getEmbeddedPicture() {
                    return mediaMetaDataRetriever.getArtwork();
                }
            };

            final MediaMetadataCompat metadata = MediaMetadataHelper.buildMetadata(mediaSource, overrideTitle, overrideArtist);
            mediaInfo = new MediaInfo(context, uri, metadata);
            durationMillis = MediaSourceOpener.getDurationMillis(context, uri, mediaInfo);
            probeDecodability();
        } catch (Exception e) {
            released = true;
            retrieverPool.release();
            throw e;
        }
    }

    private void probeDecodability() throws FailedToOpenException {
        // The probe decodes through a session created like any other, so it uses the same
        // retriever pool.
        AudioBufferSource.SourceFactory decoder = createDecoder("CanDecodeChecker");
        FileDecoder fileDecoder = new FileDecoder(decoder, null);
        DecodeProbe decodeProbe = new DecodeProbe(fileDecoder);
        decodeProbe.probe();
    }

    @Override
    public void stop() {
        if (released) {
            AppBase.logException(new IllegalStateException("Double release of fme"));
        } else {
            released = true;
            retrieverPool.release();
        }
    }

    @Override
    public Object getTag() {
        return mediaInfo;
    }

    @Override
    public int getBitrate() {
        FFmpegMetadataRetriever retriever = (FFmpegMetadataRetriever) retrieverPool.get();
        return retriever.getBitRate();
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            AppBase.logEvent("Failed to close fme");
            retrieverPool.release();
        }
        super.finalize();
    }

    @Override
    public AudioBufferSource.SourceFactory createDecoder(final String operationNamePrefix) {
        // Each call creates a new session over the shared pool and the duration fixed when the
        // source was opened.
        return new DecoderSession(operationNamePrefix, mediaInfo.getFormat(), retrieverPool, durationMillis);
    }
}
