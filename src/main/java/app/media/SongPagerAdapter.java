/*
 * Feeds a fixed array of pages to a ViewPager, each page being one RecyclerView created once and
 * kept for the adapter's life. createGridPage and createListPage wrap an adapter in a grid or
 * linear layout. instantiateItem and destroyItem just attach and detach those same views.
 * saveState and restoreState keep each page's view hierarchy state in a bundle under "rv" plus the
 * page index.
 */
package app.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

class SongPagerAdapter extends PagerAdapter {
    /**
     * One page: the view to attach, its tab title, and the RecyclerView whose state is saved.
     */
    interface PageContent {
        View getView();
        CharSequence getTitle();
        RecyclerView getRecyclerView();
    }

    private final PageContent[] pages;

    SongPagerAdapter(PageContent... pages) {
        this.pages = pages;
    }

    /**
     * The span count comes from the track_list_span_count integer resource, so it can vary by
     * configuration.
     */
    public static SongPagerAdapter.PageContent createGridPage(
            int pageId, RecyclerView.Adapter adapter, ViewGroup parent, String title) {
        final RecyclerView recyclerView = new RecyclerView(parent.getContext());
        // A view id is required for saveHierarchyState and restoreHierarchyState to record this
        // view, so each page needs a distinct id.
        recyclerView.setId(pageId);
        GridLayoutManager layout = new GridLayoutManager(recyclerView.getContext(),
                parent.getContext().getResources().getInteger(R.integer.track_list_span_count));
        recyclerView.setLayoutManager(layout);
        // Holds restored scroll state until the adapter has items, so a position restored while
        // data is still loading is not lost.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        recyclerView.setAdapter(adapter);

        return new SongPagerAdapter.PageContent() {
            @Override
            public View getView() {
                return recyclerView;
            }

            @Override
            public CharSequence getTitle() {
                return title;
            }

            @Override
            public RecyclerView getRecyclerView() {
                return recyclerView;
            }
        };
    }

    public static SongPagerAdapter.PageContent createListPage(
            int resourceId,
            RecyclerView.Adapter adapter,
            ViewGroup parent,
            String title) {
        final RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setId(resourceId);
        LinearLayoutManager layout = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layout);
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        recyclerView.setAdapter(adapter);

        return new SongPagerAdapter.PageContent() {
            @Override
            public View getView() {
                return recyclerView;
            }

            @Override
            public CharSequence getTitle() {
                return title;
            }

            @Override
            public RecyclerView getRecyclerView() {
                return recyclerView;
            }
        };
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages[position].getView();
        // The same view instance is attached each time; destroyItem removes it so it has no parent
        // when added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].getTitle();
    }

    /**
     * Keys are positional ("rv0", "rv1", ...), so pages must be in the same order at save and
     * restore. Pages without a saved key are skipped.
     */
    void restoreState(Bundle state) {
        for (int i=0; i<pages.length; i++) {
            String key = "rv"+i;
            if (state.containsKey(key)) {
                RecyclerView view = pages[i].getRecyclerView();
                if (view != null) {
                    SparseArray<Parcelable> restored = state.getSparseParcelableArray(key);
                    view.restoreHierarchyState(restored);
                }
            }
        }
    }

    void saveState(Bundle state) {
        for (int i=0; i<pages.length; i++) {
            RecyclerView view = pages[i].getRecyclerView();
            if (view != null) {
                SparseArray<Parcelable> storage = new SparseArray<>();
                view.saveHierarchyState(storage);
                state.putSparseParcelableArray("rv"+i, storage);
            }
        }
    }
}
