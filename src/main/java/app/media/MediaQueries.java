/*
 * Reads audio and video rows from the device media store and turns each row into a Track2, either
 * for whole collections (queryAll) or for one content URI (getTrack). Both paths go through
 * queryWithFallback, which asks projectionFor for a column list that depends on the URI and the
 * API level. buildTrack then reads every field by column name through getLongColumn and
 * getStringColumn, so a column left out of the projection yields -1 or null instead of an error.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.AppBase;

import app.library.Track2;

public abstract class MediaQueries {

    /**
     * Requested for every collection on every API level; projectionFor appends the other arrays to
     * this one.
     */
    private static final String[] baseColumns = new String[] {
        BaseColumns._ID,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.DISPLAY_NAME
    };

    /**
     * Added only when projectionFor is asked for them, so the retry in queryWithFallback can drop
     * them.
     */
    private static final String[] textColumns = new String[] {
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.ARTIST,
        MediaStore.MediaColumns.ALBUM
    };

    private static final String[] relativePathColumn = new String[] {
            MediaStore.MediaColumns.RELATIVE_PATH
    };

    private static final String[] albumArtistColumn = new String[] {
         MediaStore.MediaColumns.ALBUM_ARTIST
    };

    private static final String[] trackColumn = new String[] {
            MediaStore.Audio.AudioColumns.TRACK
    };

    private static final String[] yearColumn = new String[] {
            MediaStore.Audio.AudioColumns.YEAR
    };

    /**
     * Audio rows come before video rows in the list; a collection the app may not read is skipped
     * rather than failing the whole call.
     */
    public static List queryAll(ContentResolver context) {
        List list = new ArrayList();
        queryInto(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, list);
        queryInto(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, list);
        return list;
    }

    /**
     * Appends one track per row, building the row URI from the collection URI and its _ID, so id
     * 42 gives the collection URI with /42 appended. Only SecurityException is swallowed; any
     * other failure is rethrown after the cursor is closed, with a failing close recorded as
     * suppressed.
     */
    private static void queryInto(ContentResolver context, Uri externalContentUri, List list) {
        try {
            Cursor cursor = queryWithFallback(context, externalContentUri);
            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long longValue = getLongColumn(cursor, BaseColumns._ID);
                    list.add(buildTrack(cursor, longValue, ContentUris.withAppendedId(externalContentUri, longValue)));
                    cursor.moveToNext();
                }
                cursor.close();
            }catch (Throwable ex){
                try {
                    cursor.close();
                }catch(Throwable exception){
                    ex.addSuppressed(exception);
                }
                throw ex;
            }
        }catch (SecurityException securityException) {
            // Without read permission this collection is skipped.
        }
    }

    /**
     * Tries the full projection first. The narrower retry happens only when the message contains
     * "Invalid column" and the URI is under the external Files collection, or under external
     * Downloads on Android Q and later; every other failure is rethrown unchanged.
     */
    private static Cursor queryWithFallback(ContentResolver context, Uri uri) {
        try {
            return context.query(uri, projectionFor(uri, true), null, null, null);
        }catch (IllegalArgumentException ex){
            String message = ex.getMessage();
            if (message != null && message.contains("Invalid column")) {
                String uri2 = uri.toString();
                if (uri2.startsWith(MediaStore.Files.getContentUri("external").toString())) {
                    return context.query(uri, projectionFor(uri, false), null, null, null);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri2.startsWith(MediaStore.Downloads.getContentUri("external").toString())) {
                    return context.query(uri, projectionFor(uri, false), null, null, null);
                }
            }
            throw ex;
        }
    }

    /**
     * Returns null for a non-media-document URI, an unknown_uri URI, a query with no row, or any
     * failure, which is logged instead of thrown. The given URI, not one rebuilt from _ID, goes
     * into the track.
     */
    public static Track2 getTrack(Context context, Uri uri) {
        if (!MediaStoreHelper.isMediaDocument(uri)) {
            return null;
        }
        if (uri.toString().startsWith("content://media/unknown_uri/")) {
            return null;
        }
        try {
            Cursor cursor = queryWithFallback(context.getContentResolver(), uri);
            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    Track2 buildTrack = buildTrack(cursor, getLongColumn(cursor, BaseColumns._ID), uri);
                    cursor.close();
                    return buildTrack;
                }
                cursor.close();
            }catch (Throwable ex){
                try {
                    cursor.close();
                }catch (Throwable exception){
                    ex.addSuppressed(exception);
                }
                throw ex;
            }
        }catch (Exception ex) {
            // Attaches the URI as a cause only when none is set, so the log names the item without
            // replacing an existing cause.
            if (ex.getCause() == null){
                ex.initCause(new IllegalArgumentException("Building metadata for: " + uri));
            }

            AppBase.logException(ex);
        }
        return null;
    }

    /**
     * Arrays.copyOf keeps the runtime component type of the first array, which is why callers can
     * cast the result to String[] when they pass a String[] first.
     */
    public static Object[] concatArrays(Object[] objArr, Object[] objArr2) {
        Object[] copyOf = Arrays.copyOf(objArr, objArr.length + objArr2.length);
        System.arraycopy(objArr2, 0, copyOf, objArr.length, objArr2.length);
        return copyOf;
    }

    /**
     * A column missing from the projection does not throw: TRACK on a video row becomes -1, and
     * YEAR below Android R becomes null.
     */
    private static Track2 buildTrack(Cursor cursor, long j, Uri uri) {
        return new Track2 (
                j,
                uri.toString(),
                getStringColumn(cursor, MediaStore.MediaColumns.TITLE),
                getStringColumn(cursor, MediaStore.MediaColumns.ARTIST),
                getStringColumn(cursor, MediaStore.MediaColumns.ALBUM_ARTIST),
                getStringColumn(cursor, MediaStore.MediaColumns.ALBUM),
                (int) getLongColumn(cursor, MediaStore.Audio.AudioColumns.TRACK),
                getStringColumn(cursor, MediaStore.Audio.AudioColumns.YEAR),
                getLongColumn(cursor, MediaStore.MediaColumns.SIZE),
                getStringColumn(cursor, MediaStore.MediaColumns.MIME_TYPE),
                getStringColumn(cursor, MediaStore.MediaColumns.DATA),
                getStringColumn(cursor, MediaStore.MediaColumns.RELATIVE_PATH),
                getStringColumn(cursor, MediaStore.MediaColumns.DISPLAY_NAME)
        );
    }

    /**
     * Order is base, text when z is true, TRACK and (on R and later) YEAR for audio, RELATIVE_PATH
     * on Q and later, ALBUM_ARTIST on R and later. An audio URI on R with z true gets 5 + 3 + 2 +
     * 1 + 1 = 13 columns; a video URI below Q with z false gets the 5 base columns.
     */
    private static String[] projectionFor(Uri uri, boolean z) {
        String[] strArr = baseColumns;
        if (z) {
            strArr = (String[]) concatArrays(strArr, textColumns);
        }
        if (isAudioUri(uri)) {
            String[] strArr2 = (String[]) concatArrays(strArr, trackColumn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                strArr2 = (String[]) concatArrays(strArr2, yearColumn);
            }
            strArr = strArr2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strArr = (String[]) concatArrays(strArr, relativePathColumn);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return (String[]) concatArrays(strArr, albumArtistColumn);
        }
        return strArr;
    }

    /**
     * Parses the string value, returning -1 for a missing column, a null value or non-numeric
     * text: "7" gives 7, "abc" gives -1.
     */
    private static long getLongColumn(Cursor cursor, String str) {
        int columnIndex = cursor.getColumnIndex(str);
        if (columnIndex < 0) {
            return -1;
        }
        String string = cursor.getString(columnIndex);
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException unused) {
            return -1;
        }
    }

    /**
     * A missing column and the literal "<unknown>" both come back as null.
     */
    private static String getStringColumn(Cursor cursor, String str) {
        int columnIndex = cursor.getColumnIndex(str);
        if (columnIndex < 0) {
            return null;
        }
        String string = cursor.getString(columnIndex);
        if ("<unknown>".equals(string)) {
            return null;
        }
        return string;
    }

    /**
     * A prefix match, so an item URI under the audio collection also counts as audio.
     */
    private static boolean isAudioUri(Uri uri) {
        return uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());
    }

}
