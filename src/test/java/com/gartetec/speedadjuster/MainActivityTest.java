/*
 * Drives MainActivity under Robolectric through its ways in and around: a plain MAIN launch, a WAV
 * given by a VIEW intent or forwarded from a SEND share, the About screen's result, a restart
 * after the song's file is deleted, the player sheet, the playlist chooser and the drawer. Before
 * each test, setUpHost prepares the host through ScreenHost.host. Each test then builds the
 * activity with start and reads the screen through ScreenHost.shows. Content that may arrive later
 * is checked through waitFor, which idles the main looper and sleeps 10 ms between checks, up to
 * 1500 times.
 */
package com.gartetec.speedadjuster;

import static com.gartetec.speedadjuster.ScreenHost.host;
import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static com.gartetec.speedadjuster.ScreenHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.bluelinelabs.conductor.Controller;
import com.gartetec.speedadjuster.widget.PlayerSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import app.media.ShareTabsFragment;
import com.gartetec.speedadjuster.backup.FakeMediaStore;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The app's start: the main activity, its player screen, files handed to it, the drawer's routes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application; its cache dir holds the generated WAV files.
     */
    private Application app;
    /**
     * Kept so the restart test can destroy the first service before hosting a second one.
     */
    private ServiceController<PlaybackService> service;

    /** What Android does and Robolectric leaves out: WorkManager's startup provider, the service's binder. */
    @Before
    public void setUpHost() throws Exception {
        // Called before host so that every test's host starts from a cleared locator; the restart
        // test repeats this pair to act as a new start.
        FakeMediaStore.clearServiceLocator();
        app = RuntimeEnvironment.getApplication();
        service = host(app);
    }

    /**
     * setup runs create, start, resume and visible. The one idle afterwards runs work posted
     * during setup before the caller inspects the navigation stack.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The last entry of the router's back stack is the screen on top; an empty stack makes the get
     * throw.
     */
    private static Controller top(MainActivity activity) {
        return ScreenHost.top(activity.getNavigationStack());
    }

    /**
     * Writes one second of silent mono WAV. The file name without ".wav" (for example "viewed") is
     * the text the tests later look for on screen.
     */
    private Uri writeWav(String name) {
        return Uri.fromFile(ScreenHost.writeWav(new File(app.getCacheDir(), name)));
    }

    @Test
    public void startsWithThePlayerScreenAndItsDrawer() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(top(activity) instanceof PlaybackFragment);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer's menu must hold the file chooser entry that the last test selects.
        assertTrue(drawer.getMenu().findItem(R.id.available_files) != null);
        // With no song loaded yet, the player asks for one rather than reporting an error.
        waitFor(() -> shows(activity.findViewById(R.id.error_view), "Choose a song to play."));
    }

    @Test
    public void aWavGivenByViewIntentIsLoaded() throws Exception {
        Uri wav = writeWav("viewed.wav");
        // The Uri is a file Uri with an explicit audio/wav type, the form another app's VIEW would
        // hand over.
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW).setDataAndType(wav, "audio/wav"));
        // Searches the whole decor view, since any shown TextView holding the name counts.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "viewed"));
    }

    /** About's "Play the example song" loads the bundled song, shown by its name. */
    @Test
    public void aboutPlaysTheExampleSong() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.feedback, 0);
        // Robolectric records the About start instead of running it, so the intent is taken from
        // the shadow application and the screen is built by hand.
        Intent about = shadowOf(app).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((ViewGroup) shadowOf(screen).getContentView()).getPaddingLeft() > 0); // the version line stands off the edge
        ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(1).performClick();
        // Robolectric does not deliver the result by itself, so the result code set by the click
        // is handed back with the same intent and no data.
        shadowOf(activity).receiveResult(about, shadowOf(screen).getResultCode(), null);
        waitFor(() -> shows(activity.findViewById(R.id.file_panel), "Example song"));
    }

    /** A song of the track list whose file is gone by the next start shows the player's error. */
    @Test
    public void aSongWhoseFileIsGoneShowsTheErrorAtTheNextStart() throws Exception {
        Uri wav = writeWav("gone.wav");
        // An ActivityController is kept rather than the activity, so that this first start can be
        // torn down step by step.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(wav, "audio/wav")).setup();
        waitFor(() -> shows(first.get().getWindow().getDecorView(), "gone"));
        // Pauses, stops and destroys the first activity and then the service, so that the next
        // start begins with neither of them alive.
        first.pause().stop().destroy();
        service.destroy();
        // The file is deleted only after teardown, so only the second start finds it gone.
        new File(wav.getPath()).delete();
        FakeMediaStore.clearServiceLocator();
        // The returned service is not kept; the field still holds the destroyed one.
        host(app);
        View screen = start(new Intent(Intent.ACTION_MAIN)).getWindow().getDecorView();
        // The raw error code text appears somewhere on screen, and the error view carries the
        // generic hint.
        waitFor(() -> shows(screen, "ACCESS_CANNOT_ACCESS_FILE"));
        assertTrue(shows(screen.findViewById(R.id.error_view), app.getString(R.string.error_hint_other)));
    }

    /** A tap on the player sheet's arrow opens it; Back steps it down rather than leaving the app. */
    @Test
    public void thePlayerSheetOpensFromItsArrowAndBackStepsItDown() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        View sheet = activity.findViewById(R.id.file_panel);
        ArrayList<View> arrow = new ArrayList<>();
        // Looks the arrow up by content description, the track_list string. Other views can carry
        // the same description, so only ImageButtons are kept and the first is clicked; none found
        // makes get(0) throw.
        sheet.findViewById(R.id.toolbar).findViewsWithText(arrow, app.getString(R.string.track_list), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.removeIf(view -> !(view instanceof ImageButton));
        arrow.get(0).performClick();
        // Idling lets the sheet's state change run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerSheetBehavior.STATE_EXPANDED, PlayerSheetBehavior.from(sheet).getState());
        // Back while the sheet is expanded must collapse it and leave the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerSheetBehavior.STATE_COLLAPSED, PlayerSheetBehavior.from(sheet).getState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSharedWavReachesThePlayer() throws Exception {
        Uri wav = writeWav("shared.wav");
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, wav);
        // Only create runs: ReceiveShareActivity is expected to forward the share and start
        // MainActivity, which the shadow application records.
        Robolectric.buildActivity(ReceiveShareActivity.class, send).create();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded intent is started as a real launch, so the player must load the shared
        // file from it.
        MainActivity activity = start(forwarded);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "shared"));
    }

    /** The track list's title opens the playlist chooser: a click shows that playlist, a long press offers to rename it. */
    @Test
    public void theTrackListsTitleChoosesThePlaylist() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The playlist is created on a single-thread executor, and get waits for it. Room rejects
        // queries on the main thread unless told otherwise, and get rethrows any failure in the
        // test.
        Executors.newSingleThreadExecutor().submit(() -> new RoomDbProvider(app, null, ServiceLocator.getRoomDb(app), null)
                .getStateDao().createPlaylist("Gig", 1L, List.of())).get();
        row(openPlaylists(activity), "Gig").performClick();
        waitFor(() -> shows(activity.findViewById(R.id.file_panel).findViewById(R.id.title), "Gig"));
        // The name stands in the sheet bar's middle, level with its title "Track list".
        View bar = activity.findViewById(R.id.file_panel).findViewById(R.id.toolbar), name = bar.findViewById(R.id.title);
        int[] barAt = new int[2], nameAt = new int[2];
        bar.getLocationInWindow(barAt);
        name.getLocationInWindow(nameAt);
        // Compares centres within 1 px. For example, a 56 px bar and a 20 px name 18 px below its
        // top give 28 against 18 + 10 = 28.
        assertEquals(bar.getHeight() / 2f, nameAt[1] - barAt[1] + name.getHeight() / 2f, 1);

        // The first openPlaylists call's Gig click left the chooser, so it is opened again.
        RecyclerView playlists = openPlaylists(activity);
        // A search that leaves Gig but not My Songs shows no "No playlists yet" row.
        android.view.MenuItem search = ((androidx.appcompat.widget.Toolbar) top(activity).getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("Gi", false);
        // Waiting for My Songs to drop out shows the filter has run before the absence of the
        // empty-list row is checked.
        waitFor(() -> !shows(playlists, app.getString(R.string.playlist_my_songs)));
        assertFalse(shows(playlists, app.getString(R.string.playlist_none)));
        search.collapseActionView();
        waitFor(() -> shows(playlists, app.getString(R.string.playlist_my_songs)));
        // After collapsing the search both rows are back, so the long press hits the full list.
        row(playlists, "Gig").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the long-pressed row shows its toggle; My Songs keeps its toggle hidden.
        assertTrue(row(playlists, "Gig").findViewById(R.id.toggle).isShown());
        assertFalse(row(playlists, app.getString(R.string.playlist_my_songs)).findViewById(R.id.toggle).isShown());
    }

    /**
     * Tapping the sheet's title pushes the chooser. The wait for "Gig" means a playlist with that
     * name must exist first.
     */
    private static RecyclerView openPlaylists(MainActivity activity) {
        activity.findViewById(R.id.file_panel).findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = top(activity).getView().findViewById(R.id.list);
        waitFor(() -> shows(list, "Gig"));
        return list;
    }

    /**
     * Searches only the rows the RecyclerView has attached, so a row scrolled out of view is not
     * found. No match throws an AssertionError carrying the name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theDrawerOpensTheFileChooser() {
        // Registers an empty provider under the authority "media" before the activity starts, so
        // the chooser's audio queries find empty tables.
        ScreenHost.createMediaStore();
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.available_files, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the drawer's file entry pushes ShareTabsFragment onto the stack.
        assertTrue(top(activity) instanceof ShareTabsFragment);
    }
}
