/*
 * Builds a MediaSource for a WAV file by reading its duration once through
 * FFmpegMetadataRetriever. Every DecoderSession it creates shares that retriever through one
 * ResourcePool, and close releases the pool.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.playback.MediaSource;
import pool.ResourcePool;

import java.io.File;

/** The source UriAudioSource opens for a WAV file: the FFmpeg retriever and its decoder session. */
public final class WavSource {
    public static MediaSource open(Context context, File file) {
        FFmpegMetadataRetriever retriever = new FFmpegMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(file));
        // Long.parseLong throws if the retriever gives no duration, so open fails on an unreadable
        // file.
        long durationMs = Long.parseLong(retriever.getMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        ResourcePool pool = new ResourcePool(retriever, e -> { });
        return new MediaSource() {
            public String getTitle() { return file.getName(); }
            // Each call makes a new session under the caller's name, all sharing the one pool and
            // duration.
            public AudioBufferSource.SourceFactory createDecoder(String name) { return new DecoderSession(name, file.getName(), pool, durationMs); }
            public int getBitrate() { return retriever.getBitRate(); }
            public String getTrackId() { return file.getPath(); }
            public void close() { pool.release(); }
        };
    }
}
