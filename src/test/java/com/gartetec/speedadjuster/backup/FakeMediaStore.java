package com.gartetec.speedadjuster.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.gartetec.speedadjuster.ServiceLocator;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test stand-in for the "media" provider: Files rows backed by files in the cache dir, plus audio rows. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Kept in insertion order, so last() can return the final matching row as the newest.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /** Set: inserts fail, as on a volume that cannot be written. */
    public boolean readOnly;
    /**
     * Ids start at 1 and only grow; a deleted row's id is not handed out again.
     */
    private long nextId = 1;

    /**
     * Registers the stand-in for a new test app, with test WorkManager, auto backup off (tests run
     * the worker themselves) and ServiceLocator's statics (database, managers) cleared.
     */
    public static FakeMediaStore install(Context context) throws Exception {
        // WorkManager and the preference are set before the provider is registered under the
        // "media" authority, so the app code the test runs finds them in place.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("autobackup", false).apply();
        clearServiceLocator();
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** ServiceLocator keeps its database and managers across tests; a test that counts rows starts without them. */
    public static void clearServiceLocator() throws Exception {
        // These names must match ServiceLocator's static fields; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        for (String name : new String[]{"databaseHolder", "backupManager", "trackRepository"}) {
            Field field = ServiceLocator.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a row to the collection of uri (Files or Audio); a Files row gets an empty file named displayName. */
    public Uri add(Uri collection, String displayName, String title) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.TITLE, title);
        Uri uri = insert(collection, values);
        // The file sits in the cache dir under displayName, so two rows with the same displayName
        // share one file.
        new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)).createNewFile();
        return uri;
    }

    /** The newest row of a collection. */
    public Uri last(Uri collection) {
        Uri found = null;
        for (ContentValues row : rows) {
            // Each match overwrites the last one, so the newest row wins; the result is null when
            // the collection has no rows.
            if (collection.toString().equals(row.getAsString("collection"))) {
                found = ContentUris.withAppendedId(collection, row.getAsLong(MediaStore.MediaColumns._ID));
            }
        }
        return found;
    }

    @Override
    public Uri insert(Uri collection, ContentValues values) {
        if (readOnly) {
            return null;
        }
        // A copy, so the caller's values are not changed by the added _ID, collection and DATA.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put("collection", collection.toString());
        // DATA always comes from DISPLAY_NAME, replacing any DATA passed in; a missing
        // DISPLAY_NAME makes new File throw NullPointerException.
        row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        rows.add(row);
        return ContentUris.withAppendedId(collection, id);
    }

    private ContentValues row(Uri uri) {
        for (ContentValues row : rows) {
            // An item uri matches only as exactly collection + "/" + id, for example
            // ".../audio/media/3"; anything else gives null.
            if (uri.toString().equals(row.getAsString("collection") + "/" + row.getAsLong(MediaStore.MediaColumns._ID))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of the collection asked for; selections are not applied. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The same four columns are always returned, whatever projection was asked for.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            // Only an exact collection uri matches, so querying an item uri gives an empty cursor.
            if (uri.toString().equals(row.getAsString("collection"))) {
                cursor.addRow(new Object[]{row.get(columns[0]), row.get(columns[1]), row.get(columns[2]), row.get(columns[3])});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Values are merged into the row; a DATA value here moves where openFile and delete look.
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        ContentValues row = row(uri);
        rows.remove(row);
        // The row is dropped either way; 1 is returned only if its backing file was deleted.
        return new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
