/*
 * Collects items and their listeners with addItem, then show installs one click handler that
 * routes each item's id to its listener.
 */
package com.gartetec.speedadjuster.widget;

import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/** A popup menu of icon items anchored to a view; each item runs its click listener. */
public class OverflowMenu {
    private final View anchor;
    private final PopupMenu popup;
    private final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

    public OverflowMenu(View anchor) {
        this.anchor = anchor;
        this.popup = new PopupMenu(anchor.getContext(), anchor);
    }

    public OverflowMenu addItem(int id, int title, int icon, View.OnClickListener listener) {
        // The order argument is the count so far, so items appear in the order they were added;
        // reusing an id adds a second item, while put replaces the listener, so both items then
        // call the newer one.
        popup.getMenu().add(0, id, listeners.size(), title).setIcon(icon);
        listeners.put(id, listener);
        return this;
    }

    public void show() {
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            View.OnClickListener listener = listeners.get(item.getItemId());
            // An id with no listener returns false, leaving the click unhandled.
            if (listener == null) {
                return false;
            }
            // The listener gets the anchor view, not the menu item.
            listener.onClick(anchor);
            return true;
        });
        popup.show();
    }
}
