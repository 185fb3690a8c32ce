/*
 * Remembers FFmpeg artwork per URI in a DiskLruCache named "ffmpeg_thumbnails", including the fact
 * that a URI has no art. getThumbnail gives three answers: null when nothing is cached or reading
 * fails; a Result without a stream when the art is known to be missing or the disk cache could not
 * be opened; and a Result with a stream when art bytes are stored. A missing image is stored as an
 * empty entry and also kept in missingKeys, so repeat lookups skip the disk.
 */
package com.gartetec.speedadjuster.albumart;

import app.common.DiskCache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

class ThumbnailStore {
    private final DiskLruCache diskCache;
    /**
     * Raw keys of URIs known to have no art, held in memory for the life of this store.
     */
    private final Set missingKeys = new HashSet();

    ThumbnailStore(Context context) {
        this.diskCache = DiskCache.open(context, "ffmpeg_thumbnails", 1, 50 * 1024 * 1024);
    }

    public Result getThumbnail(String key) {
        // Without a disk cache, an empty Result makes the fetcher skip FFmpeg altogether.
        if (diskCache == null) return new Result(null);
        if (missingKeys.contains(key)) return new Result(null);
        try (DiskLruCache.Snapshot value = diskCache.get(cacheKey(key))) {
            if (value != null) {
                boolean hasData = value.getLength(0) > 0;
                if (!hasData) {
                    missingKeys.add(key);
                }
                // The entry is read in full even when it is empty, giving a zero-length array.
                byte[] bytes = new byte[(int) value.getLength(0)];
                new DataInputStream(value.getInputStream(0)).readFully(bytes);
                return new Result(hasData ? new ByteArrayInputStream(bytes) : null);
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no entry or any exception occurs. The caller treats this as not
        // cached.
        return null;
    }

    String cacheKey(String key) {
        return DiskCache.hashKey(key);
    }

    public void putThumbnail(String key, byte[] bytes) {
        if (diskCache == null) return;
        try {
            DiskLruCache.Editor editor = diskCache.edit(cacheKey(key));
            try (OutputStream out = editor.newOutputStream(0)) {
                if (bytes != null) {
                    out.write(bytes);
                } else {
                    missingKeys.add(key);
                }
            }
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps a possibly null stream, so that an empty Result can be told apart from a null return.
     */
    static class Result {
        final InputStream stream;

        Result(InputStream stream) {
            this.stream = stream;
        }

        boolean hasStream() {
            return stream != null;
        }
    }
}
