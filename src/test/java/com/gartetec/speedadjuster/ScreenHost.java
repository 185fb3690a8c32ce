package com.gartetec.speedadjuster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the host's part, waiting on the main looper for a condition, finding a shown text,
 * a WAV file, the media store's audio rows.
 */
public final class ScreenHost {
    private ScreenHost() {
    }

    /**
     * The host's part Robolectric leaves out: runs the startup provider the manifest declares
     * (WorkManager's initializer) and hands out the player service's binder when a screen binds it.
     */
    public static ServiceController<PlaybackService> host(Application app) {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.gartetec.tempo.androidx-startup");
        Intent intent = new Intent(app, PlaybackService.class);
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(intent));
        return service;
    }

    /** Runs the main looper and waits up to 15 s for the condition, then asserts it. */
    /** The screen on top of the router's back stack. */
    public static Controller top(Router router) {
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a shown TextView in this view's tree contains the text. */
    public static boolean shows(View view, String text) {
        boolean shown = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; !shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }

    /** The media store: audio rows in SQLite, queried with the app's own selection and order. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, track INTEGER, title TEXT, artist TEXT, album TEXT,"
                    + " artist_id INTEGER, album_id INTEGER, duration INTEGER, _data TEXT, _display_name TEXT, date_modified INTEGER,"
                    + " mime_type TEXT)");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                    + " COUNT(*) AS number_of_tracks, COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album AS album_key, artist,"
                    + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, date_modified INTEGER)");
            return true;
        }

        /** content://media/external/{audio/media, audio/artists, audio/albums, video/media} */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPathSegments().size() < 3) {
                return new android.database.MatrixCursor(projection);
            }
            String table = uri.getPathSegments().get(1).equals("video") ? "video" : uri.getPathSegments().get(2);
            return db.query(table.equals("media") ? "audio" : table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
        }

        /** A track's Uri opens the file its row names. */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try (Cursor row = db.query("audio", new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
                row.moveToFirst();
                return android.os.ParcelFileDescriptor.open(new java.io.File(row.getString(0)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An empty media store. */
    public static MediaStoreProvider createMediaStore() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    /** Two songs by two artists on two albums, each a one-second WAV. */
    public static MediaStoreProvider fillMediaStore() {
        MediaStoreProvider store = createMediaStore();
        addSong(store, 1, "Beta Song", "Bea", "Second Album", 2);
        addSong(store, 2, "Alpha Song", "Al", "First Album", 1);
        return store;
    }

    private static void addSong(MediaStoreProvider store, long id, String title, String artist, String album, long albumId) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", album);
        row.put("artist_id", id);
        row.put("album_id", albumId);
        row.put("duration", 1000);
        row.put("_data", writeWav(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".wav")).getPath());
        row.put("_display_name", title + ".wav");
        row.put("mime_type", "audio/wav");
        store.insert(Uri.parse("content://media/external/audio/media"), row);
    }

    /** One second of 16-bit mono silence at 44.1 kHz. */
    public static java.io.File writeWav(java.io.File file) {
        return writeWav(file, 1);
    }

    /** The given seconds of 16-bit mono silence at 44.1 kHz. */
    public static java.io.File writeWav(java.io.File file, int seconds) {
        write(file, seconds, 1, 0);
        return file;
    }

    /** The given seconds of a 16-bit 440 Hz tone at 44.1 kHz in each of the channels. */
    public static Uri writeTone(java.io.File file, double seconds, int channels) {
        write(file, seconds, channels, 8000);
        return Uri.fromFile(file);
    }

    /** A 16-bit 44.1 kHz WAV of a 440 Hz sine of the given amplitude (0: silence) in each of the channels. */
    private static void write(java.io.File file, double seconds, int channels, int amplitude) {
        int frames = (int) (seconds * 44100);
        int bytes = frames * channels * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(44100).putInt(44100 * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        for (int i = 0; i < frames * channels; i++) {
            b.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * (i / channels) / 44100)));
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(b.array());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
