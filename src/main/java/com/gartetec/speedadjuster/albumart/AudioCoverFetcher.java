/*
 * Glide data fetcher that returns cover art for an AudioArtKey as an InputStream, trying several
 * sources in turn. It first skips URIs starting with "tempo" or "android.resource" and keys whose
 * last failure was less than 200,000 ms ago. It then tries, in order: embedded art through
 * MediaMetadataHelper, a content-provider thumbnail converted to PNG, FFmpeg artwork kept in a
 * ThumbnailStore, and finally the raw stream from the ContentResolver. failureTimes and
 * thumbnailCache come from AudioCoverLoader and are shared by every fetcher it builds. A null
 * result tells Glide there is no art.
 */
package com.gartetec.speedadjuster.albumart;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.gartetec.speedadjuster.audio.FFmpegMetadataRetriever;
import com.gartetec.speedadjuster.audio.MediaMetadataHelper;
import com.gartetec.speedadjuster.audio.MediaSourceOpener;

import com.bumptech.glide.load.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.resources.AppBase;

class AudioCoverFetcher implements DataFetcher<InputStream> {

    private final Context context;
    private final AudioArtKey model;
    /**
     * Maps each key to the time its last stream open failed. Only the final step writes to it.
     */
    private final Map failureTimes;
    private final ThumbnailStore thumbnailCache;
    /**
     * Only the ContentResolver stream from the last step is kept here, so cleanup closes only that
     * stream.
     */
    private InputStream stream;

    AudioCoverFetcher(Context context, AudioArtKey model, Map failureTimes, ThumbnailStore driver) {
        this.failureTimes = failureTimes;
        this.thumbnailCache = driver;
        this.context = context;
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        InputStream result = null;
        String uriString = model.getUri();
        if (uriString.startsWith("tempo") || uriString.startsWith("android.resource")) {
            callback.onDataReady(null);
            return;
        }
        Long failureTime = (Long) failureTimes.get(model);
        // Example: a failure at time t blocks this key until t + 200,000 ms, which is 200 seconds.
        if (failureTime != null && failureTime + 200 * 1000 > System.currentTimeMillis()) {
            callback.onDataReady(null);
            return;
        }
        final Uri uri = Uri.parse(uriString);
        try {
            result = MediaMetadataHelper.extractEmbeddedArt(context, uri);
            if (result != null) {
                callback.onDataReady(result);
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            if ("content".equals(uri.getScheme())) {
                Bitmap thumb = loadThumbnail(uri);
                if (thumb != null) {
                    result = MediaMetadataHelper.toPngStream(thumb);
                    callback.onDataReady(result);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        if (MediaSourceOpener.isFfmpegEnabled(context)) {
            ThumbnailStore.Result thumbResult = thumbnailCache.getThumbnail(uriString);
            // A null lookup means nothing is cached, so FFmpeg extracts the art and the result is
            // stored even when it is null. A Result without a stream marks art already known to be
            // missing, which skips FFmpeg and falls through to the resolver.
            if (thumbResult == null) {
                AppBase.logEvent("Using ffmpeg to get thumbnail");
                
                try (final FFmpegMetadataRetriever retriever = new FFmpegMetadataRetriever()) {
                    retriever.setDataSource(context, uri);
                    final byte[] readarray = retriever.getArtwork();
                    // Storing null records the miss, so the next lookup gets an empty Result
                    // instead of running FFmpeg again.
                    thumbnailCache.putThumbnail(uriString, readarray);
                    if (readarray != null) {
                        result = new ByteArrayInputStream(readarray);
                        callback.onDataReady(result);
                        return;
                    }
                } catch (Exception ignored) {
                }
            } else if (thumbResult.hasStream()) {
                result = thumbResult.stream;
                callback.onDataReady(result);
                return;
            }
        }
        try {
            // Last resort: the URI's own bytes are handed over as the image data.
            result = context.getContentResolver().openInputStream(uri);
            stream = result;
            if (result != null) {
                callback.onDataReady(result);
            }
        } catch (Exception e) {
            // Only a failure to open the stream starts the 200-second back-off checked at the top.
            failureTimes.put(model, System.currentTimeMillis());
            callback.onDataReady(null);
        }
    }

    private boolean isVideoUri(Uri uri) {
        // Matches by string prefix against the external video content URI, so only MediaStore
        // video items qualify.
        return uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    private Bitmap loadThumbnail(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        
        // From API 29 (VERSION_CODES.Q), the resolver scales the thumbnail to 96x96. Below that,
        // only video items get a thumbnail, looked up by the numeric id in the URI's last path
        // segment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return resolver.loadThumbnail(uri, new Size(96, 96), null);
            } catch (IOException e) {
                return null;
            }
        } else if (isVideoUri(uri)) {
            try {
                return MediaStore.Video.Thumbnails.getThumbnail(resolver, Integer.parseInt(uri.getLastPathSegment()),
                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
            } catch (Exception e) {
                // A non-numeric last segment makes parseInt throw, which ends up here as null.
                return null;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
