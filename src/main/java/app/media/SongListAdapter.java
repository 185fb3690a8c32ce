/*
 * Adapts a SongRepository.SongList to the list framework's ItemAdapter and shows a single message
 * row when a loaded list is empty. The delegate ItemBinder creates and keys rows for real items,
 * taps go to the ItemClickListener, and setItems replaces the list and notifies the registered
 * AdapterObserver.
 */
package app.media;

import app.list.AdapterObserver;
import app.list.BaseViewHolder;
import app.list.ItemAdapter;
import app.list.ItemBinder;
import app.list.ItemClickListener;

import com.gartetec.speedadjuster.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SongListAdapter implements ItemAdapter{
    private final ItemBinder delegate;
    private final ItemClickListener binder;
    private final String emptyMessage;
    private SongRepository.SongList items;
    private AdapterObserver listener;

    public SongListAdapter(ItemBinder delegate, ItemClickListener binder) {
        this(delegate, binder, "No items found.");
    }

    public SongListAdapter(ItemBinder delegate, ItemClickListener binder, String emptyMessage) {
        this.delegate = delegate;
        this.binder = binder;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public int getItemCount() {
        // Null means not loaded and shows no rows. An empty list shows one message row of type 0,
        // and three items show three rows of type 1.
        if (items == null) {
            return 0;
        } else if (items.getCount() == 0) {
            // A single row shows the empty message
            return 1;
        }
        return items.getCount();
    }

    @Override
    public void onBindViewHolder(
            BaseViewHolder holder, int position) {
        if (items != null && items.getCount() > 0) {
            holder.bind(items.get(position));
        } else {
            // The message row's holder is bound with null.
            holder.bind(null);
        }
    }

    @Override
    public void handleClick(View v, int position) {
        // The position check keeps the message row from producing a click.
        if (items != null && position < items.getCount()) {
            binder.onClick(v, items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a loaded, empty list yields type 0. A null list reports type 1, but it has no rows
        // to ask about.
        if (items != null && items.getCount() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void setCallbacks(AdapterObserver listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_item, parent, false);
            // Type 0 always gets the empty-message holder; every other type goes to the delegate.
            return new HeaderViewHolder(itemView, emptyMessage);
        }

        return this.delegate.createViewHolder(inflater, parent, viewType);
    }

    public void setItems(SongRepository.SongList items) {
        this.items = items;
        // Without callbacks the list is stored silently and shown when rows are next bound.
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }

    @Override
    public Object getItemId(int position) {
        // The message row and positions past the list have no key.
        if (items == null || position >= items.getCount()) {
            return null;
        }
        return delegate.getItemKey(items.get(position));
    }
}
