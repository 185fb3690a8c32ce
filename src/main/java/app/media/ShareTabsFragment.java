/*
 * Presents a five-tab song picker in a Conductor controller and hands the chosen items back to its
 * target controller. onContextAvailable builds one list adapter per tab and binds each to a
 * repository query that is given the shared searchText LiveData, which the toolbar search view
 * updates; onCreateView then places those adapters in a ViewPager. Row taps, multi-selection, the
 * system document picker and nested chooser screens all end in onSelected, which forwards the
 * items with the request code and pops this controller. A static SavedState keeps the tab, pager
 * scroll state and a pending nested screen across instances.
 */
package app.media;

import app.list.SectionedAdapter;
import app.list.SelectionSectionAdapter;
import app.list.SelectionModeController;
import app.effects.params.LabelText;
import permission.DeviceCapabilities;
import app.permissions.PermissionHelper;
import util.BundleBuilder;
import util.ListMapper;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.archlifecycle.LifecycleController;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gartetec.speedadjuster.R;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class ShareTabsFragment extends LifecycleController implements SongsSelectionListener {
    /**
     * Shared by every instance of this class and null until setSavedState is called; it is updated
     * on tab change, selection and destroy, and read when a view is created.
     */
    private static SavedState savedState;
    /**
     * Read from the "requestCode" argument, -1 when absent, and passed back unchanged with the
     * selected songs.
     */
    private final int requestCode;
    /**
     * Current search query, null when no search is active; each tab's repository query is given
     * this same LiveData.
     */
    private final MutableLiveData searchText = new MutableLiveData();
    /**
     * Holds each SelectionSectionAdapter made by createPresenter, so onPageSelected can clear
     * selections and a selection never carries over to another tab.
     */
    private final List activePresenters = new ArrayList();
    private SongRepository viewModels;
    /**
     * Each Presenter/Controller pair is a SongListAdapter and the SectionedAdapter wrapping it for
     * one page. The names do not match the tabs: files is page 0 (saved), images page 1 (tracks),
     * documents page 2 (artists), audio page 3 (albums) and recent page 4.
     */
    private SongListAdapter audioPresenter;
    private SectionedAdapter audioController;
    private SongListAdapter imagesPresenter;
    private SectionedAdapter imagesController;
    private SongListAdapter recentPresenter;
    private SectionedAdapter recentController;
    private SongListAdapter filesPresenter;
    private SectionedAdapter filesController;
    private SongListAdapter documentsPresenter;
    private SectionedAdapter documentsController;
    private SongPagerAdapter tabAdapter;
    /**
     * Permission hint views of page 4; they are set only when that page's view is built, so they
     * can be null and onPermissionResult checks them.
     */
    private View hintView;
    private View secondaryHintView;
    private ViewPager tabPager;
    private View shareButton;
    /**
     * Set true after the first onCreateView or by onRestoreInstanceState, so the static state
     * restore runs at most once per instance.
     */
    private boolean initialized = false;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears all three selectable lists on any page change, not only the one being left.
            for (SelectionSectionAdapter listAdapter : (List<SelectionSectionAdapter>) ShareTabsFragment.this.activePresenters) {
                listAdapter.clearSelection();
            }

            // Recorded so a later instance opened without showuptempotab starts on this tab.
            ShareTabsFragment.getSavedState().setTab(position);
            // The last tab needs a permission; ask for it when that tab is shown.
            if (position == 4) {
                Context context = ShareTabsFragment.this.getApplicationContext();
                Objects.requireNonNull(context);
                // Requests only when missing; the answer arrives in onRequestPermissionsResult.
                if (!PermissionHelper.hasPermission(context)) {
                    PermissionHelper.requestPermission(ShareTabsFragment.this);
                }
            }

        }
    };

    /**
     * Built without the showuptempotab flag, so the first tab comes from SavedState, or 1 without
     * it.
     */
    public ShareTabsFragment(int requestCode) {
        this(new BundleBuilder(new Bundle()).putInt("requestCode", requestCode).build());
    }

    public ShareTabsFragment(Bundle args) {
        super(args);
        this.requestCode = args.getInt("requestCode", -1);
        // Starts with a null query, the same value that collapsing the search view sets.
        this.searchText.setValue(null);
    }

    /**
     * These static accessors let the listeners and the inline page class below reach instance
     * fields.
     */
    static List getActivePresenters(ShareTabsFragment instance) {
        return instance.activePresenters;
    }

    static MutableLiveData getSearchText(ShareTabsFragment instance) {
        return instance.searchText;
    }

    static View getSecondaryHintView(ShareTabsFragment instance) {
        return instance.secondaryHintView;
    }

    static View getHintView(ShareTabsFragment instance) {
        return instance.hintView;
    }

    /**
     * Returns the recent list's adapter, the one shown on page 4.
     */
    static SectionedAdapter getAdapter(ShareTabsFragment instance) {
        return instance.recentController;
    }

    static void setSecondaryHintView(ShareTabsFragment instance, View secondaryHintView) {
        instance.secondaryHintView = secondaryHintView;
    }

    static void setHintView(ShareTabsFragment instance, View hintView) {
        instance.hintView = hintView;
    }

    static SavedState getSavedState() {
        return savedState;
    }

    /**
     * Sets showuptempotab, which getInitialTab reads from the args to force tab 0 whatever
     * SavedState holds.
     */
    public static ShareTabsFragment newInstance(int requestCode) {
        Bundle args = new Bundle();
        args.putBoolean("showuptempotab", true);
        args.putInt("requestCode", requestCode);
        return new ShareTabsFragment(args);
    }

    @Override
    public void onSelected(Bundle itemArgs, LabelText... selectedSongs) {
        // Stores the nested screen's args so it is reopened on the next view creation; every
        // caller in this class passes null, which clears any pending item.
        if (savedState != null) {
            savedState.setItemState(itemArgs);
        }

        // Only a target implementing AttachmentListener receives the songs; with any other target,
        // or none, they are dropped.
        Controller callback = this.getTargetController();
        if (callback instanceof AttachmentListener) {
            ((AttachmentListener) callback).addAttachments(this.requestCode, selectedSongs);
        }

        // Pops even when nothing was delivered, so every selection path closes the picker.
        this.getRouter().popController(this);
    }

    public static void setSavedState(Bundle savedState) {
        ShareTabsFragment.savedState = new SavedState(savedState);
    }

    public static void writeSavedState(Bundle outState) {
        outState.putInt("tab", SavedState.getTab(savedState));
        outState.putBundle("scroll", SavedState.getScrollState(savedState));
        outState.putBundle("item", SavedState.getItemState(savedState));
    }

    private void setupToolbar(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        // Both items show their titles (Search, Browse files) as their words, not icons.
        MenuItem searchItem = menu.add(0, R.id.menu_search, 0, R.string.search);
        // 10 is SHOW_AS_ACTION_ALWAYS combined with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW, so the
        // item stays on the bar and expands into the SearchView.
        searchItem.setShowAsAction(10);
        SearchView searchView = new SearchView(toolbar.getContext());
        searchItem.setActionView(searchView);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing resets the query to null.
                ShareTabsFragment.getSearchText(ShareTabsFragment.this).setValue(null);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change is published at once; submit adds nothing because the LiveData
                // already holds the text.
                ShareTabsFragment.getSearchText(ShareTabsFragment.this).setValue(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        MenuItem pickItem = menu.add(0, R.id.menu_pick, 0, R.string.browse_files);
        // 2 is SHOW_AS_ACTION_ALWAYS.
        pickItem.setShowAsAction(2);
        // Only menu_pick is handled here; the search item works through its action view.
        toolbar.setOnMenuItemClickListener((MenuItem item) -> ShareTabsFragment.this.onToolbarItemClick(item));
    }

    private SelectionSectionAdapter createPresenter(
            SongListAdapter adapter) {
        // Called only from onContextAvailable; requireNonNull throws if no activity is attached.
        AppCompatActivity activity = (AppCompatActivity) Objects.requireNonNull(this.getActivity());
        // Confirming a multi-selection sends the selected entries to submitItems.
        SelectionSectionAdapter.SelectionListener selectionCallback = (list) -> {
            ShareTabsFragment.this.submitItems(list);
        };
        // Every row is selectable.
        SelectionModeController.SelectionFilter filter = row -> true;
        SelectionSectionAdapter presenter = new SelectionSectionAdapter(adapter, activity, this, R.drawable.ic_select_check, R.string.add_selected, selectionCallback, filter);
        // Registered so page changes can clear its selection.
        this.activePresenters.add(presenter);
        return presenter;
    }

    private void shareUri(Uri uri, String type) {
        // Sends the URI as EXTRA_STREAM with the given MIME type through a system chooser; no
        // result comes back to this controller.
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType(type);
        this.startActivity(Intent.createChooser(shareIntent, this.getActivity().getString(R.string.share_with)));
    }

    private int getInitialTab(Bundle savedInstanceState) {
        // Example: SavedState with tab 3 gives 3, no SavedState gives 1, and args from newInstance
        // give 0 in both cases.
        int tabIndex = savedState != null ? savedState.getTabIndex() : 1;
        if (savedInstanceState != null && savedInstanceState.getBoolean("showuptempotab", false)) {
            tabIndex = 0;
        }

        return tabIndex;
    }

    private boolean onToolbarItemClick(MenuItem item) {
        boolean doHandle = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_pick) {
            doHandle = true;
            // Opens the system picker for openable audio documents and allows several to be picked
            // at once.
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("audio/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            try {
                // 92 is the request code that onActivityResult checks for.
                this.startActivityForResult(pick, 92);
            } catch (ActivityNotFoundException ignored) {
                // No picker is available on this device.
            }
        }

        // Returning false leaves every other item unhandled.
        return doHandle;
    }

    private void submitItems(List items) {
        // Each selected entry is cast to ThemedItemAdapter.ItemKey, and its item field is passed
        // on as one LabelText.
        LabelText[] keys = (LabelText[]) ListMapper.map(items, item -> ((ThemedItemAdapter.ItemKey) item).item).toArray(new LabelText[0]);
        this.onSelected(null, keys);
    }

    /**
     * Row taps on the dated, saved and track lists return that single row as the result.
     */
    private void onFileSelected(View view, SongRepository.SongItemWithDate file) {
        this.onSelected(null, file);
    }

    /**
     * Called from the saved list's view holder callback; shares the row's text, parsed as a URI,
     * with its MIME type instead of selecting it.
     */
    private void onUriSelected(SongRepository.SongRow song) {
        this.shareUri(Uri.parse(song.text), song.mimeType);
    }

    private void onSelectionChanged(View view, SongRepository.SongRow song) {
        this.onSelected(null, song);
    }

    private void onActionSelected(View view, SongRepository.TrackRow item) {
        this.onSelected(null, item);
    }

    /**
     * Artist and album rows open a nested chooser instead of returning at once.
     */
    private void onOpenSelected(View view, SongRepository.ArtistRow item) {
        this.openFragment(SongChooserController.newForArtist(item));
    }

    private void onAttachSelected(View view, SongRepository.AlbumRow item) {
        this.openFragment(SongChooserController.newForAlbum(item));
    }

    private void openFragment(SongChooserController newFragment) {
        // Makes this controller the nested chooser's target, so the chooser can reach it through
        // getTargetController.
        newFragment.setTargetController(this);
        this.getRouter().pushController(RouterTransaction.with(newFragment));
    }

    private void onNavigateUp(View view) {
        this.getRouter().popController(this);
    }

    private void onShareClicked(View v) {
        // Asks for storage access with request code 4; the answer comes back through
        // onRequestPermissionsResult.
        DeviceCapabilities.requestStoragePermission(this::requestPermissions, 4);
    }

    private void openSavedItem() {
        // consumeItemState clears the stored args, so a saved nested screen is reopened only once;
        // the caller has already checked savedState for null.
        Bundle bundle = savedState.consumeItemState();
        if (bundle != null) {
            this.openFragment(new SongChooserController(bundle));
        }

    }

    protected void onPermissionResult(boolean allowed) {
        // Subscribes each of the five lists to its query again, with this controller as the
        // lifecycle owner.
        this.viewModels.sortedSongs(this.searchText).observe(this, this.imagesPresenter::setItems);
        this.viewModels.sortedArtists(this.searchText).observe(this, this.documentsPresenter::setItems);
        this.viewModels.sortedAlbums(this.searchText).observe(this, this.audioPresenter::setItems);
        this.viewModels.searchSongs(this.searchText).observe(this, this.filesPresenter::setItems);
        this.viewModels.searchAlbums(this.searchText).observe(this, this.recentPresenter::setItems);
        Context context = getApplicationContext();
        Objects.requireNonNull(context);
        // With storage access the share button is hidden.
        boolean hasAccess = DeviceCapabilities.hasStorageAccess(context);
        if (this.shareButton != null) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.shareButton.setVisibility(hasAccess ? 8 : 0);
        }

        // The hint is hidden once the permission is held and shown otherwise.
        boolean showHint = PermissionHelper.hasPermission(context);
        if (this.hintView != null) {
            this.hintView.setVisibility(showHint ? 8 : 0);
        }

        // The settings hint is shown only when the permission is permanently denied.
        boolean showSecondaryHint = PermissionHelper.isPermanentlyDenied(context);
        if (this.secondaryHintView != null) {
            this.secondaryHintView.setVisibility(showSecondaryHint ? 0 : 8);
        }

    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        // Builds the adapters once per instance; a later context attach keeps the existing
        // adapters and their observers.
        if (this.imagesController == null) {
            this.viewModels = new SongRepository(context);
            // Page 4 list: rows from searchAlbums with dates, and a tap returns that row.
            this.recentPresenter = new SongListAdapter(new DatedSongViewHolder.DatedSongViewHolderFactory(context, 1), (item1, song) -> {
                this.onFileSelected(item1, (SongRepository.SongItemWithDate) song);
            });
            this.recentController = (new SectionedAdapter()).addSection(this.createPresenter(this.recentPresenter));
            this.viewModels.searchAlbums(this.searchText).observe(this, this.recentPresenter::setItems);
            // Page 0 list: rows from searchSongs, with a share callback and an empty-state text.
            this.filesPresenter = new SongListAdapter(new SongViewHolder.SongViewHolderFactory(context, 2, (song) -> {
                this.onUriSelected(song);
            }), (item1, song) -> {
                this.onSelectionChanged(item1, (SongRepository.SongRow) song);
            }, context.getString(R.string.no_saved_songs));
            this.filesController = (new SectionedAdapter()).addSection(this.createPresenter(this.filesPresenter));
            this.viewModels.searchSongs(this.searchText).observe(this, this.filesPresenter::setItems);
            // Page 1 list: rows from sortedSongs.
            this.imagesPresenter = new SongListAdapter(new TrackViewHolder.TrackViewHolderFactory(context, 3, true), (item1, song) -> {
                this.onActionSelected(item1, (SongRepository.TrackRow) song);
            });
            this.imagesController = (new SectionedAdapter()).addSection(this.createPresenter(this.imagesPresenter));
            this.viewModels.sortedSongs(this.searchText).observe(this, this.imagesPresenter::setItems);
            // The artist and album lists skip createPresenter, so they have no multi-selection and
            // are not cleared on page change.
            this.documentsPresenter = new SongListAdapter(new ArtistViewHolder.ArtistItemDelegate(4), (item1, song) -> {
                this.onOpenSelected(item1, (SongRepository.ArtistRow) song);
            });
            this.documentsController = (new SectionedAdapter()).addSection(this.documentsPresenter);
            this.viewModels.sortedArtists(this.searchText).observe(this, this.documentsPresenter::setItems);
            this.audioPresenter = new SongListAdapter(new AlbumViewHolder.AlbumItemDelegate(5), (item1, song) -> {
                this.onAttachSelected(item1, (SongRepository.AlbumRow) song);
            });
            this.audioController = (new SectionedAdapter()).addSection(this.audioPresenter);
            this.viewModels.sortedAlbums(this.searchText).observe(this, this.audioPresenter::setItems);
        }

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.share_tabs, container, false);
        this.tabPager = (ViewPager) root.findViewById(R.id.view_pager);
        Context context = this.tabPager.getContext();
        // Array order fixes the tab indices: 0 saved, 1 tracks, 2 artists, 3 albums as a grid, 4
        // the inline page; onPageSelected and getInitialTab rely on them.
        final SongPagerAdapter.PageContent[] pages = new SongPagerAdapter.PageContent[]{SongPagerAdapter.createListPage(R.id.page_saved, this.filesController, container, context.getString(R.string.tab_saved)), SongPagerAdapter.createListPage(R.id.page_tracks, this.imagesController, container, context.getString(R.string.tab_songs)), SongPagerAdapter.createListPage(R.id.page_artists, this.documentsController, container, context.getString(R.string.tab_artists)), SongPagerAdapter.createGridPage(R.id.page_albums, this.audioController, container, context.getString(R.string.tab_albums)), new SongPagerAdapter.PageContent() {
            private RecyclerView recyclerView;

            @Override
            public CharSequence getTitle() {
                return context.getString(R.string.tab_videos);
            }

            @Override
            public View getView() {
                // Each call inflates a fresh page and rebinds the hint fields to its views.
                View pageView = LayoutInflater.from(context).inflate(R.layout.page_recent, container, false);
                this.recyclerView = (RecyclerView) pageView.findViewById(R.id.page_recent_list);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
                // PREVENT_WHEN_EMPTY holds back the list's saved scroll position until the adapter
                // has items.
                ShareTabsFragment.getAdapter(ShareTabsFragment.this).setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
                this.recyclerView.setAdapter(ShareTabsFragment.getAdapter(ShareTabsFragment.this));
                ShareTabsFragment.setHintView(ShareTabsFragment.this, pageView.findViewById(R.id.storage_hint));
                ShareTabsFragment.getHintView(ShareTabsFragment.this).setOnClickListener((View v) -> {
                    this.onShareHintClicked(v);
                });
                // Visibility comes from the permission state at build time; onPermissionResult
                // updates it later.
                ShareTabsFragment.getHintView(ShareTabsFragment.this).setVisibility(PermissionHelper.hasPermission(context) ? 8 : 0);
                ShareTabsFragment.setSecondaryHintView(ShareTabsFragment.this, pageView.findViewById(R.id.storage_hint_settings));
                ShareTabsFragment.getSecondaryHintView(ShareTabsFragment.this).setOnClickListener((View v) -> {
                    this.onSecondaryHintClicked(v);
                });
                ShareTabsFragment.getSecondaryHintView(ShareTabsFragment.this).setVisibility(PermissionHelper.isPermanentlyDenied(context) ? 0 : 8);
                return pageView;
            }

            @Override
            public RecyclerView getRecyclerView() {
                return this.recyclerView;
            }

            private void onShareHintClicked(View v) {
                // Both hints start the same permission request.
                PermissionHelper.requestPermission(ShareTabsFragment.this);
            }

            private void onSecondaryHintClicked(View v) {
                PermissionHelper.requestPermission(ShareTabsFragment.this);
            }
        }};
        this.tabAdapter = new SongPagerAdapter(pages);
        this.tabPager.setAdapter(this.tabAdapter);
        // The tab is set before the listener is added, so the initial selection does not run
        // onPageSelected.
        this.tabPager.setCurrentItem(this.getInitialTab(this.getArgs()));
        this.tabPager.addOnPageChangeListener(this.pageChangeListener);
        this.shareButton = root.findViewById(R.id.share_button);
        this.shareButton.setOnClickListener((View v) -> {
            this.onShareClicked(v);
        });
        // Shown only without storage access.
        this.shareButton.setVisibility(DeviceCapabilities.hasStorageAccess(context) ? 8 : 0);
        ((TabLayout) root.findViewById(R.id.tabs)).setupWithViewPager(this.tabPager);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            this.onNavigateUp(view);
        });
        toolbar.setTitle(R.string.choose_songs_title);
        this.setupToolbar(toolbar);
        // On the first creation, restore the saved scroll state and reopen the saved item.
        if (!this.initialized) {
            // Posting runs openSavedItem after onCreateView returns, so the nested controller is
            // not pushed during view creation.
            if (savedState != null) {
                Bundle scrollBundle = savedState.getScrollBundle();
                // Skipped when a view state is passed, since onRestoreViewState restores the pager
                // then.
                if (savedInstanceState == null && scrollBundle != null) {
                    this.tabAdapter.restoreState(scrollBundle);
                }

                (new Handler()).post(() -> {
                    this.openSavedItem();
                });
            }
            this.initialized = true;
        }

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // handleResult returns null for results it does not handle; only true or false refresh the
        // lists and hints.
        Boolean allowed = PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
        if (allowed != null) {
            this.onPermissionResult(allowed);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance skips the static restore in onCreateView.
        this.initialized = true;
        // Restores the query saved by onSaveInstanceState, null if none was saved.
        this.searchText.setValue(savedInstanceState.getString("searchText", null));
    }

    @Override
    protected void onDestroy() {
        if (savedState != null && this.tabAdapter != null) {
            // Copies the pager scroll state into the static SavedState so the next instance can
            // restore it.
            savedState.restoreAdapter(this.tabAdapter);
        }

        super.onDestroy();
    }

    @Override
    protected void onRestoreViewState(View view, Bundle savedInstanceState) {
        super.onRestoreViewState(view, savedInstanceState);
        // Pairs with onSaveViewState below.
        this.tabAdapter.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // Detaches from this view's pager; the next onCreateView adds the listener to the new
        // pager.
        this.tabPager.removeOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchText", (String) this.searchText.getValue());
    }

    @Override
    protected void onSaveViewState(View view, Bundle outState) {
        super.onSaveViewState(view, outState);
        this.tabAdapter.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 92 matches the picker request and -1 is Activity.RESULT_OK; a cancelled or empty result
        // is ignored.
        if (requestCode == 92 && resultCode == -1 && data != null) {
            ClipData clipData = data.getClipData();
            // Several picks arrive as ClipData, a single pick through getData.
            if (clipData != null) {
                List<Uri> uris = new ArrayList(clipData.getItemCount());

                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    uris.add(uri);
                }

                this.handleUris(data, uris.toArray(new Uri[0]));
            } else {
                // getData can be null; handleUris skips null entries.
                this.handleUris(data, data.getData());
            }
        }
    }

    private void handleUris(Intent data, Uri... uris) {
        List<LabelText> keys = new ArrayList(uris.length);

        for (Uri uri : uris) {
            if (uri != null) {
                // Each URI is first mapped by MediaStoreHelper, and the string form of the result
                // becomes the LabelText.
                Uri uri2 = MediaStoreHelper.resolveToMediaUri(this.getApplicationContext(), uri);
                keys.add(LabelText.ofText(uri2.toString()));
                // Keep read access to the picked document when the grant is persistable.
                if (!MediaStoreHelper.isLocalUri(uri2) && (data.getFlags() & 64) != 0) {
                    try {
                        // 64 is FLAG_GRANT_PERSISTABLE_URI_PERMISSION and 1 is
                        // FLAG_GRANT_READ_URI_PERMISSION; a refusal is ignored, so the pick is
                        // still returned.
                        this.getApplicationContext().getContentResolver().takePersistableUriPermission(uri2, 1);
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }

        // Runs even when no URI was kept, which sends an empty array and still closes the picker.
        this.onSelected(null, keys.toArray(new LabelText[0]));
    }

    /**
     * Implemented by the target controller to receive the chosen songs with the original request
     * code.
     */
    public interface AttachmentListener {
        void addAttachments(int requestCode, LabelText... songs);
    }

    /**
     * Holds the tab index (default 1), the pager scroll bundle and the pending nested-screen args,
     * read from the keys tab, scroll and item that writeSavedState writes.
     */
    static class SavedState {
        private Bundle scrollState;
        private Bundle itemState;
        private int tab = 1;

        SavedState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                this.tab = savedInstanceState.getInt("tab", 1);
                this.scrollState = savedInstanceState.getBundle("scroll");
                this.itemState = savedInstanceState.getBundle("item");
            }

        }

        static int getTab(SavedState instance) {
            return instance.tab;
        }

        static Bundle getItemState(SavedState instance) {
            return instance.itemState;
        }

        static Bundle getScrollState(SavedState instance) {
            return instance.scrollState;
        }

        /**
         * Returns the pending args and clears them, so a second call gives null.
         */
        public Bundle consumeItemState() {
            Bundle bundle = this.itemState;
            this.itemState = null;
            return bundle;
        }

        public int getTabIndex() {
            return this.tab;
        }

        public Bundle getScrollBundle() {
            return this.scrollState;
        }

        /**
         * Saves the adapter's current state into a new bundle that replaces the old scroll state.
         */
        public void restoreAdapter(SongPagerAdapter adapter) {
            this.scrollState = new Bundle();
            adapter.saveState(this.scrollState);
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public void setItemState(Bundle itemState) {
            this.itemState = itemState;
        }
    }
}
