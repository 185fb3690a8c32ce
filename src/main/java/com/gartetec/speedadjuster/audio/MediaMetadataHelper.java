/*
 * Builds MediaMetadataCompat records and art streams from media Uris. readMetadata opens a
 * MediaMetadataRetriever and wraps it as a MetadataSource. buildMetadata then copies the mapped
 * text and numeric keys and the embedded picture, and applies the caller's overrides last; the
 * retriever is released once that returns. extractEmbeddedArt returns the embedded picture bytes,
 * or a PNG-encoded frame through toPngStream. withTags derives a copy of a record with four string
 * tags replaced, and queryDisplayName reads a name from the content resolver.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v4.media.MediaMetadataCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaMetadataHelper {

    /**
     * Retriever key codes whose values are copied as strings under the paired MediaMetadataCompat
     * key; buildMetadata walks every entry, so adding a pair here adds a copied tag.
     */
    private static final Map<Integer, String> textKeys = new HashMap<Integer, String>() {{
        put(MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataCompat.METADATA_KEY_ALBUM);
        put(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST);
        put(MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataCompat.METADATA_KEY_ARTIST);
        put(MediaMetadataRetriever.METADATA_KEY_AUTHOR, MediaMetadataCompat.METADATA_KEY_AUTHOR);
        put(MediaMetadataRetriever.METADATA_KEY_COMPILATION, MediaMetadataCompat.METADATA_KEY_COMPILATION);
        put(MediaMetadataRetriever.METADATA_KEY_COMPOSER, MediaMetadataCompat.METADATA_KEY_COMPOSER);
        put(MediaMetadataRetriever.METADATA_KEY_DATE, MediaMetadataCompat.METADATA_KEY_DATE);
        put(MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataCompat.METADATA_KEY_GENRE);
        put(MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataCompat.METADATA_KEY_TITLE);
        put(MediaMetadataRetriever.METADATA_KEY_WRITER, MediaMetadataCompat.METADATA_KEY_WRITER);
    }};

    /**
     * Key codes whose values buildMetadata parses with Long.parseLong; a value that is not a plain
     * integer, such as "3/12", throws NumberFormatException and that key is simply left out.
     */
    private static final Map<Integer, String> numericKeys = new HashMap<Integer, String>() {{
        put(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
        put(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, MediaMetadataCompat.METADATA_KEY_DISC_NUMBER);
        put(MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataCompat.METADATA_KEY_DURATION);
        put(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, MediaMetadataCompat.METADATA_KEY_NUM_TRACKS);
        put(MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataCompat.METADATA_KEY_YEAR);
    }};

    /*
     * Compresses the bitmap to PNG and returns the bytes as a stream.
     */
    public static ByteArrayInputStream toPngStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 0 has no effect here, because PNG is lossless and compress ignores the quality
        // setting for it.
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] b = baos.toByteArray();
        return new ByteArrayInputStream(b);
    }

    /**
     * The Builder starts with every entry of metadataOrig, then the four strings overwrite theirs,
     * so a null argument stores null rather than keeping the old value. Both art keys get
     * immutable copies from copyBitmap, so the result shares no Bitmap with metadataOrig.
     */
    public static MediaMetadataCompat withTags(MediaMetadataCompat metadataOrig, String title, String artist, String album, String albumArtist) {
        return new MediaMetadataCompat.Builder(metadataOrig)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, albumArtist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, copyBitmap(metadataOrig.getBitmap(MediaMetadataCompat.METADATA_KEY_ART)))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, copyBitmap(metadataOrig.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)))
                .build();
    }

    /**
     * A null bitmap maps to null, so absent art stays absent in withTags.
     */
    private static Bitmap copyBitmap(Bitmap metadataArt) {
        return metadataArt != null ? metadataArt.copy(metadataArt.getConfig(), false) : null;
    }

    /**
     * Returns null when the query gives no cursor, no rows or no DISPLAY_NAME column, and for any
     * exception, so callers only need a null check; the cursor is closed on every path.
     */
    public static String queryDisplayName(Context context, Uri sourceFileUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    sourceFileUri,
                    null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (idx < 0) {
                return null;
            }
            return cursor.getString(idx);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static InputStream extractEmbeddedArt(Context context, Uri sourceFileUri) {
        // Prefer the embedded picture, otherwise fall back to a frame of the media.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, sourceFileUri);
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
            if (art != null) {
                return new ByteArrayInputStream(art);
            } else {
                Bitmap bitmap;
                // On API 28 and later a negative time lets the retriever return any frame it deems
                // representative, ignoring the option; earlier releases take the frame at time 0
                // unscaled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Ask for a frame scaled to 96x96
                    bitmap = mediaMetadataRetriever.getScaledFrameAtTime(-1,
                            MediaMetadataRetriever.OPTION_PREVIOUS_SYNC,
                            96,
                            96);
                } else {
                    bitmap = mediaMetadataRetriever.getFrameAtTime(0);
                }
                if (bitmap == null) {
                    return null;
                }
                return toPngStream(bitmap);
            }
        } finally {
            // Release runs even when setDataSource throws; an IOException from it is dropped so it
            // cannot replace the result or the original exception.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static MediaMetadataCompat readMetadata(Context context, Uri sourceFileUri,
                                                   String overrideTitle, String overrideArtist) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, sourceFileUri);

            // This MetadataSource forwards to the live retriever, so it works only inside
            // buildMetadata; every read finishes before the finally block releases the retriever.
            return buildMetadata(new MetadataSource() {
                @Override
                public String extractMetadata(int keyCode) {
                    return mediaMetadataRetriever.extractMetadata(keyCode);
                }

                @Override
                public byte[] getEmbeddedPicture() {
                    return mediaMetadataRetriever.getEmbeddedPicture();
                }
            }, overrideTitle, overrideArtist);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * File tags are written first and overrides last, so an overrideTitle of "Intro" replaces a
     * file title "Track01", while a null override keeps "Track01". Text keys are put even when
     * null; numeric keys are put only when present and parsable.
     */
    public static MediaMetadataCompat buildMetadata(MetadataSource metadataSource,
                                                    String overrideTitle, String overrideArtist) {
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

        for (Map.Entry<Integer, String> key : textKeys.entrySet()) {
            String value = metadataSource.extractMetadata(key.getKey());
            metadata.putString(key.getValue(), value);
        }

        for (Map.Entry<Integer, String> key : numericKeys.entrySet()) {
            String value = metadataSource.extractMetadata(key.getKey());
            if (value != null) {
                try {
                    metadata.putLong(key.getValue(), Long.parseLong(value));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        byte[] art = metadataSource.getEmbeddedPicture();
        // decodeByteArray gives null for bytes it cannot decode, which stores a null ART entry;
        // with no picture at all the key is not written.
        if (art != null) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                    BitmapFactory.decodeByteArray(art, 0, art.length));
        }

        if (overrideTitle != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, overrideTitle);
        }
        if (overrideArtist != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, overrideArtist);
        }

        return metadata.build();
    }

    /**
     * Lets buildMetadata read key codes and picture bytes from something other than a
     * MediaMetadataRetriever; readMetadata supplies the retriever-backed one.
     */
    interface MetadataSource {
        String extractMetadata(int keyCode);

        byte[] getEmbeddedPicture();
    }
}
