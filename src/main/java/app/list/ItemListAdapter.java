/*
 * Backs a list with its own copy of items, while an ItemBinder decides each item's view type, key
 * and holder. setItems replaces the copy and reports a full change. moveItem and scrollToItem
 * report narrower changes to the AdapterObserver given through setCallbacks. With no observer the
 * data still changes, but nothing is told. Clicks reach the listener together with the clicked
 * item, but only if a listener was given.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.ListMapper;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter implements ItemAdapter {
    /**
     * setItems copies elements into this list, so later edits to the caller's list do not show
     * here.
     */
    private final List items = new ArrayList();
    private final ItemClickListener clickListener;
    private final ItemBinder binder;

    private AdapterObserver observer;

    public ItemListAdapter(final ItemBinder binder, final ItemClickListener clickListener) {
        super();
        this.binder = binder;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public void handleClick(final View view, final int position) {
        if(this.clickListener != null) {
            this.clickListener.onClick(view, this.items.get(position));
        }
    }

    @Override
    public void setCallbacks(AdapterObserver observer) {
        this.observer = observer;
    }

    @Override
    public int getItemViewType(final int position) {
        return this.binder.getViewType(position, this.items.get(position));
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return this.binder.createViewHolder(inflater, parent, viewType);
    }

    public void moveItem(final int fromPosition, final int toPosition) {
        // Both indexes must lie in 0..size-1, or the call does nothing and the observer hears
        // nothing. With 3 items, moveItem(2, 3) is ignored.
        if(fromPosition < 0 || fromPosition >= this.items.size()) {
            return;
        }
        if(toPosition < 0 || toPosition >= this.items.size()) {
            return;
        }

        // The list is moved before the observer is told, so the observer already reads the new
        // order.
        ListMapper.move(this.items, fromPosition, toPosition);
        if(this.observer != null) {
            this.observer.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public Object getItemId(int position) {
        // The id is the binder's key for the item, the same value scrollToItem compares against.
        return this.binder.getItemKey(this.items.get(position));
    }

    public void setItems(final List items) {
        // A null argument leaves the adapter empty, and onChanged fires in both cases.
        this.items.clear();
        if(items != null) {
            this.items.addAll(items);
        }
        if(this.observer != null) {
            this.observer.onChanged();
        }
    }

    // Rebinds the first item whose key equals the given one, so its view shows the item's change,
    // and scrolls to it.
    public void scrollToItem(final Object key) {
        // Without an observer nothing could rebind or scroll, so the search is skipped.
        if(key == null || this.observer == null) {
            return;
        }

        for(int i = 0 ; i < this.items.size() ; i++) {
            // Matching uses equals on the binder key, so only the first item whose key is equal is
            // reported. Items that come later with the same key are not reached.
            if(key.equals(this.binder.getItemKey(this.items.get(i)))) {
                this.observer.onItemChanged(i);
                this.observer.onItemScrolled(i);
                return;
            }
        }
    }
}
