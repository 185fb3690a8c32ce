package com.gartetec.speedadjuster.playlist;

import app.list.SectionedAdapter;
import app.list.ItemListAdapter;
import app.list.SelectableListSection;
import app.list.StaticItemAdapter;
import app.list.ToggleableItemAdapter;

import app.media.SelectableSongHolder;

import app.effects.params.MediaItem;
import app.effects.params.NamedUuid;
import app.effects.params.UniqueId;

import livedata.LiveDataObservable;

import app.ui.ConfirmationDialogs;

import util.BundleBuilder;
import util.DialogLauncher;
import util.ListMapper;
import util.TextMatcher;

import com.bluelinelabs.conductor.Controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.BaseFragment;

import app.library.Observable;

public class PlaylistChooser extends BaseFragment {

    private SelectableListSection playlistSource;
    private SectionedAdapter adapter;
    private ItemListAdapter playlistAdapter;
    private ToggleableItemAdapter emptyState;
    private final boolean hasSongIds;
    private final MutableLiveData<String> searchText = new MutableLiveData<>("");
    private final ObservableField<Boolean> hasResults = new ObservableField<>(false);

    public PlaylistChooser() {
        super(null);
        hasSongIds = false;
    }

    @Keep
    public PlaylistChooser(Bundle bundle) {
        super(bundle);
        // The presence of the "ids" argument switches the chooser into import mode, which picks a
        // destination for those tracks.
        hasSongIds = bundle.containsKey("ids");
    }

    public static PlaylistChooser newInstance(List<MediaItem> songData) {
        Bundle args = new BundleBuilder(new Bundle())
                .putStringArrayList("ids", new ArrayList<>(ListMapper.map(songData, s -> s.getId().toString()))).build();
        return new PlaylistChooser(args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_chooser, container, false);

        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        listView.setAdapter(adapter);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        toolbar.setTitle(hasSongIds
                ? R.string.title_select_import_destination
                : R.string.title_select_playlist);

        setupSearchMenu(toolbar);

        View newPlaylist = view.findViewById(R.id.new_playlist);
        newPlaylist.setOnClickListener(__ -> DialogLauncher.showTextInputDialog(newPlaylist.getContext(),
                R.string.title_create_playlist, R.string.hint_default, "", name ->
                        ServiceLocator.getTrackRepository(newPlaylist.getContext()).checkAvailability(name,
                                createdId -> {
                                    if (createdId != null) {
                                        Snackbar.make(toolbar,
                                                "Created playlist " + name,
                                                Snackbar.LENGTH_LONG)
                                                .show();
                                    } else {
                                        Snackbar.make(toolbar,
                                                "Failed to create playlist " + name,
                                                Snackbar.LENGTH_LONG)
                                                .show();
                                    }
                                })));
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores any saved filter text; the null default leaves the search unfiltered.
        searchText.setValue(savedInstanceState.getString("searchText", null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchText", searchText.getValue());
    }

    /**
     * Sets up the toolbar search menu item with an embedded SearchView for filtering playlists.
     *
     * @param toolbar the toolbar to add the search menu item to
     */
    private void setupSearchMenu(Toolbar toolbar) {
        MenuItem item = toolbar.getMenu().add(
                Menu.NONE, R.id.menu_search,
                Menu.NONE, R.string.menu_item_title_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = new SearchView(toolbar.getContext());
        item.setActionView(searchView);

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search view clears the filter, so the full list shows again.
                searchText.setValue(null);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; submit does nothing extra.
                searchText.setValue(s);
                return true;
            }
        });
    }

    /**
     * Saves playlist modifications and notifies the hosting fragment.
     *
     * @param context   the context
     * @param playlists the modified playlists to save
     */
    private void savePlaylists(Context context, List playlists) {
        ServiceLocator.getTrackRepository(context).removeAll(playlists);
        Controller parent = getTargetController();
        if (parent instanceof PlaylistSelectionListener) {
            ((PlaylistSelectionListener) parent).onPlaylistsChanged(playlists);
        }
    }

    /**
     * Hands the saving of the modified playlists to {@link ConfirmationDialogs}.
     *
     * @param context   the context
     * @param playlists the modified playlists to save
     */
    private void savePlaylistsInBackground(Context context, List playlists) {
        // Saving runs only after the user confirms in the dialog.
        ConfirmationDialogs.showConfirmation(context, () -> savePlaylists(context, playlists));
    }

    private void onDismissClicked(View view, Void data) {
        getThemeHost().dismiss();
    }

    private void onConfirmClicked(View view, Void data) {
        getThemeHost().dismiss();
    }

    private void onNavigateUpClicked(View v) {
        getNavigator().close(this);
    }

    /**
     * Updates the adapter with loaded playlists and toggles the empty-state view.
     *
     * @param playlistItems the playlists to display, or null if none
     */
    private void onPlaylistsLoaded(List<NamedUuid> playlistItems) {
        playlistAdapter.setItems(playlistItems);
        // The prepended "My Songs" entry (outside import mode, and only while the search matches it)
        // is no playlist, so the list counts as empty when it holds nothing else.
        if (playlistItems == null || ListMapper.filter(playlistItems, p -> !NamedUuid.DEFAULT_ID.equals(p.uuid)).isEmpty()) {
            emptyState.show();
        } else {
            emptyState.hide();
        }
    }

    /**
     * Builds the full list of items for the playlist adapter by prepending
     * the "My Songs" option when song IDs are not being imported.
     *
     * @param context the context for resolving string resources
     * @param playlists the playlists to include in the list
     * @return a list containing the optional "My Songs" item and all playlists
     */
    private List<NamedUuid> buildPlaylistItems(Context context, List playlists) {
        List<NamedUuid> items = new ArrayList<>(playlists != null ? playlists.size() + 1 : 1);
        if (!hasSongIds) {
            // "My Songs" is offered only when choosing a playlist, never as an import destination.
            items.add(NamedUuid.withName(context.getString(R.string.playlist_my_songs)));
        }
        if (playlists != null) {
            items.addAll(playlists);
        }
        return items;
    }

    /**
     * Handles the user selecting or importing a playlist.
     *
     * @param view     the clicked view
     * @param playlist the selected playlist
     */
    private void onPlaylistClicked(View view, NamedUuid playlist) {
        Controller parent = getTargetController();
        if (parent instanceof PlaylistSelectionListener) {
            // A non-null id list means import mode: the tracks are added to the clicked playlist
            // instead of selecting it.
            ArrayList<String> importIds = getArgs().getStringArrayList("ids");
            if (importIds != null) {
                List<UniqueId> ids = ListMapper.map(importIds,
                        s -> UniqueId.parse(s));
                ((PlaylistSelectionListener) parent).addTracksToPlaylist(playlist.uuid, ids);
            } else {
                ((PlaylistSelectionListener) parent).selectPlaylist(playlist.uuid);
            }
        }
        // The chooser closes after any click, even when the parent is not a
        // PlaylistSelectionListener.
        getNavigator().close(this);
    }

    /**
     * Shows a rename dialog for the selected playlist and saves the new name.
     *
     * @param view     the clicked view
     * @param playlist the playlist to rename
     */
    private void onRenameClicked(View view, NamedUuid playlist) {
        // Clears the selection before the rename dialog opens.
        playlistSource.clearSelection();
        Context context = view.getContext();
        DialogLauncher.showTextInputDialog(context, R.string.title_rename_playlist,
                R.string.hint_default, playlist.name,
                newName -> ServiceLocator.getTrackRepository(context).renameProject(playlist.uuid, newName));
    }

    @Override
    protected void onAttach(Context context) {
        super.onAttach(context);
        // Adapters and observers are built once; a later attach reuses them so subscriptions are
        // not duplicated.
        if (adapter == null) {
            playlistAdapter = new ItemListAdapter(
                    new SelectableSongHolder.SelectableSongHolderFactory(
                            1, hasResults, (v, playlist) -> onRenameClicked(v, (NamedUuid) playlist)),
                    (v, playlist) -> onPlaylistClicked(v, (NamedUuid) playlist));
            playlistSource = new SelectableListSection(playlistAdapter,
                    (androidx.appcompat.app.AppCompatActivity) getActivity(), this,
                    playlists -> savePlaylistsInBackground(context, playlists),
                    id -> !id.equals(NamedUuid.DEFAULT_ID));
            // Mirror the source's selection state into the holder factory's flag
            playlistSource.getSelection().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable observable, int i) {
                    hasResults.set(playlistSource.getSelection().get());
                }
            });
            emptyState = new ToggleableItemAdapter(2,
                    R.layout.empty_state_holder_no_playlists,
                    (v, data) -> onDismissClicked(v, (Void) data));
            adapter = new SectionedAdapter()
                    .addSection(new StaticItemAdapter(1,
                            R.layout.confirmation_button_holder,
                            (v, data) -> onConfirmClicked(v, (Void) data)))
                    .addSection(playlistSource)
                    .addSection(emptyState);

            // Load playlists and filter on search update
            Observable playlists = ServiceLocator.getTrackRepository(context).getDefaults()
                    .map(p -> this.buildPlaylistItems(context, (List) p));

            // switchMap drops the previous filtered stream whenever the search text changes; empty
            // or null text shows the unfiltered list.
            new LiveDataObservable<>(searchText)
                    .switchMap(text -> (text != null && !((String) text).isEmpty())
                            ? playlists.map(list -> ListMapper.filter((List<NamedUuid>) list,
                                    p -> TextMatcher.matches(p.name, (String) text)))
                            : playlists)
                    .subscribe(LiveDataObservable.lifecycleOf(this), v -> onPlaylistsLoaded((List<NamedUuid>) v));
        }
    }

    /**
     * Callback for communicating the result back to the parent controller.
     */
    public interface PlaylistSelectionListener {
        void selectPlaylist(UUID playlistId);

        void onPlaylistsChanged(List playlists);

        void addTracksToPlaylist(UUID destinationId, List<UniqueId> ids);
    }
}
