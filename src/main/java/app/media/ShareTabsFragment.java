package app.media;

import app.list.CompositeAdapter;
import app.list.SelectableListAdapter;
import app.list.SelectionModeController;
import app.media.ItemKey;
import permission.DeviceCapabilities;
import app.permissions.PermissionHelper;
import util.BundleBuilder;
import util.ListMapper;

import Y0.l_2;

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

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class ShareTabsFragment extends BaseController implements SongsSelectionListener {
    /**
     * Static, so the tab, scroll and item state outlive this fragment instance and are shared by
     * every instance.
     */
    private static SavedState savedState;
    private final int requestCode;
    private final MutableLiveData searchText = new MutableLiveData();
    /**
     * Filled by createPresenter; every entry has its selection cleared on a page change.
     */
    private final List activePresenters = new ArrayList();
    private SongRepository viewModels;
    private SongListAdapter audioPresenter;
    private CompositeAdapter audioController;
    private SongListAdapter imagesPresenter;
    private CompositeAdapter imagesController;
    private SongListAdapter recentPresenter;
    private CompositeAdapter recentController;
    private SongListAdapter filesPresenter;
    private CompositeAdapter filesController;
    private SongListAdapter documentsPresenter;
    private CompositeAdapter documentsController;
    private SongPagerAdapter tabAdapter;
    private View hintView;
    private View secondaryHintView;
    private ViewPager tabPager;
    private View shareButton;
    private boolean initialized = false;
    private final ViewPager.j_2 pageChangeListener = new ViewPager.j_2() {
        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void b(int position) {
        }

        @Override
        public void c(int position) {
            // Clears selection on every tab, not just the one left, so no selection survives a
            // page switch.
            for (SelectableListAdapter listAdapter : (List<SelectableListAdapter>) ShareTabsFragment.this.activePresenters) {
                listAdapter.clearSelection();
            }

            // getSavedState() may be null if setSavedState was never called; this call assumes it
            // was.
            ShareTabsFragment.getSavedState().setTab(position);
            // The last tab needs a permission; ask for it when that tab is shown.
            if (position == 4) {
                Context context = ShareTabsFragment.this.E();
                Objects.requireNonNull(context);
                if (!PermissionHelper.hasPermission(context)) {
                    PermissionHelper.requestPermission(ShareTabsFragment.this);
                }
            }

        }
    };

    public ShareTabsFragment(int requestCode) {
        // Builds no "showuptempotab" flag, so getInitialTab falls back to the saved or default
        // tab.
        this(new BundleBuilder(new Bundle()).putInt("requestCode", requestCode).build());
    }

    public ShareTabsFragment(Bundle args) {
        super(args);
        // -1 when the argument is absent; passed unchanged to AttachmentListener.
        this.requestCode = args.getInt("requestCode", -1);
        // Starts with no filter; r0 may later replace it with the saved query.
        this.searchText.setValue(null);
    }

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

    static CompositeAdapter getAdapter(ShareTabsFragment instance) {
        // This is the controller shown on the fifth page.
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

    public static ShareTabsFragment newInstance(int requestCode) {
        Bundle args = new Bundle();
        // Makes getInitialTab open tab 0 when this flag is in the bundle it is given.
        args.putBoolean("showuptempotab", true);
        args.putInt("requestCode", requestCode);
        return new ShareTabsFragment(args);
    }

    @Override
    public void onSelected(Bundle itemArgs, ItemKey... selectedSongs) {
        // Remembers the item arguments so openSavedItem can reopen them after recreation; null
        // clears them.
        if (savedState != null) {
            savedState.setItemState(itemArgs);
        }

        Y0.e_2 callback = this.P();
        if (callback instanceof AttachmentListener) {
            ((AttachmentListener) callback).addAttachments(this.requestCode, selectedSongs);
        }

        // Closes this screen after handing the selection to the parent.
        this.O().F(this);
    }

    public static void setSavedState(Bundle savedState) {
        ShareTabsFragment.savedState = new SavedState(savedState);
    }

    public static void writeSavedState(Bundle outState) {
        // Assumes setSavedState ran earlier; with a null savedState these accessors throw
        // NullPointerException.
        outState.putInt("tab", SavedState.getTab(savedState));
        outState.putBundle("scroll", SavedState.getScrollState(savedState));
        outState.putBundle("item", SavedState.getItemState(savedState));
    }

    private void setupToolbar(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        MenuItem searchItem = menu.add(0, 2131362311, 0, 2131952005);
        searchItem.setShowAsAction(10);
        searchItem.setIcon(2131231066);
        SearchView searchView = new SearchView(toolbar.getContext());
        searchItem.setActionView(searchView);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                ShareTabsFragment.getSearchText(ShareTabsFragment.this).setValue(null);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.m_2() {
            @Override
            public boolean a(String newText) {
                ShareTabsFragment.getSearchText(ShareTabsFragment.this).setValue(newText);
                return true;
            }

            @Override
            public boolean b(String query) {
                return true;
            }
        });
        MenuItem pickItem = menu.add(0, 2131362304, 0, 2131952002);
        pickItem.setShowAsAction(2);
        pickItem.setIcon(2131231064);
        toolbar.setOnMenuItemClickListener((MenuItem item) -> ShareTabsFragment.this.onToolbarItemClick(item));
    }

    private SelectableListAdapter createPresenter(
            SongListAdapter adapter) {
        AppCompatActivity activity = (AppCompatActivity) Objects.requireNonNull(this.D());
        // Multi-select results are converted to keys and sent through onSelected in one call.
        SelectableListAdapter.SelectionCallback selectionCallback = (list) -> {
            ShareTabsFragment.this.submitItems(list);
        };
        SelectionModeController.SelectionFilter filter = row -> true;
        SelectableListAdapter presenter = new SelectableListAdapter(adapter, activity, this, 2131231058, 2131952124, selectionCallback, filter);
        this.activePresenters.add(presenter);
        return presenter;
    }

    private void shareUri(Uri uri, String type) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType(type);
        this.O0(Intent.createChooser(shareIntent, ((ShareTabsFragment) this).D().getString(2131952213)));
    }

    private int getInitialTab(Bundle savedInstanceState) {
        // Defaults to tab 1 when no state was ever set.
        int tabIndex = savedState != null ? savedState.getTabIndex() : 1;
        // The flag overrides any remembered tab and forces tab 0.
        if (savedInstanceState != null && savedInstanceState.getBoolean("showuptempotab", false)) {
            tabIndex = 0;
        }

        return tabIndex;
    }

    private boolean onToolbarItemClick(MenuItem item) {
        boolean doHandle = false;
        int itemId = item.getItemId();
        if (itemId == 2131362304) {
            doHandle = true;
            // 92 is the request code that Y checks for the picker result.
            this.Q0().s(92);
        }

        return doHandle;
    }

    private void submitItems(List items) {
        // Every selected row must be an ItemModel.ModelRow or the cast throws.
        ItemKey[] keys = (ItemKey[]) ListMapper.map(items, item -> ((ItemModel.ModelRow) item).key).toArray(new ItemKey[0]);
        this.onSelected(null, keys);
    }

    private void onFileSelected(View view, SongRepository.SongItemWithDate file) {
        this.onSelected(null, file);
    }

    private void onUriSelected(SongRepository.SongRow song) {
        this.shareUri(Uri.parse(song.uri), song.mimeType);
    }

    private void onSelectionChanged(View view, SongRepository.SongRow song) {
        this.onSelected(null, song);
    }

    private void onActionSelected(View view, SongRepository.TrackRow item) {
        this.onSelected(null, item);
    }

    private void onOpenSelected(View view, SongRepository.ArtistRow item) {
        this.openFragment(SongChooserController.newForArtist(item));
    }

    private void onAttachSelected(View view, SongRepository.AlbumRow item) {
        this.openFragment(SongChooserController.newForAlbum(item));
    }

    private void openFragment(SongChooserController newFragment) {
        newFragment.M0(this);
        this.O().J(l_2.j(newFragment));
    }

    private void onNavigateUp(View view) {
        this.O().F(this);
    }

    private void onShareClicked(View v) {
        DeviceCapabilities.requestAccess(this::B0, 4);
    }

    private void openSavedItem() {
        // Consumed so the saved item opens once, not on every view recreation.
        Bundle bundle = savedState.consumeItemState();
        if (bundle != null) {
            this.openFragment(new SongChooserController(bundle));
        }

    }

    @Override
    protected void R0(boolean allowed) {
        // Re-subscribes all five lists with the same search text once a permission result arrives.
        this.viewModels.sortedArtists(this.searchText).i(this, this.imagesPresenter::setItems);
        this.viewModels.sortedSongs(this.searchText).i(this, this.documentsPresenter::setItems);
        this.viewModels.sortedAlbums(this.searchText).i(this, this.audioPresenter::setItems);
        this.viewModels.searchSongs(this.searchText).i(this, this.filesPresenter::setItems);
        this.viewModels.searchAlbums(this.searchText).i(this, this.recentPresenter::setItems);
        Context context = E();
        Objects.requireNonNull(context);
        // Despite the name, true means access exists, so the share button is hidden.
        boolean no_share = DeviceCapabilities.hasAccess(context);
        if (this.shareButton != null) {
            this.shareButton.setVisibility(no_share ? 8 : 0);
        }

        // Hint is hidden (8) once the permission is held, shown (0) otherwise.
        boolean showHint = PermissionHelper.hasPermission(context);
        if (this.hintView != null) {
            this.hintView.setVisibility(showHint ? 8 : 0);
        }

        // The secondary hint is shown only when the permission is permanently denied.
        boolean showSecondaryHint = PermissionHelper.isPermanentlyDenied(context);
        if (this.secondaryHintView != null) {
            this.secondaryHintView.setVisibility(showSecondaryHint ? 0 : 8);
        }

    }

    @Override
    protected void g0(Context context) {
        super.g0(context);
        // The adapters are built once; a later attach reuses them.
        if (this.imagesController == null) {
            this.viewModels = new SongRepository(context);
            this.recentPresenter = new SongListAdapter(new DatedSongViewHolder.DatedSongViewHolderFactory(context, 1), (item1, song) -> {
                this.onFileSelected(item1, (SongRepository.SongItemWithDate) song);
            });
            this.recentController = (new CompositeAdapter()).addAdapter(this.createPresenter(this.recentPresenter));
            this.viewModels.searchAlbums(this.searchText).i(this, this.recentPresenter::setItems);
            this.filesPresenter = new SongListAdapter(new SongViewHolder.SongViewHolderFactory(context, 2, (song) -> {
                this.onUriSelected(song);
            }), (item1, song) -> {
                this.onSelectionChanged(item1, (SongRepository.SongRow) song);
            }, context.getString(2131952296));
            this.filesController = (new CompositeAdapter()).addAdapter(this.createPresenter(this.filesPresenter));
            this.viewModels.searchSongs(this.searchText).i(this, this.filesPresenter::setItems);
            this.imagesPresenter = new SongListAdapter(new TrackViewHolder.TrackViewHolderFactory(context, 3, true), (item1, song) -> {
                this.onActionSelected(item1, (SongRepository.TrackRow) song);
            });
            this.imagesController = (new CompositeAdapter()).addAdapter(this.createPresenter(this.imagesPresenter));
            this.viewModels.sortedArtists(this.searchText).i(this, this.imagesPresenter::setItems);
            this.documentsPresenter = new SongListAdapter(new ArtistViewHolder.ArtistItemDelegate(4), (item1, song) -> {
                this.onOpenSelected(item1, (SongRepository.ArtistRow) song);
            });
            // The artist and album lists are not wrapped by createPresenter, so they have no
            // selection mode and are never cleared on page change.
            this.documentsController = (new CompositeAdapter()).addAdapter(this.documentsPresenter);
            this.viewModels.sortedSongs(this.searchText).i(this, this.documentsPresenter::setItems);
            this.audioPresenter = new SongListAdapter(new AlbumViewHolder.AlbumItemDelegate(5), (item1, song) -> {
                this.onAttachSelected(item1, (SongRepository.AlbumRow) song);
            });
            this.audioController = (new CompositeAdapter()).addAdapter(this.audioPresenter);
            this.viewModels.sortedAlbums(this.searchText).i(this, this.audioPresenter::setItems);
        }

    }

    @Override
    protected View k0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558534, container, false);
        this.tabPager = (ViewPager) root.findViewById(2131362716);
        Context context = this.tabPager.getContext();
        // The fifth page must stay last: the page listener asks for the permission at position 4.
        final SongPagerAdapter.PageContent[] pages = new SongPagerAdapter.PageContent[]{SongPagerAdapter.createListPage(2131362499, this.filesController, container, context.getString(2131952259)), SongPagerAdapter.createListPage(2131362500, this.imagesController, container, context.getString(2131952258)), SongPagerAdapter.createListPage(2131362498, this.documentsController, container, context.getString(2131952257)), SongPagerAdapter.createGridPage(2131362497, this.audioController, container, context.getString(2131952256)), new SongPagerAdapter.PageContent() {
            private RecyclerView recyclerView;

            @Override
            public CharSequence getTitle() {
                return context.getString(2131952260);
            }

            @Override
            public View createView() {
                View pageView = LayoutInflater.from(context).inflate(2131558632, container, false);
                this.recyclerView = (RecyclerView) pageView.findViewById(2131362501);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
                // Keeps the saved scroll position until the list has items, so an empty first load
                // does not discard it.
                ShareTabsFragment.getAdapter(ShareTabsFragment.this).setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
                this.recyclerView.setAdapter(ShareTabsFragment.getAdapter(ShareTabsFragment.this));
                ShareTabsFragment.setHintView(ShareTabsFragment.this, pageView.findViewById(2131362705));
                ShareTabsFragment.getHintView(ShareTabsFragment.this).setOnClickListener((View v) -> {
                    this.onShareHintClicked(v);
                });
                ShareTabsFragment.getHintView(ShareTabsFragment.this).setVisibility(PermissionHelper.hasPermission(context) ? 8 : 0);
                ShareTabsFragment.setSecondaryHintView(ShareTabsFragment.this, pageView.findViewById(2131362704));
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
                PermissionHelper.requestPermission(ShareTabsFragment.this);
            }

            private void onSecondaryHintClicked(View v) {
                PermissionHelper.requestPermission(ShareTabsFragment.this);
            }
        }};
        this.tabAdapter = new SongPagerAdapter(pages);
        this.tabPager.setAdapter(this.tabAdapter);
        // Set before the listener is added, so this first selection does not trigger the page
        // callback.
        this.tabPager.setCurrentItem(this.getInitialTab(this.F()));
        this.tabPager.c(this.pageChangeListener);
        this.shareButton = root.findViewById(2131362595);
        this.shareButton.setOnClickListener((View v) -> {
            this.onShareClicked(v);
        });
        this.shareButton.setVisibility(DeviceCapabilities.hasAccess(context) ? 8 : 0);
        ((TabLayout) root.findViewById(2131362604)).setupWithViewPager(this.tabPager);
        Toolbar toolbar = (Toolbar) root.findViewById(2131362666);
        toolbar.setNavigationOnClickListener((view) -> {
            this.onNavigateUp(view);
        });
        toolbar.setTitle(2131951950);
        this.setupToolbar(toolbar);
        // On the first creation, restore the saved scroll state and reopen the saved item.
        if (!this.initialized) {
            if (savedState != null) {
                Bundle scrollBundle = savedState.getScrollBundle();
                // A saved instance state takes precedence; s0 restores the pager from it instead.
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
    public void q0(int requestCode, String[] permissions, int[] grantResults) {
        super.q0(requestCode, permissions, grantResults);
        Boolean allowed = PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
        // null means the result was not for this fragment's request.
        if (allowed != null) {
            this.R0(allowed);
        }

    }

    @Override
    protected void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);
        this.initialized = true;
        // Null when no query was saved, which clears the filter.
        this.searchText.setValue(savedInstanceState.getString("searchText", null));
    }

    @Override
    protected void l0() {
        // Snapshots the pager's scroll state into the shared state before the view goes away.
        if (savedState != null && this.tabAdapter != null) {
            savedState.restoreAdapter(this.tabAdapter);
        }

        super.l0();
    }

    @Override
    protected void s0(View view, Bundle savedInstanceState) {
        super.s0(view, savedInstanceState);
        this.tabAdapter.restoreState(savedInstanceState);
    }

    @Override
    protected void m0(View view) {
        super.m0(view);
        // Unregisters the listener added in k0 so a new view does not get a second copy.
        this.tabPager.I(this.pageChangeListener);
    }

    @Override
    protected void t0(Bundle outState) {
        super.t0(outState);
        outState.putString("searchText", (String) this.searchText.getValue());
    }

    @Override
    protected void u0(View view, Bundle outState) {
        super.u0(view, outState);
        this.tabAdapter.saveState(outState);
    }

    @Override
    public void Y(int requestCode, int resultCode, Intent data) {
        super.Y(requestCode, resultCode, data);
        // -1 is a successful result; a missing Intent carries no picks.
        if (requestCode == 92 && resultCode == -1 && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Multiple picks arrive as ClipData; a single pick may come only through getData.
                List<Uri> uris = new ArrayList(clipData.getItemCount());

                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    uris.add(uri);
                }

                this.handleUris(data, uris.toArray(new Uri[0]));
            } else {
                // getData may be null; handleUris skips null entries, and with no keys onSelected
                // still closes the screen.
                this.handleUris(data, data.getData());
            }
        }
    }

    private void handleUris(Intent data, Uri... uris) {
        List<ItemKey> keys = new ArrayList(uris.length);

        for (Uri uri : uris) {
            if (uri != null) {
                Uri uri2 = MediaStoreHelper.resolveUri(this.E(), uri);
                keys.add(ItemKey.ofText(uri2.toString()));
                // Keep read access to the picked document when the grant is persistable.
                if (!MediaStoreHelper.isLocalUri(uri2) && (data.getFlags() & 64) != 0) {
                    try {
                        // 1 requests read access; a SecurityException is ignored and the key is
                        // still added.
                        this.E().getContentResolver().takePersistableUriPermission(uri2, 1);
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }

        this.onSelected(null, keys.toArray(new ItemKey[0]));
    }

    public interface AttachmentListener {
        void addAttachments(int requestCode, ItemKey... songs);
    }

    static class SavedState {
        private Bundle scrollState;
        private Bundle itemState;
        /**
         * Tab 1 is the default when nothing was saved, matching getInitialTab.
         */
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

        public void restoreAdapter(SongPagerAdapter adapter) {
            // Replaces any earlier scroll snapshot with the adapter's current state.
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
