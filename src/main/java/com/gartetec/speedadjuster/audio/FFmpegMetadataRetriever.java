/*
 * Owns one native FFmpeg context used both for reading tags, artwork and bitrate and for creating
 * decoders that become FFmpegAudioBufferSource objects. setDataSource supplies the input for those
 * later calls; it opens plain paths directly and other URIs through the content resolver, turning
 * open failures into IllegalArgumentException. The context lives until releaseResources, reached
 * through close or, as a logged fallback, finalize. Decoders made from it are freed with
 * releaseDecoder.
 */
package com.gartetec.speedadjuster.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.SparseArray;

import app.resources.AppBase;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FFmpegMetadataRetriever implements AutoCloseable {
    /**
     * Maps Android MediaMetadataRetriever key constants to the tag names passed to the native
     * extractor, so callers use the platform keys; keys absent here are never queried and
     * getMetadata returns null for them.
     */
    private static final SparseArray METADATA_KEYS = new SparseArray() {
        {
            append(MediaMetadataRetriever.METADATA_KEY_ALBUM, "album");
            append(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "album_artist");
            append(MediaMetadataRetriever.METADATA_KEY_ARTIST, "artist");
            append(MediaMetadataRetriever.METADATA_KEY_COMPOSER, "composer");
            append(MediaMetadataRetriever.METADATA_KEY_DATE, "date");
            append(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, "disc");
            append(MediaMetadataRetriever.METADATA_KEY_GENRE, "genre");
            append(MediaMetadataRetriever.METADATA_KEY_TITLE, "title");
            append(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "track");
            append(MediaMetadataRetriever.METADATA_KEY_DURATION, "duration");
            append(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "rotate");
            append(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "video_width");
            append(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "video_height");
        }
    };

    /**
     * Zero marks a released or never-created context; releaseResources and finalize rely on it.
     */
    private long nativeContext = 0;

    public FFmpegMetadataRetriever() {
        nativeContext = init();
    }

    private native long init();

    private native void release(long nativeContext);

    /**
     * Offset 0 and length -1 hand the native side the whole descriptor with no declared length.
     */
    private void setDataSourceFd(FileDescriptor fd) {
        AppBase.logEvent("setDatasource with unknown length");
        setDataSource(nativeContext, fd, 0, -1);
    }

    private native void setDataSource(long nativeContext, FileDescriptor fd, long offset,
                                      long length);

    /**
     * Opens the path with a FileInputStream only to obtain its descriptor; the stream is closed
     * once the native call returns, and every failure, including a missing file or a failed close,
     * becomes IllegalArgumentException.
     */
    private void setDataSourcePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            FileDescriptor fd = is.getFD();
            AppBase.logEvent("setDatasource with unknown length (2)");
            setDataSource(nativeContext, fd, 0, -1);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Paths and scheme-less URIs go straight to setDataSourcePath; other URIs are opened read-only
     * through the content resolver, honouring the asset's start offset and declared length when
     * one is known.
     */
    public void setDataSource(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            setDataSourcePath(uri.getPath());
            return;
        }
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            try {
                // Queried only for logging; any failure here is ignored.
                String type = resolver.getType(uri);
                AppBase.logEvent("Reported mime type is " + type);
            } catch (Exception ignored) {
            }
            try {
                fd = resolver.openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            if (fd == null) {
                throw new IllegalArgumentException();
            }
            FileDescriptor descriptor = fd.getFileDescriptor();
            if (!descriptor.valid()) {
                throw new IllegalArgumentException();
            }
            // A negative declared length means unknown size, so the whole descriptor is used; if
            // that throws SecurityException, control falls through to the path attempt below.
            if (fd.getDeclaredLength() < 0) {
                try {
                    setDataSourceFd(descriptor);
                    return;
                } catch (SecurityException ignored) {
                    // Ignore and fallback to another way of opening the file
                }
            } else {
                AppBase.logEvent("setDatasource with length " + fd.getDeclaredLength());
                setDataSource(nativeContext, descriptor, fd.getStartOffset(), fd.getDeclaredLength());
                return;
            }
        } catch (SecurityException ignored) {
        } finally {
            // The descriptor is closed on every exit from this block, after the native call has
            // returned.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after a SecurityException: the full URI string is then tried as a file
        // path, which throws IllegalArgumentException if it cannot be opened.
        setDataSourcePath(uri.toString());
    }

    @Override
    public void close() {
        releaseResources();
    }

    public int getBitRate() {
        return bitRate(nativeContext);
    }

    @Override
    protected void finalize() {
        if (nativeContext != 0) {
            AppBase.logException(new IllegalStateException("You didn't release metadata retriever"));
            releaseResources();
        }
    }

    /**
     * Returns null when the native side reports a zero handle, so callers must check before use.
     */
    public FFmpegAudioBufferSource newBufferSource(int targetRate, int speedFactor) {
        long decoderHandle = createDecoder(nativeContext, targetRate, speedFactor);
        if (decoderHandle == 0) {
            return null;
        }
        return new FFmpegAudioBufferSource(decoderHandle);
    }

    public String getMetadata(int key) {
        String keyCode = (String) FFmpegMetadataRetriever.METADATA_KEYS.get(key);
        if (keyCode != null) {
            return extractMetadata(nativeContext, keyCode);
        }
        return null;
    }

    public byte[] getArtwork() {
        return getEmbeddedPicture(nativeContext);
    }

    private native byte[] getEmbeddedPicture(long nativeContext);

    private native String extractMetadata(long nativeContext, String key);

    private native void releaseCodec(long nativeContext, long decoderHandle);

    private native long createDecoder(long nativeContext, int targetRate, int speedFactor);

    /**
     * Idempotent: only a nonzero context is released, and the field is zeroed so close, finalize
     * and repeated calls do nothing further.
     */
    public void releaseResources() {
        if (nativeContext != 0) {
            release(nativeContext);
        }
        nativeContext = 0;
    }

    private native int bitRate(long nativeContext);

    /**
     * Zeroing the source's handle marks its native codec as freed.
     */
    public void releaseDecoder(FFmpegAudioBufferSource decoder) {
        releaseCodec(nativeContext, decoder.decoderHandle);
        decoder.decoderHandle = 0;
    }
}
