package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chooser's song list reads the audio rows the media store holds, and its search narrows them. */
@RunWith(RobolectricTestRunner.class)
public class SongRepositoryTest {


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

    @Before
    public void fillStore() {
        fill();
    }

    /** An empty store. */
    public static MediaStoreProvider create() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    /** Two songs by two artists on two albums, each a one-second WAV. */
    public static MediaStoreProvider fill() {
        MediaStoreProvider store = create();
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
        int frames = seconds * 44100;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + frames * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(b.array());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return file;
    }

    @Test
    public void listsTheStoredSongsAndSearchNarrowsThem() throws InterruptedException {
        MutableLiveData<String> query = new MutableLiveData<>();
        query.setValue(null);
        LiveData<SongRepository.SongList> songs =
                new SongRepository(RuntimeEnvironment.getApplication()).sortedSongs(query);
        SongRepository.SongList[] shown = new SongRepository.SongList[1];
        songs.observeForever(list -> shown[0] = list);

        awaitCount(shown, 2);
        assertEquals("Alpha Song", ((SongRepository.TrackRow) shown[0].get(0)).alternateText);
        assertEquals("Bea", ((SongRepository.TrackRow) shown[0].get(1)).artist);

        query.setValue("beta");
        awaitCount(shown, 1);
        assertEquals("Beta Song", ((SongRepository.TrackRow) shown[0].get(0)).alternateText);
    }

    /** The query runs on AsyncQueryHandler's worker thread and answers on the main looper. */
    private static void awaitCount(SongRepository.SongList[] shown, int count) throws InterruptedException {
        for (int i = 0; i < 500 && (shown[0] == null || shown[0].getCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, shown[0].getCount());
    }
}
