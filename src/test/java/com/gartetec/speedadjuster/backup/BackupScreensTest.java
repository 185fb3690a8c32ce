/*
 * Opens BackupActivity under Robolectric, plain and with VIEW, against FakeMediaStore and the
 * app's Room database. It checks four things: a non-backup file is refused, "Backup now" writes a
 * file that is listed first and can be deleted, a backup without its song shows only a failure
 * dialog, and an import restores an emptied database. setUp installs the fake store, loads the
 * native AudioProcessing library and registers a created PlaybackService's binder. BackupTest
 * supplies the seeded song with saved settings, the reading of a backup's data.json, and off,
 * which wraps each direct database call here. Dialogs are read back through ShadowDialog.
 */
package com.gartetec.speedadjuster.backup;

import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.speedadjuster.PlaybackService;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.effects.params.MediaItem;
import app.effects.params.Sourced;
import app.library.QueueEntry;

import tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.List;

/** The backup screens as the manifest opens BackupActivity: settings, list, and a file's detail (VIEW). */
@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {
    /**
     * The external files collection, where backups and other files are added; media.last(FILES)
     * returns the latest Uri added there.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    private Application context;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The fake store is installed for each test, so files added by one test do not reach the
        // next.
        media = FakeMediaStore.install(context);
        // BackupActivity binds the player service, as every screen of the app does.
        System.loadLibrary("AudioProcessing");
        // The service is created without an intent, but its binder comes from onBind with an
        // explicit PlaybackService intent. The shadow then hands that binder to any bind of that
        // component.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, PlaybackService.class),
                service.onBind(new Intent(context, PlaybackService.class)));
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        // A files row with no title, whose content is written next as plain text.
        Uri notes = media.add(FILES, "notes.txt", null);
        try (OutputStream out = context.getContentResolver().openOutputStream(notes)) {
            out.write("just text".getBytes());
        }

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                new Intent(Intent.ACTION_VIEW, notes)).setup().get();

        TextView status = activity.findViewById(R.id.backup_status);
        // Waits until the status line shows the invalid-backup string; the import button must then
        // stay disabled.
        waitFor(() -> status.getText().toString().equals(context.getString(R.string.backup_invalid)));
        assertFalse(activity.findViewById(R.id.backup_import).isEnabled());
    }

    @Test
    public void backupNowWritesTheRowsAndListsTheBackupFirst() throws Exception {
        // Seeds the song, its saved settings and the "Gig" playlist that the backup's JSON is
        // checked for.
        BackupTest.addSongWithSavedSettings(context);
        // An existing file named like a backup with no content; the list is expected to show it
        // second, with a date in 1970.
        media.add(FILES, "uptempo-settings-auto-1000.uptempo", null);
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

        activity.findViewById(R.id.button_backup_now).performClick();
        // The button is disabled while the backup runs, so its re-enabling marks the end.
        waitFor(() -> activity.findViewById(R.id.button_backup_now).isEnabled());
        activity.findViewById(R.id.button_open_backup_list).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.backup_list);
        // Two rows: the backup just written and the pre-existing file.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(list.getChildAt(0).getHeight() >= 48); // a row is a full tap target (48dp at this 1x density)
        String newest = ((TextView) list.getChildAt(0).findViewById(R.id.backup_item_date)).getText().toString();
        String oldest = ((TextView) list.getChildAt(1).findViewById(R.id.backup_item_date)).getText().toString();
        assertFalse(newest, newest.contains("1970"));
        assertTrue(oldest, oldest.contains("1970"));
        // media.last(FILES) is the file Backup now just added.
        JsonObject data = JsonParser.parseString(BackupTest.dataJson(context, media.last(FILES))).getAsJsonObject();
        // The audio file entry keeps the seeded song's MediaStore Uri as its uri.
        assertEquals("content://media/external/audio/media/7",
                data.getAsJsonArray("audiofiles").get(0).getAsJsonObject().get("uri").getAsString());
        assertEquals(1, data.getAsJsonArray("saved").size());
        assertTrue(data.getAsJsonArray("playlists").toString().contains("Gig"));

        // A backup deleted from the list (a long press, the bar's delete, then OK) leaves the list.
        list.getChildAt(1).performLongClick();
        // Waits for the long-pressed row's background colour to become non-zero. The cast requires
        // that background to be a ColorDrawable.
        waitFor(() -> ((android.graphics.drawable.ColorDrawable) list.getChildAt(1).getBackground()).getColor() != 0);
        // The action mode is reached through the adapter's private selectionTracker and the
        // controller's private actionMode field, so renaming either breaks this test.
        java.lang.reflect.Field tracker = list.getAdapter().getClass().getDeclaredField("selectionTracker");
        java.lang.reflect.Field mode = app.list.SelectionModeController.class.getDeclaredField("actionMode");
        tracker.setAccessible(true);
        mode.setAccessible(true);
        ((androidx.appcompat.view.ActionMode) mode.get(tracker.get(list.getAdapter()))).getMenu().performIdentifierAction(2131361841, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK in the confirm dialog, only one row remains.
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(activity.findViewById(R.id.backup_progress).isShown()); // the delete's busy button leaves with it
    }

    /** A backup whose saved settings name a song it does not hold fails to restore: its error shows, and no "Import complete!". */
    @Test
    public void aBackupThatCannotBeRestoredShowsOnlyItsError() throws Exception {
        BackupTest.addSongWithSavedSettings(context);
        // Tasks.await blocks until the backup file is written.
        Tasks.await(ServiceLocator.getBackupManager(context).createBackup(false));
        JsonObject data = JsonParser.parseString(BackupTest.dataJson(context, media.last(FILES))).getAsJsonObject();
        // Emptying audiofiles leaves saved settings that name a song the backup does not hold.
        data.add("audiofiles", new com.google.gson.JsonArray());
        Uri backup = media.add(FILES, "songless.uptempo", null);
        // The new backup is a zip holding only data.json.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(context.getContentResolver().openOutputStream(backup))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("data.json"));
            zip.write(data.toString().getBytes("UTF-8"));
        }
        // Clears every table so the import has nothing to fall back on.
        BackupTest.off(() -> { ServiceLocator.getRoomDb(context).clearAllTables(); return null; });

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                new Intent(Intent.ACTION_VIEW, backup)).setup().get();
        // Import becomes enabled only once the opened file has been read as a backup.
        waitFor(() -> activity.findViewById(R.id.backup_import).isEnabled());
        activity.findViewById(R.id.backup_import).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first dialog may come before the import finishes; another 50 idles of 10 ms give a
        // later dialog, such as a completion message, time to show.
        for (int i = 0; i < 50; i++) { // the import's last callbacks
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Gathers the message of every dialog shown; exactly one, the failure, must be there.
        List<String> shown = new java.util.ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        assertEquals(List.of(context.getString(R.string.backup_import_failed)), shown);
    }

    /** Ids are kept, the song is found again by its fingerprint, its saved settings come back. */
    @Test
    public void importingABackupRestoresTheEmptiedDatabase() throws Exception {
        MediaItem.UriMediaItem file = BackupTest.addSongWithSavedSettings(context);
        Tasks.await(ServiceLocator.getBackupManager(context).createBackup(false));
        // The Uri of the backup createBackup just wrote.
        Uri backup = media.last(FILES);
        // The database is emptied, so every row read afterwards comes from the import.
        BackupTest.off(() -> { ServiceLocator.getRoomDb(context).clearAllTables(); return null; });
        // On this device the song is another MediaStore row at the same path.
        Uri moved = media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "Song");

        // Opening the backup by VIEW enables its import once it is read.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                new Intent(Intent.ACTION_VIEW, backup)).setup().get();
        waitFor(() -> activity.findViewById(R.id.backup_import).isEnabled());
        activity.findViewById(R.id.backup_import).performClick();

        // The first dialog after the click carries the import's outcome.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Import complete!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Reads the restored catalog directly, wrapped in off.
        QueueEntry restored = (QueueEntry) BackupTest.off(() -> BackupTest.db(context).getCatalogDao().all()).get(0);
        // The song keeps its id from before the backup.
        assertEquals(file.getId(), restored.getSong());
        // Its uri is the new MediaStore row's, not the one stored in the backup.
        assertEquals(moved.toString(), restored.getUri());
        List<?> saved = BackupTest.off(() -> BackupTest.db(context).getLibraryDao().listTracks(file.getId()));
        // The restored saved settings hold tempo 1.25 exactly, since the delta is 0.
        assertEquals(1.25, ((Sourced) saved.get(0)).getTrack().getPitchSettings().getTempo(), 0);
    }
}
