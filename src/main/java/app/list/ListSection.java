/*
 * Presents one filterable list as a section. Items live in a SortedItemList, and every position
 * used here refers to its currently visible items. The ItemBinder supplies view types, holders and
 * item keys, and a click delivers the visible item to the ItemClickListener. Any change to the
 * visible items is reported to the observer as a whole-list change, never per item.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListSection implements ItemAdapter {
    private final ItemBinder delegate;
    private final ItemClickListener clickHandler;
    private AdapterObserver callbacks;
    private final SortedItemList dataSet;

    public ListSection(ItemBinder delegate, ItemClickListener handler,
                       SortedItemList.FilterMatcher matcher) {
        // The data set calls onDataChanged each time its visible items are replaced or reordered.
        this.dataSet = new SortedItemList(matcher, this::onDataChanged);
        this.delegate = delegate;
        this.clickHandler = handler;
    }

    private void onDataChanged(List items) {
        // Changes made before setCallbacks are not reported to anyone.
        if (callbacks != null) {
            callbacks.onChanged();
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.getItemCount();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(dataSet.getItem(position));
    }

    @Override
    public void handleClick(View view, int position) {
        // A click hands the visible item to the handler.
        clickHandler.onClick(view, dataSet.getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The binder gets both the position and the item, so it can choose a layout from either.
        return delegate.getViewType(position, dataSet.getItem(position));
    }

    @Override
    public void setCallbacks(AdapterObserver observer) {
        this.callbacks = observer;
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup root, int viewType) {
        return delegate.createViewHolder(inflater, root, viewType);
    }

    @Override
    public Object getItemId(int position) {

        return delegate.getItemKey(dataSet.getItem(position));
    }

    public void setItems(List items) {
        // Copying keeps later edits to the caller's list out of the data set; null becomes an
        // empty list.
        dataSet.setItems(items != null ? new ArrayList<>(items) : Collections.EMPTY_LIST);
    }
}
