/*
 * Checks the Room database that RoomDbProvider opens, both when it creates songs.db from nothing
 * and when it migrates a version-1 file that the test writes by hand with plain SQLite. Each test
 * opens the database through off, because Room rejects queries on the main thread, then reads the
 * schema and rows back with column and compares them with fixed expectations. The migration test
 * first polls version until the app's own startup build of songs.db reaches version 30. That way,
 * deleting and replacing the file does not race with that build.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.effects.params.NamedUuid;

/** songs.db as RoomDbProvider builds it: created fresh, or migrated from an older file. */
@RunWith(RobolectricTestRunner.class)
public class RoomDbTest {

    /**
     * Robolectric's application context; songs.db lives in its database directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Room refuses queries on the main thread, as the app does; the repositories run on workers. */
    static <T> T off(Callable<T> work) throws Exception {
        // Blocks on get, so the result reaches the test thread and any exception from work is
        // thrown here wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Collects the first column of every row as a string, so numeric values come back as text
     * (settingType 1 becomes "1").
     */
    private static List<String> column(SupportSQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.query(sql)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /**
     * Reads the file's user_version without Room. A missing file, or one that cannot be opened
     * yet, counts as 0, which keeps the polling loop waiting.
     */
    private static int version(File file) {
        if (!file.exists()) return 0;
        // Opened read-only, so the poll never writes to a file another thread may still be
        // building.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion();
        } catch (RuntimeException busy) {
            return 0;
        }
    }

    @Test
    public void freshDatabaseIsAtVersion30WithTheDefaultPlaylist() throws Exception {
        RoomDb room = ((RoomDbProvider) RoomDbProvider.create(context, null, null)).getDatabase();
        // getWritableDatabase makes Room open the file and create or migrate it, so version and
        // tables are read only after that finishes.
        SupportSQLiteDatabase db = off(() -> room.getOpenHelper().getWritableDatabase());

        assertEquals(30, db.getVersion());
        // Tables are checked by containment, so extra tables such as Android's android_metadata do
        // not fail the test.
        List<String> tables = column(db, "SELECT name FROM sqlite_master WHERE type='table'");
        for (String table : new String[]{"Songs", "AudioFiles", "Fingerprints", "MultitrackEntries", "StemSets",
                "Stems", "StemMixerSettings", "Markers", "Playlists", "PlaylistEntries", "ExportJobs", "SeparationJobs"}) {
            // The table name is the failure message, so a failure names the table that is missing.
            assertTrue(table, tables.contains(table));
        }
        List<?> playlists = off(() -> room.playlistDao().getAllPlaylists());
        assertEquals(1, playlists.size());
        // Creating the database must seed exactly one playlist, and that playlist carries the
        // default id.
        assertEquals(NamedUuid.DEFAULT_ID, ((ProjectWithItems) playlists.get(0)).header.getUuid());
        room.close();
    }

    @Test
    public void versionOneFileIsMigratedTo30KeepingItsSongAndLoop() throws Exception {
        File file = context.getDatabasePath("songs.db");
        // the app's startup task builds songs.db on a worker: the old file takes its place once that is done
        for (long end = System.currentTimeMillis() + 10000; version(file) < 30 && System.currentTimeMillis() < end; ) Thread.sleep(50);
        // deleteDatabase also removes the journal files, so the hand-made file starts with no
        // leftover schema.
        context.deleteDatabase("songs.db");
        // The database directory may not exist yet if nothing has been stored so far.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE song (uuid TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, artist TEXT NOT NULL, "
                + "uri TEXT NOT NULL, playbackTempo REAL NOT NULL, pitchAdjustmentCents INTEGER NOT NULL, "
                + "loopToMillis REAL, loopFromMillis REAL)");
        // The values follow the column order: tempo 0.8, pitch 200, loopToMillis 9000,
        // loopFromMillis 1500. These are the 1500 and 9000 that the Markers check expects back.
        old.execSQL("INSERT INTO song VALUES ('0b0c8f52-4f5e-4a35-9c2e-1a2b3c4d5e6f', 'Title', 'Artist', "
                + "'content://media/1', 0.8, 200, 9000, 1500)");
        // Room reads user_version to choose its migrations, so 1 makes it run every step from 1 up
        // to 30.
        old.setVersion(1);
        old.close();

        RoomDb room = ((RoomDbProvider) RoomDbProvider.create(context, null, null)).getDatabase();
        SupportSQLiteDatabase db = off(() -> room.getOpenHelper().getWritableDatabase());

        assertEquals(30, db.getVersion());
        // The single song row must become a single AudioFiles row that keeps its uri and title.
        assertEquals(List.of("content://media/1"), column(db, "SELECT uri FROM AudioFiles"));
        assertEquals(List.of("Title"), column(db, "SELECT title FROM AudioFiles"));
        // migration 2->3 copies the song as the current state (type 2) next to the saved one (type 1)
        assertEquals(List.of("1", "2"), column(db, "SELECT settingType FROM Songs ORDER BY settingType"));
        // 8->9 moves the loop points into Markers and points loopFrom/loopTo at them
        assertEquals(List.of("1500", "9000"),
                column(db, "SELECT CAST(m.positionMillis AS INTEGER) FROM Songs s JOIN Markers m ON m.uuid IN (s.loopFrom, s.loopTo) "
                        + "WHERE s.settingType=2 ORDER BY m.positionMillis"));
        // 19->20 puts the current song into the default playlist
        assertEquals(1, off(() -> room.playlistDao().getEntries(NamedUuid.DEFAULT_ID)).size());
        room.close();
    }
}
