/*
 * Runs BackupManager's auto-backup and prune workers and MainActivity's scheduled fingerprint
 * update against a FakeMediaStore that setUp installs fresh for each test. Database work goes
 * through off(), so Room runs on a worker thread while the test waits for the result. listed()
 * reads the backup list by observing getBackups() and idling the main looper. Each test starts
 * from known state because FakeMediaStore.install clears ServiceLocator's cached database and
 * managers before any db() or manager() call.
 */
package com.gartetec.speedadjuster.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.db.DatabaseHolder;
import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.library.QueueEntry;
import app.library.Track2;
import app.playback.SongData;

/** BackupManager and its workers over songs.db, with backups kept in a stand-in MediaStore (API 35). */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The prune test puts its backup rows in this collection; the fake store files rows under the
     * exact collection URI string.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * One day in milliseconds (86,400,000). It is a long, so 300 * DAY (25,920,000,000) does not
     * overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application context;
    private FakeMediaStore media;

    /**
     * Runs work on a new single-thread executor and blocks on get(), so each call finishes before
     * the next one starts. A failure inside work surfaces as an ExecutionException.
     */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This must come before db() or manager(), so that ServiceLocator builds fresh instances
        // over this test's context.
        media = FakeMediaStore.install(context);
    }

    private DatabaseHolder db() {
        return db(context);
    }

    static DatabaseHolder db(Context context) {
        // Each call wraps ServiceLocator's shared Room database in a new provider, so rows written
        // through one call are seen by the next.
        return new RoomDbProvider(context, null, ServiceLocator.getRoomDb(context), null);
    }

    private BackupManager manager() {
        return ServiceLocator.getBackupManager(context);
    }

    /** The catalog entry's fingerprint carries the file's path, as MediaQueries reads it. */
    static MediaItem.UriMediaItem addSongWithSavedSettings(Context context) throws Exception {
        // Row id 7 with a data path in the cache dir.
        Track2 track = new Track2(7, "content://media/external/audio/media/7", "Song", "Artist", null, null, -1,
                null, -1, "audio/mpeg", new File(context.getCacheDir(), "song.mp3").getPath(), null, null);
        // The catalog returns the media item that the saved song below mixes down.
        MediaItem.UriMediaItem file = off(() -> db(context).getCatalogDao().add(track));
        PitchTempo pitch = new PitchTempo(EffectJson.createDefaultChain(new Timeline(), 3, 1.25, false, 200,
                false, EqSettings.of(3, new double[]{0, 0, 0, 0, 0}), 0, true, true), true);
        // Stores a song built from that file and those settings as a source named "Practice".
        off(() -> db(context).getLibraryDao().loadSource(SongData.createNew(new Mixdown(file), pitch, new Timeline(), 0),
                "Practice"));
        // Adds a playlist "Gig" holding the same track.
        off(() -> db(context).getStateDao().createPlaylist("Gig", 1L, List.of(track)));
        return file;
    }

    private List<BackupManager.BackupFile> listed() {
        List<BackupManager.BackupFile> shown = new ArrayList<>();
        // Each emission replaces the whole list. Idling the main looper delivers the pending value
        // before the list is returned.
        manager().getBackups().observeForever(list -> { shown.clear(); shown.addAll(list); });
        ShadowLooper.idleMainLooper();
        return shown;
    }

    static String dataJson(Context context, Uri backup) throws Exception {
        // A backup must be a zip holding exactly one entry, data.json. The entry is decoded as
        // UTF-8, and the final assertion fails if a second entry follows.
        try (ZipInputStream zip = new ZipInputStream(context.getContentResolver().openInputStream(backup))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("data.json", entry.getName());
            String json = new String(zip.readAllBytes(), "UTF-8");
            assertEquals(null, zip.getNextEntry());
            return json;
        }
    }

    @Test
    public void autoBackupRunsOnlyWhenEditsAreNewerThanTheLastOne() throws Exception {
        long now = System.currentTimeMillis();
        // The last edit is 3 days old and the last export 1 day old, so the edits are already
        // covered and the first run must write nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("lastEdit", now - 3 * DAY).putLong("lastAutoExport", now - DAY).apply();
        TestWorkerBuilder<AutoBackupWorker> worker =
                TestWorkerBuilder.from(context, AutoBackupWorker.class, Runnable::run);

        // With nothing to do, the worker still reports success.
        assertEquals(ListenableWorker.Result.success(), worker.build().doWork());
        assertTrue(listed().isEmpty());

        manager().markEdited();
        media.readOnly = true; // a backup that cannot be written leaves the export due
        assertEquals(ListenableWorker.Result.success(), worker.build().doWork());
        // The failed run left lastAutoExport at now - DAY, so the next run still sees newer edits.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("lastAutoExport", 0) < now);
        media.readOnly = false;
        assertEquals(ListenableWorker.Result.success(), worker.build().doWork());
        ShadowLooper.idleMainLooper();
        // Only the third run wrote, so exactly one auto backup is listed.
        List<BackupManager.BackupFile> shown = listed();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).fileName.startsWith("uptempo-settings-auto-"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("lastAutoExport", 0) >= now);
    }

    @Test
    public void pruneDeletesOnlyWhatTheRetentionPolicyLetsGo() throws Exception {
        long now = System.currentTimeMillis();
        // Eight auto backups, one per hour over the last eight hours.
        for (int hour = 1; hour <= 8; hour++) {
            media.add(FILES, "uptempo-settings-auto-" + (now - hour * 3600_000L) + ".uptempo", null);
        }
        // This auto backup is 200 days old and is the only row expected to go.
        media.add(FILES, "uptempo-settings-auto-" + (now - 200 * DAY) + ".uptempo", null);
        // This manual backup is even older (300 days) but must survive, because the prune only
        // removed the old auto one.
        media.add(FILES, "uptempo-settings-" + (now - 300 * DAY) + ".uptempo", null);

        assertEquals(ListenableWorker.Result.success(),
                TestWorkerBuilder.from(context, PruneBackupsWorker.class, Runnable::run).build().doWork());
        ShadowLooper.idleMainLooper();

        List<BackupManager.BackupFile> left = listed();
        // Ten rows were added and one was pruned, leaving 9.
        assertEquals(9, left.size());
        for (BackupManager.BackupFile file : left) {
            assertTrue(file.fileName, !file.fileName.contains(String.valueOf(now - 200 * DAY)));
        }
    }

    @Test
    public void theFingerprintUpdateARestoreSchedulesRefreshesMediaEntries() throws Exception {
        // Grants the audio read permissions the media query needs.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The media row's title differs from the catalog's "Song", so the assertion below shows
        // whether the refresh happened.
        Uri song = media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "Song (remastered)");
        off(() -> db().getCatalogDao().add(new Track2(ContentUris.parseId(song), song.toString(), "Song", null, null,
                null, -1, null, -1, null, null, null, null)));

        // The test WorkManager runs the work on the calling thread; Room wants it off the main one, as in the app.
        off(() -> { MainActivity.scheduleFingerprintUpdate(context); return null; });

        // The catalog's first entry now carries the media row's title.
        QueueEntry entry = (QueueEntry) off(() -> db().getCatalogDao().all()).get(0);
        assertEquals("Song (remastered)", entry.getTrack().title);
    }
}
