/*
 * Maps Uris from document pickers, download providers and other content providers to MediaStore
 * audio or video Uris, and manages new audio entries in MediaStore. resolveToMediaUri tries string
 * rewriting first, then paths taken from document ids, then the provider's path column, then a
 * display-name-plus-size match. It returns the input Uri when none of these match. For output,
 * createMusicOutput inserts a hidden pending entry under the Music directory, openWriteDescriptor
 * opens it for writing, and publishPendingFile clears the pending flag.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.StorageVolumes;

import app.effects.params.Result;

import errors.AccessErrorCode;

public abstract class MediaStoreHelper {

    public static boolean isMediaDocument(Uri uri) {
        return "media".equals(uri.getAuthority());
    }

    /** A MediaStore or file Uri: readable without a persisted grant. */
    public static boolean isLocalUri(Uri uri) {
        return "file".equals(uri.getScheme()) || MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static Uri resolveToMediaUri(Context context, Uri uri) {

        if (isMediaDocument(uri)) {
            return uri;
        }

        String uriStr = uri.toString();

        // 65 is the length of this prefix, so the rest of the string is the encoded id. For
        // example, ".../document/audio%3A42" becomes the external audio collection Uri ending in
        // /42.
        if (uriStr.startsWith("content://com.android.providers.media.documents/document/audio%3A")) {

            // Everything after the document prefix is the media id.
            String id = uriStr.substring(65);
            return MediaStore
                    .Audio.Media.EXTERNAL_CONTENT_URI
                    .buildUpon()
                    .appendEncodedPath(id)
                    .build();
        }

        // The same rewrite for video documents; "video%3A" has the same length as "audio%3A", so
        // the offset 65 still applies.
        if (uriStr.startsWith("content://com.android.providers.media.documents/document/video%3A")) {

            String id = uriStr.substring(65);
            return MediaStore
                    .Video.Media.EXTERNAL_CONTENT_URI
                    .buildUpon()
                    .appendEncodedPath(id)
                    .build();
        }

        // Any other document Uri resolves through a path taken from its document id. If that finds
        // nothing, the original Uri comes back without trying the content-scheme lookups below.
        if (DocumentsContract.isDocumentUri(context, uri)) {

            Uri mediaUri = resolveDocumentUri(context, uri);
            return mediaUri != null ? mediaUri : uri;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

            // Takes the path from the provider's DATA column, or else the Uri's own path.
            // getAbsolutePath leaves absolute paths unchanged and prefixes relative ones with the
            // working directory.
            String path = queryDataColumn(context, uri);

            if (path == null) {
                path = uri.getPath();
            }

            if (path != null) {

                String absPath = new File(path).getAbsolutePath();

                Uri mediaUri = findAudioByPath(context, absPath);
                if (mediaUri != null) {
                    return mediaUri;
                }
            }

            // Last resort when no path matched. Unlike queryDataColumn, findAudioByPath and
            // resolveByMetadata do not catch query exceptions, so those leave this method.
            Uri mediaUri = resolveByMetadata(context, uri);

            if (mediaUri != null) {
                return mediaUri;
            }
        }

        return uri;
    }

    private static Uri resolveDocumentUri(Context context, Uri uri) {

        // Takes a path from the document id; findMediaUriByPath matches it as a suffix of DATA. If
        // no single row matches, an absolute path built from the storage volumes is tried next.
        String path = extractDocumentPath(context, uri);
        if (path == null) {
            return null;
        }

        Uri mediaUri = findMediaUriByPath(context, path);

        if (mediaUri == null) {

            String externalPath = resolveExternalPath(context, uri);

            if (externalPath != null) {
                mediaUri = findMediaUriByPath(context, externalPath);
            }
        }

        return mediaUri;
    }

    public static void deleteUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    public static Result openWriteDescriptor(Context context, Uri uri) {

        try {

            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w", null);

            // A null descriptor is reported with a specific error code. On success the open
            // descriptor passes to the caller inside the Result and is not closed here.
            if (pfd == null) {
                return Result.failure(AccessErrorCode.ACCESS_CANNOT_OPEN_TO_WRITE_29, new IOException("Cannot open file"));
            }

            return Result.success(pfd);

        } catch (Exception e) {
            // Any exception becomes a failure with a null code, keeping the exception as its
            // cause.
            return Result.failure(null, e);
        }
    }

    public static Result createMusicOutput(Context context, String subdir, String displayName, String extension) {

        ContentResolver resolver      = context.getContentResolver();
        // Inserts into the external audio collection; RELATIVE_PATH and IS_PENDING are MediaStore
        // columns from API 29 on.
        Uri             collection    = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        ContentValues   values        = new ContentValues();
        String          uniqueName    = uniqueDisplayName(resolver, collection, displayName, extension);

        values.put(MediaStore.Audio.Media.DISPLAY_NAME, uniqueName);
        // The folder is the public Music directory plus a fixed app folder, plus "/slow" when
        // subdir is "slow"; an empty subdir adds no segment.
        String relativePath = Environment.DIRECTORY_MUSIC + "/UpTempo";

        if (!subdir.isEmpty()) {
            relativePath += "/" + subdir;
        }

        values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 hides the entry from other apps while it is written, so publishPendingFile
        // must run afterwards to clear it.
        values.put(MediaStore.Audio.Media.IS_PENDING,    1);

        // Primary attempt — use the unique name as-is.
        Uri uri = resolver.insert(collection, values);

        // Fallback: if the insert fails, probe numbered names until one succeeds.
        if (uri == null) {
            // Up to 100 more inserts follow, named "name (0).ext" through "name (99).ext"
            // (numbered from 0, unlike uniqueDisplayName), and the first non-null Uri wins.
            for (int i = 0; i < 100; i++) {
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName + " (" + i + ")." + extension);
                uri = resolver.insert(collection, values);
                if (uri != null) {
                    break;
                }
            }
        }

        // Reached only when all 101 inserts returned null.
        if (uri == null) {
            return Result.failure(AccessErrorCode.ACCESS_CANNOT_CREATE_OUTPUT_FILE_API_29,
                    new FileNotFoundException(displayName));
        }

        return Result.success(uri);
    }

    public static void publishPendingFile(Context context, Uri uri) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_PENDING, 0);

        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (IllegalStateException e) {

            try (Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{ MediaStore.Audio.Media.DISPLAY_NAME },
                    null, null,
                    MediaStore.Audio.Media._ID)) {

                // The original exception is rethrown when no row can be read or the name has no
                // usable extension, including a name like ".mp3" whose only dot is at index 0.
                if (cursor == null || cursor.getCount() <= 0) {
                    throw e;
                }

                cursor.moveToFirst();

                int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                String displayName = cursor.getString(idx);

                int dot = displayName.lastIndexOf('.');
                if (dot <= 0) {
                    throw e;
                }

                String base = displayName.substring(0, dot);
                String ext  = displayName.substring(dot + 1);

                values.put(MediaStore.Audio.Media.DISPLAY_NAME,
                        base + " " + System.currentTimeMillis() + "." + ext);
                // Exceptions from this second update are not caught.
                context.getContentResolver().update(uri, values, null, null);
            }
        }
    }

    private static String uniqueDisplayName(ContentResolver resolver, Uri collection,
                                             String base, String ext) {

        // Fast path — if the requested name doesn't exist, return it immediately.
        String defaultName = base + "." + ext;

        // Exact-name probe; a null cursor is treated like no match, so the plain name is used.
        try (Cursor probe = resolver.query(
                collection,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME },
                MediaStore.Audio.Media.DISPLAY_NAME + " = ?",
                new String[] { defaultName },
                null)) {
            if (probe == null || probe.getCount() == 0) {
                return defaultName;
            }
        }

        // Slow path: fetch all existing names that match "base (N).ext" in one query.
        List<String> taken = new ArrayList<>();

        // The pattern is "base (%).ext", where %% becomes a literal SQL wildcard, e.g. base "Mix"
        // and ext "wav" give "Mix (%).wav". A % or _ inside base also acts as a wildcard, which
        // only adds extra names to taken.
        try (Cursor cursor = resolver.query(
                collection,
                new String[] { MediaStore.Audio.Media.DISPLAY_NAME },
                MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?",
                new String[] { String.format(Locale.US, "%s (%%).%s", base, ext) },
                null)) {

            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    taken.add(cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                }
            }
        }

        // Finds the first free number from 1. For example, if "Mix (1).wav" and "Mix (2).wav" are
        // taken, it returns "Mix (3).wav". The loop ends because taken is finite.
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")." + ext;

            if (!taken.contains(candidate)) {
                return candidate;
            }
        }
    }

    private static String resolveExternalPath(Context context, Uri uri) {

        // Handles only external-storage document Uris; all others give null.
        if (DocumentsContract.isDocumentUri(context, uri) && isExternalStorageDocument(uri)) {

            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            // For example, "primary:Music/a.mp3" gives the external storage directory plus
            // "/Music/a.mp3"; a bare "primary" gives the directory with a trailing slash.
            if ("primary".equalsIgnoreCase(type)) {

                if (split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    return Environment.getExternalStorageDirectory() + "/";
                }

            } else {

                // For another volume id such as "ABCD-1234:Music/a.mp3", the relative path
                // "storage/ABCD-1234/Music/a.mp3" is checked against the working directory. If it
                // exists, the absolute form of that path is returned.
                File tmpFile = new File("storage/" + docId.replace(":", "/"));

                if (tmpFile.exists()) {
                    return "/"+ "storage" + "/" + docId.replace(":", "/");
                }

                // Otherwise filePath is rebuilt for each volume path, so it ends up joined to the
                // last path in the list, and stays empty when the list is empty.
                String[] storageVolumePaths = StorageVolumes.getVolumePaths(context);

                String filePath = "";

                for (String path : storageVolumePaths) {

                    if (split[1].startsWith("/")) {
                        filePath = path + split[1];
                    } else {
                        filePath = path + "/" + split[1];
                    }
                }

                // When the volume id appears in filePath, the relative "storage/..." form is
                // returned. The other branches make the result start with /storage, e.g.
                // "/mnt/x/a.mp3" becomes "/storage/mnt/x/a.mp3".
                if (filePath.contains(type)) {
                    return "storage" + "/" + docId.replace(":", "/");
                } else if (filePath.startsWith("/storage/") || filePath.startsWith("storage/")) {
                    return filePath;
                } else if (filePath.startsWith("/")) {
                    return "/storage" + filePath;
                } else {
                    return "/storage/" + filePath;
                }
            }
        }

        return null;
    }

    private static String extractDocumentPath(Context context, Uri uri) {

        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }

        // External-storage ids give the segment after the first colon, e.g. "primary:Music/a.mp3"
        // gives "Music/a.mp3"; an id without a colon gives null.
        if (isExternalStorageDocument(uri)) {

            String docId = DocumentsContract.getDocumentId(uri);
            String[] parts = docId.split(":");

            if (parts.length > 1) {
                return parts[1];
            }

        } else if (isDownloadsDocument(uri)) {

            // Download ids may carry a prefix, e.g. "raw:/x/a.mp3" gives "/x/a.mp3". Otherwise
            // they are read as a numeric row id and looked up in the public downloads provider;
            // any other id gives null.
            String id = DocumentsContract.getDocumentId(uri);
            String[] parts = id.split(":");

            if (parts.length > 1) {
                return parts[1];
            }

            try {

                long rowId = Long.parseLong(id);

                return queryDataColumn(
                        context,
                        ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                rowId));

            } catch (NumberFormatException ignored) {
            }
        }

        return null;
    }

    private static Uri findMediaUriByPath(Context context, String relativePath) {

        // Tries audio first, then video, with the same suffix match.
        Uri uri = queryMediaIdByPath(context, relativePath, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        if (uri != null) {
            return uri;
        }

        return queryMediaIdByPath(context, relativePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri queryMediaIdByPath(Context context, String relativePath, Uri baseUri) {

        // DATA LIKE "%" + path matches any file whose full path ends with the given path, so a
        // relative path such as "Music/a.mp3" can match on any volume.
        try (Cursor cursor = context.getContentResolver().query(
                baseUri,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{"%" + relativePath},
                null)) {

            // More than one match gives null, and so do a null cursor, no rows or any exception;
            // callers then fall back instead of picking one of several files.
            if (cursor != null && cursor.getCount() > 1) {
                return null;
            }

            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            if (cursor.isAfterLast()) {
                return null;
            }

            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));

            return baseUri.buildUpon().appendEncodedPath(id).build();

        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static String queryDataColumn(Context context, Uri uri) {

        // Only content Uris have a provider to query; file Uris give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String[] proj = { MediaStore.MediaColumns.DATA };

        // Exceptions are swallowed and give null. For example, a provider without the DATA column
        // makes getColumnIndexOrThrow throw.
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    private static Uri findAudioByNameAndSize(Context context, String displayName, long sizeBytes) {

        ContentResolver cr = context.getContentResolver();
        Uri baseUri        = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Both the exact display name and the byte size must match. If several rows match, the
        // lowest _ID wins because results are sorted by _ID.
        String sel         = MediaStore.Audio.Media.DISPLAY_NAME + "=? AND " + MediaStore.Audio.Media.SIZE + "=?";
        String[] args      = { displayName, String.valueOf(sizeBytes) };

        try (Cursor cursor = cr.query(baseUri,
                new String[] { MediaStore.Audio.Media._ID }, sel, args, MediaStore.Audio.Media._ID)) {

            if (cursor != null && cursor.moveToFirst()) {
                long        id  = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                return baseUri.buildUpon().appendEncodedPath(String.valueOf(id)).build();
            }
        }

        return null;
    }

    private static Uri findAudioByPath(Context context, String absPath) {

        ContentResolver cr  = context.getContentResolver();
        Uri baseUri         = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Exact full-path match on DATA, with the lowest _ID first if several rows match.
        String       sel    = MediaStore.Audio.Media.DATA + "=?";
        String[]     args   = { absPath };

        try (Cursor cursor = cr.query(baseUri,
                new String[] { MediaStore.Audio.Media._ID }, sel, args, MediaStore.Audio.Media._ID)) {

            if (cursor != null && cursor.moveToFirst()) {

                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                return baseUri.buildUpon().appendEncodedPath(String.valueOf(id)).build();
            }
        }

        return null;
    }

    private static Uri resolveByMetadata(Context context, Uri uri) {

        try (Cursor cursor = context.getContentResolver().query(
                uri,
                new String[] {
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.SIZE
                }, null, null, MediaStore.MediaColumns._ID)) {

            if (cursor != null && cursor.moveToFirst()) {

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                long   size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // A missing name or a size of zero or less gives null instead of a name-only
                // match.
                if (name != null && size > 0) {

                    return findAudioByNameAndSize(context, name, size);
                }
            }
        }

        return null;
    }
}
