package com.gartetec.speedadjuster.separation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.gartetec.speedadjuster.ScreenHost.shows;
import static com.gartetec.speedadjuster.ScreenHost.top;
import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import app.billing.BillingPurchaseManager;
import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.NamedUuid;
import app.effects.params.Quality;
import app.effects.params.Result;
import app.effects.params.TrackEntry;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.PlaybackFragment;
import com.gartetec.speedadjuster.PlaybackServiceTest;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ScreenHost;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.FFmpegMetadataRetriever;
import com.gartetec.speedadjuster.backup.FakeMediaStore;
import com.gartetec.speedadjuster.playback.AudioPlayer;
import com.gartetec.speedadjuster.playback.PlaybackController2;
import com.gartetec.tempo.separation.ModelServer;
import com.leinardi.android.speeddial.FabWithLabelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * A queued 2-stem separation of a WAV runs in SeparatorWorker: the stems become FLAC files and the song's stem set, or the
 * job fails. From the main screen, the track list's Separate action leads there once purchased.
 */
@RunWith(RobolectricTestRunner.class)
public class SeparationTest {
    /**
     * Sample rate written into the WAV header, and also the frame unit for the playback threshold,
     * where RATE / 2 = 22050 frames is half a second.
     */
    private static final int RATE = 44100;

    /** The media store's audio rows in SQLite, each row's file in the cache folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set again in every onCreate, so each provider built in setUp starts with an empty audio
         * table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns use the media store's audio names so callers' ContentValues and projections
            // map straight onto them; a query naming a column outside this list makes SQLite
            // throw.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _size INTEGER, mime_type TEXT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT, album TEXT, album_artist TEXT, track INTEGER,"
                    + " year TEXT, relative_path TEXT, is_pending INTEGER)");
            return true;
        }

        private String[] byId(Uri uri, String selection, String[] args) {
            return uri.getPathSegments().size() > 3 ? new String[]{uri.getLastPathSegment()} : args;
        }

        /**
         * Uses the same segment test as byId, so "_id=?" is always paired with the single id
         * argument byId supplies.
         */
        private String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 3 ? "_id=?" : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Collection and row URIs both resolve to the one audio table, with no grouping.
            return db.query("audio", projection, where(uri, selection), byId(uri, selection, args), null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite's new rowid is appended to the collection URI, giving the row form that where
            // and byId recognise by its fourth segment; a failed insert returns -1, which ends up
            // in the URI.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The row's bytes are never stored in the table; they come from the cache file that
            // file() names, opened in the mode parsed from strings such as "r" or "rw".
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Row URI .../7 maps to cacheDir/media7. Only the last segment counts, so every URI ending
         * in the same id shares one file.
         */
        File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("audio", values, where(uri, selection), byId(uri, selection, args));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("audio", where(uri, selection), byId(uri, selection, args));
        }

        @Override
        public String getType(Uri uri) {
            // Reports no MIME type for any URI.
            return null;
        }
    }

    /**
     * The consumer handed to call records every value, but the loop stops at the first, which is
     * returned. Until a value arrives the main looper is idled again and again, so a callback that
     * never fires keeps the test here for good.
     */
    private <T> T await(java.util.function.Consumer<java.util.function.Consumer<T>> call) {
        List<T> got = new ArrayList<>();
        call.accept(got::add);
        while (got.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get(0);
    }

    private Application context;

    @Before
    public void setUp() throws Exception {
        // The native library is loaded before any code that depends on it runs, and the load
        // throws if the library is not found.
        System.loadLibrary("AudioProcessing");
        context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        // A default-configured WorkManager becomes what WorkManager.getInstance returns; the
        // purchase test swaps in its own gated executor.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(context, new Configuration.Builder().build()));
        ModelServer.start(); // the address ModelManager keeps for the tests after this one
    }

    /** The given seconds of 44.1 kHz stereo: a 100 Hz and a 2 kHz tone. */
    private File writeTones(String name, int seconds) throws Exception {
        // With 2 channels of 16 bits, each frame is 4 bytes. For one second, n = 44100, data =
        // 176400 bytes, the RIFF size is 36 + 176400 = 176436 and the file is 176444 bytes.
        int n = RATE * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + n * 4).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + n * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 4);
        // The loop covers n * 2 interleaved samples. Integer division i / 2 gives left and right
        // the same time, so both channels hold the same sum. Each tone peaks at 6000, so a sample
        // never exceeds 12000 in magnitude, about 0.37 of full scale, and never wraps the short.
        for (int i = 0; i < n * 2; i++) {
            double t = (double) (i / 2) / RATE;
            wav.putShort((short) (6000 * Math.sin(2 * Math.PI * 100 * t) + 6000 * Math.sin(2 * Math.PI * 2000 * t)));
        }
        // A later call with the same name overwrites the earlier file.
        File song = new File(context.getCacheDir(), name);
        Files.write(song.toPath(), wav.array());
        return song;
    }

    /** Queues a 2-stem separation of one second of the two tones and runs SeparatorWorker to its end. */
    private void separate() throws Exception {
        File song = writeTones("tone.wav", 1);

        var library = ServiceLocator.getTrackRepository(context);
        // The callback's value is cast to a list, and its first element is a Result wrapping the
        // UriMediaItem for the tone's file URI.
        List<?> added = await(done -> library.queueExports(
                new LabelText[]{new LabelText(Uri.fromFile(song).toString(), "Tone", "Band")}, v -> done.accept((List<?>) v)));
        MediaItem.UriMediaItem item = (MediaItem.UriMediaItem) ((Result) added.get(0)).getValue();
        // The test waits for attachEffect's callback before enqueueing, so that write has finished
        // when the worker starts.
        await(done -> library.attachEffect(item.getId(), Quality.lq2, done::accept));

        SeparatorWorker.enqueue(context);
        // The loop ends on any finished state, including failed and cancelled. The sleep gives
        // worker threads time to run, and each idle delivers what they post to the main thread.
        // get(0) throws if no unique work named "separatorworker" exists.
        while (!WorkManager.getInstance(context).getWorkInfosForUniqueWork("separatorworker").get().get(0).getState().isFinished()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aMissingModelFailsTheJobWithModelUnavailable() throws Exception {
        // Deleting the lq2 model file leaves the song's job with no model to load.
        Files.deleteIfExists(ModelManager.getInstance(context).getModelFile(context, Quality.lq2).toPath());
        // Queued first, a multitrack project's job fails (no file to open) and the queue moves on to the song.
        var library = ServiceLocator.getTrackRepository(context);
        // The project's effect is attached before separate() queues the song, so the project's job
        // row comes first in rowid order.
        TrackEntry project = (TrackEntry) await(done -> library.updateMetadata(NamedUuid.DEFAULT_ID, "Live set", "Up Tempo", done::accept));
        await(done -> library.attachEffect(project.getDefaultRange().getId(), Quality.lq2, done::accept));

        separate();

        // Rows are read in insertion order. The first holds the project's job, where only the
        // status is checked, and the second the song's, where both progress and status are
        // checked.
        try (Cursor job = ServiceLocator.getRoomDb(context).getOpenHelper().getReadableDatabase().query("SELECT progress, status FROM SeparationJobs ORDER BY rowid")) {
            job.moveToFirst();
            assertEquals(context.getString(R.string.error_with_code, "DECODER_ERROR_OPENING_FILE"), job.getString(1));
            job.moveToNext();
            assertEquals(-2, job.getInt(0));
            assertEquals(context.getString(R.string.error_with_code, "MODEL_UNAVAILABLE"), job.getString(1));
        }
    }

    /**
     * The field is looked up on the class passed in, not on owner's runtime class, so private
     * fields declared on a superclass can be read; a field not declared on exactly that class
     * throws NoSuchFieldException.
     */
    private static Object read(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the main screen's track list sheet as a tap on its bar does, back on the main screen; returns its Separate action. */
    private static View openTrackList(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the frames that lay the screen out
            // Clicking the toolbar only counts once the main screen is the only controller and the
            // file panel has been laid out; any other screen left on the stack makes this wait
            // fail.
            return activity.getNavigationStack().getBackstackSize() == 1 && root.findViewById(R.id.file_panel).isLaidOut();
        });
        root.findViewById(R.id.toolbar).performClick();
        waitFor(() -> shows(root.findViewById(R.id.tracks), "song"));
        // FabWithLabelView wraps a FAB, and the returned inner FAB is the view a caller clicks.
        return ((FabWithLabelView) root.findViewById(R.id.menu_item_analyze)).getFab();
    }

    private int count(String query) {
        // Returns the first column of the first row; a query that yields no row makes getInt
        // throw.
        try (Cursor rows = ServiceLocator.getRoomDb(context).getOpenHelper().getReadableDatabase().query(query)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    /**
     * From the main screen's open track list with a song loaded: unpaid, Separate leads to the separation purchase
     * screen; once purchased it downloads the model and separates the song, the stem button showing meanwhile (it opens
     * the job list, where a tap cancels the job; the song is separated again), the completion is shown, and the stem
     * set chosen with next plays (its FLAC stems sound), nothing deleted, its row still titled by the song; removed from
     * the picker while chosen, the song's own mix is loaded.
     */
    @Test
    @Config(shadows = PlaybackServiceTest.PacedAudioTrack.class)
    public void theTrackListSeparatesTheLoadedSongOncePurchased() throws Exception {
        FakeMediaStore.clearServiceLocator();
        // With no model of any quality on disk, the purchased Separate action goes to the download
        // screen first.
        ModelManager.getInstance(context).deleteModels(context, Arrays.asList(Quality.values()));
        // Every work item runs on a new thread that acquires and releases the single permit before
        // running. While the test holds the permit, workers block, and once it is released they
        // all go through.
        Semaphore workers = new Semaphore(1); // held, the workers wait
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(context, new Configuration.Builder()
                .setExecutor(work -> new Thread(() -> {
                    workers.acquireUninterruptibly();
                    workers.release();
                    work.run();
                }).start()).build()));
        ScreenHost.host(context);
        File wav = writeTones("song.wav", 2);
        // Opening the two-second WAV through ACTION_VIEW starts the activity with that song
        // loaded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/wav")).setup().get();
        View root = activity.getWindow().getDecorView();
        Router router = activity.getNavigationStack();
        // Material's SnackbarManager is one per process: a snackbar an earlier test left showing (its timeout went with that
        // test's looper) would hold this one back until it had animated out, so the manager starts afresh.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // A snackbar is caught as it is added: running animations advance the test clock towards its timeout.
        List<View> snackbars = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                snackbars.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        openTrackList(activity).performClick();
        assertTrue(top(router) instanceof SeparationInfoController);
        waitFor(() -> shows(top(router).getView(), "Separate stems (full version)")); // its title; Unlock stands off the edges
        waitFor(() -> top(router).getView().findViewById(R.id.removeAdsButton).getLeft() > 0);
        // Popping the purchase screen leaves the main screen alone on the stack, which
        // openTrackList waits for.
        router.popCurrentController();
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        openTrackList(activity).performClick();
        waitFor(() -> top(router) instanceof DownloadModelController);
        assertTrue(shows(top(router).getView(), "Model downloads")); // the screens' titles
        top(router).getView().findViewById(R.id.row1).performClick();
        waitFor(() -> top(router) instanceof SplitTrackController && top(router).getView().findViewById(R.id.extended_fab).isShown());
        assertTrue(shows(top(router).getView(), "Split track"));
        // Holding the permit before the click keeps the queued job from running, so it can still
        // be seen and cancelled in the job list.
        workers.acquire();
        top(router).getView().findViewById(R.id.extended_fab).performClick();

        // Here only the opened sheet is needed, not the returned action.
        openTrackList(activity);
        waitFor(() -> root.findViewById(R.id.expand_button).isShown());
        root.findViewById(R.id.expand_button).performClick();
        assertTrue(top(router) instanceof SeparationFragment);
        waitFor(() -> shows(top(router).getView(), "song.wav -Unknown")); // no artist, as the track list reads it
        ((ViewGroup) top(router).getView().findViewById(R.id.child_list_view)).getChildAt(1).findViewById(R.id.click_target).performClick();
        waitFor(() -> count("SELECT COUNT(*) FROM SeparationJobs") == 0); // a tap cancels the queued job
        // Back on the main screen, openTrackList's single-controller check can pass again.
        router.popCurrentController();
        openTrackList(activity).performClick(); // separated again
        waitFor(() -> top(router) instanceof SplitTrackController && top(router).getView().findViewById(R.id.extended_fab).isShown());
        top(router).getView().findViewById(R.id.extended_fab).performClick();
        // Releasing the permit lets the blocked worker thread separate the song.
        workers.release();
        waitFor(() -> !snackbars.isEmpty());
        assertEquals("Separation complete", ((TextView) snackbars.get(0).findViewById(R.id.snackbar_text)).getText().toString());
        openTrackList(activity);
        waitFor(() -> !root.findViewById(R.id.expand_button).isShown());
        waitFor(() -> root.findViewById(R.id.tracks).findViewById(R.id.handle).isShown()); // a song with stems: rows can be dragged

        root.findViewById(R.id.next).performClick();
        // The first backstack entry is the main screen's controller, and its PlaybackFragment
        // field callback is read as the player object.
        Object player = read(router.getBackstack().get(0).controller(), PlaybackFragment.class, "callback");
        waitFor(() -> {
            try {
                // Reflection failure becomes an AssertionError, because the condition lambda
                // cannot throw a checked exception.
                Mixdown mix = (Mixdown) read(player, PlaybackController2.class, "currentSource");
                // A Mixdown with a quality marks the chosen stem set; ownMix checks the opposite.
                return mix != null && mix.hasQuality();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.track_split_fast), ((TextView) root.findViewById(R.id.track_name)).getText().toString());
        // One stem set of two stems, matching the 2-stem lq2 job.
        assertEquals(1, count("SELECT COUNT(*) FROM StemSets"));
        assertEquals(2, count("SELECT COUNT(*) FROM Stems"));
        // Stems are read in their `order` column, and the first stem's file URI is opened for its
        // tags.
        try (Cursor stem = ServiceLocator.getRoomDb(context).getOpenHelper().getReadableDatabase()
                .query("SELECT uri FROM AudioFiles JOIN Stems ON uuid = stemFileId ORDER BY `order`");
             FFmpegMetadataRetriever tags = new FFmpegMetadataRetriever()) { // an untagged WAV: the stem titled by the song's row
            stem.moveToFirst();
            tags.setDataSource(context, Uri.parse(stem.getString(0)));
            assertEquals("song.wav - Vocals and accompaniment, quick - Vocals", tags.getMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        }
        // The shadow's static counters are zeroed so frames and peak reflect only this playback.
        PlaybackServiceTest.PacedAudioTrack.frames = 0;
        PlaybackServiceTest.PacedAudioTrack.peak = 0;
        root.findViewById(R.id.play_pause).performClick();
        // The test pauses once more than 22050 frames, half a second at RATE, have been written.
        waitFor(() -> PlaybackServiceTest.PacedAudioTrack.frames > RATE / 2);
        root.findViewById(R.id.play_pause).performClick();
        // The expected peak of 0.37 with a 0.05 tolerance matches the 12000 / 32768 bound of the
        // tones written by writeTones.
        assertEquals(0.37, PlaybackServiceTest.PacedAudioTrack.peak, 0.05); // the FLAC stems sound, together the song's peak
        assertTrue(shows(root.findViewById(R.id.stemRows), "Mute")); // each stem's row: its mute button's word
        assertTrue(shows(root.findViewById(R.id.stemRows), "Vocals")); // and its stem's name under its icon
        TextView solo = root.findViewById(R.id.stemRows).findViewById(R.id.hideTrimSlider);
        solo.performClick(); // soloed, Solo's text reads on its fill in Dark
        waitFor(solo::isSelected);
        // 4.5 is the usual WCAG contrast ratio for normal text, checked between the soloed text
        // colour and its background tint.
        assertTrue(ColorUtils.calculateContrast(solo.getCurrentTextColor(), solo.getBackgroundTintList().getDefaultColor()) >= 4.5);
        // The formatter field is declared on Slider's superclass, so read is given that class; -6f
        // is formatted as "-6.0 dB".
        assertEquals("-6.0 dB", ((com.google.android.material.slider.LabelFormatter) read(root.findViewById(R.id.stemRows)
                .findViewById(R.id.trimSlider), com.google.android.material.slider.Slider.class.getSuperclass(), "formatter")).getFormattedValue(-6f));
        assertEquals("song.wav", ((TextView) root.findViewById(R.id.tracks).findViewById(R.id.title)).getText().toString());

        // The test waits for playback to stop first, so the next source change loads paused.
        AudioPlayer audio = (AudioPlayer) read(player, PlaybackController2.class, "player");
        waitFor(() -> !audio.isPlaying()); // paused, so the song loads paused
        root.findViewById(R.id.previous).performClick(); // back to the song's own mix
        waitFor(() -> ownMix(player));
        // Chosen again and removed from the picker, the stem set gives way to the song's own mix.
        root.findViewById(R.id.next).performClick();
        waitFor(() -> !ownMix(player));
        root.findViewById(R.id.track_name).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The picker's row at index 1 is built from the adapter, and its remove button is clicked;
        // the confirmation dialog opened next is accepted.
        picker.getAdapter().getView(1, null, picker).findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for both the switch back to the song's own mix and the deletion of the
        // stem set's row.
        waitFor(() -> ownMix(player) && count("SELECT COUNT(*) FROM StemSets") == 0);
    }

    /**
     * False when no source is loaded or when the source is a Mixdown with a quality; reflection
     * failures become AssertionErrors so waitFor conditions can call this helper.
     */
    private static boolean ownMix(Object player) {
        try {
            Mixdown mix = (Mixdown) read(player, PlaybackController2.class, "currentSource");
            return mix != null && !mix.hasQuality();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
