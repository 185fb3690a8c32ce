/*
 * Drives RecordActivity against a RecordingService instance built in setUp and a small
 * ContentProvider registered under the media authority. The recorder's audio rows go into the
 * provider's in-memory SQLite table. setUp binds the service's binder so the activity's
 * bindService reaches that same instance, and the tests inspect it through shadowOf(service). open
 * launches the screen, and startRecording presses record and waits for the foreground
 * notification. The tests then read store.db, the activity's result and the service's foreground
 * state. LoudRecorder's flags and RecordingService.recordingResult are static, so setUp resets
 * them before every test.
 */
package com.gartetec.speedadjuster.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.Chronometer;

import app.effects.params.NamedUuid;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.VUMeterDigital;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The recorder screen over RecordingService and the MediaStore recorder (API 35). Robolectric's
 * MediaRecorder writes no audio, so the tests check what the app's code does with the store row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordActivityTest.LoudRecorder.class)
public class RecordActivityTest {

    /** A microphone at -19 dB: getMaxAmplitude is native. */
    @Implements(MediaRecorder.class)
    public static class LoudRecorder extends ShadowMediaRecorder {
        /**
         * Robolectric calls this in place of the native method; it returns the same constant on
         * every poll, so the meter settles on a fixed level.
         */
        @Implementation
        protected int getMaxAmplitude() {
            return 3277;
        }

        /** Another app holds the microphone: start throws. */
        static boolean busy, refused;

        /**
         * While busy is set, start marks refused and throws, which lets a test tell that start was
         * reached even though nothing recorded.
         */
        @Implementation
        protected void start() {
            if (busy) {
                refused = true;
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }
    }

    /** The audio table of the media store, with the columns the recorder writes; files in the cache dir. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created with a null path, so the table lives in memory and each setUp's new provider
         * starts with no rows.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // _id INTEGER PRIMARY KEY takes the next rowid, so the first insert gets id 1, which
            // the stop test expects in the result uri.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, relative_path TEXT, is_pending INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A row's uri reads that row with every column (the player reads the metadata it finds).
            return Character.isDigit(uri.getLastPathSegment().charAt(0))
                    ? db.query("audio", null, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)
                    : db.query("audio", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new rowid is appended to the collection uri; SQLiteDatabase.insert returns -1 on
            // failure, which would give a uri ending in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update and delete ignore the selection and act only on the row the uri's last
            // segment names.
            return db.update("audio", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete("audio", "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The row id names a file in the cache directory (row 1 is 1.m4a); a mode such as "w"
            // creates it.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".m4a");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private MediaStoreProvider store;
    private RecordingService service;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordingService.recordingResult.setValue(null); // static: a result from an earlier test
        // Static flags would otherwise carry a busy microphone over from the test that set it.
        LoudRecorder.busy = LoudRecorder.refused = false;
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        store = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        ServiceController<RecordingService> controller = Robolectric.buildService(RecordingService.class).create();
        service = controller.get();
        // Any bindService for RecordingService connects to this instance's binder, not to a new
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordingService.class),
                new ComponentName(app, RecordingService.class), service.onBind(new Intent()));
    }

    private void open(boolean microphoneAllowed) {
        if (microphoneAllowed) {
            // The permission is granted before the activity is built, so any check it makes during
            // setup already sees it.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // The playlist extra is what the stop test later finds as the recording's parent id.
        Intent intent = new Intent(app, RecordActivity.class).putExtra("playlistId", NamedUuid.DEFAULT_ID);
        activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recorder works on its own thread and posts its state to the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep plus running the posted main-looper work, about three
        // seconds in all. The final assert fails with the condition still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void startRecording() throws InterruptedException {
        open(true);
        activity.findViewById(R.id.record_save).performClick();
        // The foreground notification only appears once the service has actually started
        // recording.
        await(() -> shadowOf(service).getLastForegroundNotification() != null);
    }

    private Cursor rows() {
        // Reads store.db directly, bypassing the provider; indexes 0, 1 and 2 are the name, the
        // path and the pending flag.
        return store.db.query("audio", new String[]{"_display_name", "relative_path", "is_pending"}, null, null, null, null, null);
    }

    @Test
    public void recordingRunsInTheForegroundAndShowsTimeAndLevel() throws InterruptedException {
        startRecording();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());
        assertFalse(shadowOf(service).isForegroundStopped());
        VUMeterDigital meter = activity.findViewById(R.id.record_peak);
        // -19 dB on the -60..-10 dB meter lights 8 of 10 segments.
        await(() -> (int) ReflectionHelpers.getField(meter, "litSegments") == 8);
        Chronometer timer = activity.findViewById(R.id.record_timer);
        timer.dispatchWindowVisibilityChanged(android.view.View.VISIBLE); // as a device window reports; Robolectric does not
        // Advances the looper clock by 3.5 s; the chronometer shows whole seconds, so it reads
        // 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals("00:03", timer.getText().toString());
    }

    @Test
    public void stopSavesTheNamedRecordingAndHandsItToThePlayer() throws InterruptedException {
        startRecording();
        activity.findViewById(R.id.record_stop_touch).performClick();

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cursor row = rows();
        assertTrue(row.moveToFirst());
        assertEquals("Recording.m4a", row.getString(0));
        assertEquals("Music/UpTempo/Recordings", row.getString(1));
        // is_pending 0 shows that the row was published after stopping.
        assertEquals(0, row.getInt(2));
        assertEquals("content://media/external/audio/media/1",
                shadowOf(activity).getResultIntent().getStringExtra("completedRecording"));
        assertTrue(shadowOf(service).isForegroundStopped());
        // The result is posted separately and may arrive after the activity has finished.
        await(() -> RecordingService.recordingResult.getValue() != null);
        RecordingService.CompletedRecording result = (RecordingService.CompletedRecording) RecordingService.recordingResult.getValue();
        assertEquals(NamedUuid.DEFAULT_ID, result.recording.getParentId());
    }

    @Test
    public void discardDeletesTheRecording() throws InterruptedException {
        startRecording();
        assertEquals(1, rows().getCount());
        activity.findViewById(R.id.discard_touch).performClick();
        // The discard click opens a confirmation dialog, so the looper runs first to make it the
        // latest dialog.
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> rows().getCount() == 0);
        // Discarding removes the row but keeps the recorder screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNotificationsStopActionStops() throws Exception {
        startRecording();
        // Sends the action's PendingIntent directly, as tapping the notification's button would.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();

        await(activity::isFinishing);
        Cursor row = rows();
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(2));
    }

    @Test
    public void aBusyMicrophoneRecordsNothingAndLeavesNoEntry() throws InterruptedException {
        LoudRecorder.busy = true;
        open(true);
        activity.findViewById(R.id.record_save).performClick();
        await(() -> LoudRecorder.refused && rows().getCount() == 0); // the failed start's entry is removed
        // The extra sleep and idle give late posts time to run, so the missing notification is not
        // just work that has not happened yet.
        Thread.sleep(100);
        idle();

        assertEquals(null, shadowOf(service).getLastForegroundNotification()); // not shown as recording
    }

    @Test
    public void withoutTheMicrophonePermissionItAsksAndRecordsNothing() throws InterruptedException {
        open(false);
        // The meter's lit count is private and is read by reflection.
        assertEquals(0, (int) ReflectionHelpers.getField(activity.findViewById(R.id.record_peak), "litSegments")); // no level before recording
        activity.findViewById(R.id.record_save).performClick();
        // The same settling wait as in the busy test, before checking that only the permission
        // request happened.
        Thread.sleep(100);
        idle();

        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(0, rows().getCount());
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
    }
}
