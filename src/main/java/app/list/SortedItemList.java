/*
 * Keeps a full item list and the filtered list that positions refer to, filtered through
 * android.widget.Filter. setItems marks the filter's snapshot stale and refilters with the current
 * text. Filtering runs on a worker thread, and its result is published on the UI thread, where it
 * replaces the visible list and notifies the listener. moveItem reorders the visible list in
 * place, only while no filter text is set.
 */
package app.list;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import util.ListMapper;

public class SortedItemList {
    public interface VisibleItemsListener {
        void onVisibleItemsChanged(List items);
    }

    /**
     * The full list last passed to setItems.
     */
    private List items;
    /**
     * Null until the first setItems. After that, it is either that list itself or the last filter
     * result.
     */
    private List visibleItems;
    private final ItemFilter filter;
    private final VisibleItemsListener listener;
    private String filterText;

    public interface FilterMatcher {
        boolean matches(Object item, String query);
    }

    public interface SnapshotListener {
        void onSnapshotTaken(List snapshot);
    }
    private class ItemFilter extends Filter {
        private final FilterMatcher matcher;
        private SnapshotListener snapshotListener;
        private List snapshot;
        /**
         * Starts stale so the first filtering run takes a snapshot.
         */
        private boolean snapshotStale = true;

        private ItemFilter(FilterMatcher itemMatcher) {
            this.matcher = itemMatcher;
            // A no-op default, so onSnapshotTaken can be called without a null check.
            this.snapshotListener = l -> { };
        }

        void invalidateSnapshot() {
            snapshotStale = true;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Read on the filter's worker thread; a null list is treated as empty.
            List items =
                    SortedItemList.getItems(SortedItemList.this);
            if (items == null) {
                items = new ArrayList();
            }

            // A copy is taken only after setItems marks the snapshot stale, so refiltering with
            // new text reuses it.
            if (snapshot == null || snapshotStale) {
                snapshotStale = false;
                snapshot = new ArrayList(items.size());
                snapshot.addAll(items);
                snapshotListener.onSnapshotTaken(snapshot);
            }

            List visibleItems;
            // Null or empty text shows every item, nulls included; with a query, null items are
            // always left out.
            if (constraint == null || constraint.length() == 0) {
                visibleItems = new ArrayList(snapshot);
            } else {
                String query = constraint.toString();
                visibleItems = new ArrayList(snapshot.size());
                for (Object item : snapshot) {
                    if (item != null && matcher.matches(item, query)) {
                        visibleItems.add(item);
                    }
                }
            }

            Filter.FilterResults results = new Filter.FilterResults();
            results.values = visibleItems;
            results.count = visibleItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            // Runs on the UI thread, so the visible list is swapped there.
            applyFilterResults(SortedItemList.this,(List)results.values);
        }
    }

    public SortedItemList(FilterMatcher itemMatcher, VisibleItemsListener listener) {
        this.filter = new ItemFilter(itemMatcher);
        this.listener = listener;
        this.items = new ArrayList();
    }

    /**
     * In ListSection the listener turns this into a whole-list change report.
     */
    private synchronized void updateVisibleItems(List items) {
        this.visibleItems = items;
        listener.onVisibleItemsChanged(items);
    }

    public Object getItem(int position) {
        // Before any list is set, every position yields null.
        return visibleItems != null ? visibleItems.get(position) : null;
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Moves are ignored while any filter text is set.
        if (filterText != null && !filterText.isEmpty()) {
            return;
        }

        ListMapper.move(visibleItems, fromPosition, toPosition);
        listener.onVisibleItemsChanged(visibleItems);
    }

    public void setItems(List items) {
        this.items = items;
        // Until the first filter result arrives, the new list is shown as is, so the count is
        // right straight after the first call.
        if (visibleItems == null) {
            visibleItems = items;
        }

        filter.invalidateSnapshot();
        // Filter.filter is asynchronous, so the visible items change after this returns; null text
        // shows all items.
        filter.filter(filterText);
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
        filter.filter(filterText);
    }

    public int getItemCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    static void applyFilterResults(SortedItemList itemList, List items) {
        itemList.updateVisibleItems(items);
    }

    static List getItems(SortedItemList itemList) {
        return itemList.items;
    }
}
