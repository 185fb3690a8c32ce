/*
 * Drives the song chooser through the main activity under Robolectric, over the media store the
 * shared test host sets up. openChooser opens the chooser from the drawer and returns its pager.
 * rows reads back the visible texts of whatever rows a page has laid out, and waitFor polls until
 * the expected rows appear. The tests cover listing, search, opening an album, choosing two songs
 * into the player's queue, previewing one, and the empty store.
 */
package app.media;

import static com.gartetec.speedadjuster.ScreenHost.createMediaStore;
import static com.gartetec.speedadjuster.ScreenHost.fillMediaStore;
import static com.gartetec.speedadjuster.ScreenHost.host;
import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bluelinelabs.conductor.Controller;
import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ScreenHost;
import com.gartetec.speedadjuster.ServiceLocator;
import app.effects.params.NamedUuid;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The song chooser as the drawer opens it from the main activity, over the media store's rows. */
@RunWith(RobolectricTestRunner.class)
public class ChooserFromMainTest {

    /**
     * Set by openChooser; rows and top read it, so each test calls openChooser first.
     */
    private MainActivity activity;

    @Before
    public void setUpHost() {
        Application app = RuntimeEnvironment.getApplication();
        host(app);
        // Grants both the newer audio permission and the older storage permission, so the read is
        // allowed whichever one the run's SDK level checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private ViewPager openChooser() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly. Idling the main looper then lets the pushed
        // screen attach before its pager is looked up.
        drawer.getMenu().performIdentifierAction(R.id.available_files, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.view_pager);
    }

    /** The texts of the rows a page shows, each row's texts joined by "|". */
    private List<String> rows(int pageId) {
        RecyclerView page = activity.findViewById(pageId);
        List<String> rows = new ArrayList<>();
        // Only children the RecyclerView has laid out are read. A page not yet created gives an
        // empty list, which keeps waitFor polling.
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(page.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden and empty TextViews are skipped, so a row's joined string lists only the texts a
        // user sees, in depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private Controller top() {
        return ScreenHost.top(activity.getNavigationStack());
    }

    @Test
    public void listsSongsArtistsAlbumsAndSearchNarrowsThem() {
        fillMediaStore();
        ViewPager pager = openChooser();
        // With the pager on item 2, the test expects both the tracks and artists pages to be laid
        // out; albums are checked only after moving to item 3.
        pager.setCurrentItem(2);
        waitFor(() -> rows(R.id.page_tracks).size() == 2 && rows(R.id.page_artists).size() == 2);
        assertEquals(List.of("Alpha Song|Al", "Beta Song|Bea"), rows(R.id.page_tracks));
        // a tap on a song's artwork previews it, as on the row; only the Saved tab's artwork shares
        assertNull(((RecyclerView) activity.findViewById(R.id.page_tracks)).getChildAt(0).findViewById(R.id.artwork).getContentDescription());
        assertEquals(List.of("Al|1 Albums - 1 Tracks", "Bea|1 Albums - 1 Tracks"), rows(R.id.page_artists));
        // an artist's name stands off the screen's edge, as the albums' do
        assertTrue(((RecyclerView) activity.findViewById(R.id.page_artists)).getChildAt(0).findViewById(R.id.label).getLeft() > 0);
        pager.setCurrentItem(3);
        waitFor(() -> rows(R.id.page_albums).size() == 2);
        assertEquals(List.of("First Album|Al|1 tracks", "Second Album|Bea|1 tracks"), rows(R.id.page_albums));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.menu_search).getActionView();
        // A lowercase query against a capitalised title, so the narrowing is expected to ignore
        // case; false sets the text without submitting it.
        search.setQuery("beta", false);
        waitFor(() -> rows(R.id.page_tracks).equals(List.of("Beta Song|Bea")));
    }

    @Test
    public void anAlbumOpensItsTracks() {
        fillMediaStore();
        ViewPager pager = openChooser();
        pager.setCurrentItem(3);
        waitFor(() -> rows(R.id.page_albums).size() == 2);
        ((RecyclerView) activity.findViewById(R.id.page_albums)).getChildAt(1).performClick();
        waitFor(() -> rows(R.id.track_list).equals(List.of("Beta Song|Bea")));
        assertTrue(top() instanceof SongChooserController);
        assertTrue(ScreenHost.shows(top().getView().findViewById(R.id.action_bar), "Add")); // its add-all action reads Add
    }

    @Test
    public void twoSongsChosenTogetherArriveInThePlayersQueue() {
        fillMediaStore();
        ViewPager pager = openChooser();
        pager.setCurrentItem(1);
        waitFor(() -> rows(R.id.page_tracks).size() == 2);
        RecyclerView songs = activity.findViewById(R.id.page_tracks);
        // The long click starts a selection with the first song, and the plain click then adds the
        // second; confirming should bring the player to the top.
        songs.getChildAt(0).performLongClick();
        songs.getChildAt(1).performClick();
        activity.findViewById(R.id.confirm_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof com.gartetec.speedadjuster.PlaybackFragment);

        List<String> queue = new ArrayList<>();
        // Reads the default project's clips from the repository until both have arrived. The list
        // is cleared on each poll so retries do not pile up, and it is sorted because the order
        // the clips are stored in is not checked.
        waitFor(() -> {
            queue.clear();
            for (Object entry : ((ProjectStore.ExportRequest) ServiceLocator.getTrackRepository(activity)
                    .findProject(NamedUuid.DEFAULT_ID).blockingFirst()).clipUuids) {
                queue.add(((TrackEntry) entry).getTitle());
            }
            queue.sort(null);
            return queue.size() == 2;
        });
        assertEquals(List.of("Alpha Song", "Beta Song"), queue);
        // The loaded song shows by its title, its artist below it.
        TextView title = activity.findViewById(2131362669);
        waitFor(() -> title.getText().length() > 0);
        // Whichever song was loaded, the line below its title must show that song's artist: Al for
        // Alpha Song, Bea otherwise.
        assertEquals(title.getText().toString().startsWith("Alpha") ? "Al" : "Bea",
                ((TextView) activity.findViewById(2131362668)).getText().toString());
        assertTrue(title.getText().toString(), title.getText().toString().endsWith(" Song"));
    }

    @Test
    public void aPreviewPlaysTheSongInTheDialog() {
        fillMediaStore();
        // Registers a 1000 ms entry with no preparation delay for this content URI, so the shadow
        // player can prepare the preview's source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media/external/audio/media/2")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ViewPager pager = openChooser();
        pager.setCurrentItem(1);
        waitFor(() -> rows(R.id.page_tracks).size() == 2);
        ((RecyclerView) activity.findViewById(R.id.page_tracks)).getChildAt(0).findViewById(R.id.item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha Song", ((TextView) dialog.findViewById(R.id.audio_title)).getText().toString());
        // prepared, the preview starts by itself
        assertTrue(dialog.findViewById(R.id.play_pause_toggle).isSelected());
    }

    @Test
    public void anEmptyStoreShowsTheEmptyView() {
        // Creates the store without rows, so the only row on the tracks page is its empty-state
        // text.
        createMediaStore();
        openChooser();
        waitFor(() -> rows(R.id.page_tracks).equals(List.of("No items found.")));
    }
}
