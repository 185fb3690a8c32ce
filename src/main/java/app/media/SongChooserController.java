/*
 * Lists one artist's or one album's tracks with multi-selection and returns picked tracks to its
 * target controller. The constructor reads title and ids from the bundle built by newForAlbum or
 * newForArtist. onContextAvailable builds the adapter chain once and observes the matching
 * SongRepository live data, which stores each list in selection and hands it to the
 * SongListAdapter. A tap on a track, confirming a multi-selection and the toolbar add action all
 * end in pickSongs, which notifies a SongsSelectionListener target and pops this controller.
 */
package app.media;

import app.list.SectionedAdapter;
import app.list.SelectionSectionAdapter;
import app.list.SelectionModeController;
import app.effects.params.LabelText;

import util.BundleBuilder;
import util.ListMapper;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.archlifecycle.LifecycleController;
import com.gartetec.speedadjuster.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import java.util.List;

public class SongChooserController extends LifecycleController {

    private final String title;
    private final long artistId;
    private final long albumId;
    private SectionedAdapter adapter;
    private SongRepository.SongList selection;

    public SongChooserController(Bundle parameters) {
        super(parameters);
        this.title = parameters.getString("SongChooserController.title");
        // -1 means absent; each factory sets only one of the two ids.
        this.artistId = parameters.getLong("SongChooserController.artist", -1);
        this.albumId = parameters.getLong("SongChooserController.album", -1);
    }

    private void onTrackClick(View view, SongRepository.TrackRow item) {
        pickSongs(item);
    }

    /**
     * Selection entries are ThemedItemAdapter.ItemKey wrappers, so each is unwrapped to its
     * TrackRow before being sent as an array.
     */
    private void onTracksPicked(List tracks) {
        pickSongs(
                (LabelText[]) ListMapper.map(tracks,
                                entry -> (SongRepository.TrackRow) ((ThemedItemAdapter.ItemKey) entry).item)
                        .toArray(new LabelText[0])
        );
    }

    private void applyArtistSelection(SongListAdapter adapter, SongRepository.SongList tracks) {
        this.selection = tracks;
        adapter.setItems(tracks);
    }

    private void applyAlbumSelection(SongListAdapter adapter, SongRepository.SongList tracks) {
        this.selection = tracks;
        adapter.setItems(tracks);
    }

    private void onNavigateUp(View v) {
        this.getRouter().popCurrentController();
    }

    private boolean onMenuItemClick(MenuItem item) {
        // The add action adds the whole loaded list and is ignored until the first list has
        // arrived.
        if (item.getItemId() == R.id.add_selection && selection != null) {
            pickSongs(toSongArray(selection));
            return true;
        }
        return false;
    }

    private void pickSongs(LabelText... tracks) {
        Controller host = this.getTargetController();
        // A target that is not a SongsSelectionListener gets nothing, but the chooser still pops.
        if (host instanceof SongsSelectionListener) {
            ((SongsSelectionListener) host).onSelected(this.getArgs(), tracks);
        }
        this.getRouter().popController(this);
    }

    private LabelText[] toSongArray(SongRepository.SongList tracks) {
        // Sized from getCount, with each entry cast to LabelText.
        LabelText[] songs = new LabelText[tracks.getCount()];
        for (int i=0; i<songs.length; i++) {
            songs[i] = (LabelText) tracks.get(i);
        }

        return songs;
    }

    static SongChooserController newForAlbum(SongRepository.AlbumRow album) {
        Bundle args = new BundleBuilder(new Bundle())
                .putString("SongChooserController.title", album.name)
                .putLong("SongChooserController.album", album.id)
                .build();

        return new SongChooserController(args);
    }

    static SongChooserController newForArtist(SongRepository.ArtistRow artist) {
        Bundle args = new BundleBuilder(new Bundle())
                .putString("SongChooserController.title", artist.name)
                .putLong("SongChooserController.artist", artist.id)
                .build();

        return new SongChooserController(args);
    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);

        // On a later call the adapter and its live-data observer already exist, so rebuilding
        // would attach a second observer.
        if (this.adapter != null) {
            return;
        }

        // True when there is no artist id (the album case) and passed on as showArtist. Album
        // lists therefore show each track's artist, and artist lists show its album.
        boolean filterByAlbum = artistId < 0;
        TrackViewHolder.TrackViewHolderFactory vh = new TrackViewHolder.TrackViewHolderFactory(
                context, 1, filterByAlbum);
        SongListAdapter wrapped = new SongListAdapter(
                vh, (view, item) -> onTrackClick(view, (SongRepository.TrackRow) item));
        SelectionSectionAdapter.SelectionListener selectionCallback = this::onTracksPicked;
        // Every row may be selected.
        SelectionModeController.SelectionFilter selectionFilter = item -> true;

        Activity activity = getActivity();
        // Fails at once with a NullPointerException if no activity is attached, since the
        // selection section needs it.
        Objects.requireNonNull(activity);
        SelectionSectionAdapter selectionSection = new SelectionSectionAdapter(
                wrapped,
                (AppCompatActivity) activity,
                this,
                R.drawable.ic_check,
                R.string.add,
                selectionCallback,
                selectionFilter);
        this.adapter = new SectionedAdapter().addSection(selectionSection);

        SongRepository repo = new SongRepository(context);
        // An artist id wins; otherwise the album id is used, even if it is -1.
        if (artistId >= 0) {
            LiveData songs = repo.songsByArtist(artistId);
            // Observing with this controller as lifecycle owner delivers lists only while it is
            // active and stops when it is destroyed.
            songs.observe(this, tracks -> applyArtistSelection(wrapped, (SongRepository.SongList) tracks));
        } else {
            LiveData songs = repo.songsByAlbum(albumId);
            songs.observe(this, tracks -> applyAlbumSelection(wrapped, (SongRepository.SongList) tracks));
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View root = inflater.inflate(R.layout.song_selection_controller, container, false);
        Toolbar header = root.findViewById(R.id.action_bar);
        header.setNavigationOnClickListener(this::onNavigateUp);
        header.setTitle(title);
        // The add action is created in code rather than from a menu resource and is always shown
        // in the toolbar.
        MenuItem addItem = header.getMenu().add(
                Menu.NONE,
                R.id.add_selection,
                Menu.NONE,
                R.string.add);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        header.setOnMenuItemClickListener(this::onMenuItemClick);

        RecyclerView trackList = root.findViewById(R.id.track_list);
        LinearLayoutManager layout = new LinearLayoutManager(trackList.getContext());
        trackList.setLayoutManager(layout);
        // Reuses the adapter built in onContextAvailable, so a recreated view shows the list
        // already loaded.
        trackList.setAdapter(adapter);

        return root;
    }
}
