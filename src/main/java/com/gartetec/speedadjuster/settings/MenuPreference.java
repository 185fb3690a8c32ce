/*
 * Shows a ListPreference's choices as a popup menu anchored to the preference's row, not as a
 * dialog. onBindViewHolder records the row view, and onClick later uses it as the popup anchor, so
 * a click is expected only after the row has been bound. onClick builds one checkable item per
 * entry, using the entry's index as the item id. Selecting an item maps that id back into the
 * entry values, asks the change listeners, and stores the value only if they accept it.
 */
package com.gartetec.speedadjuster.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * Simple menu-style list view preference. Display an anchored menu
 * to allow item selection instead of showing a dialog.
 */
public class MenuPreference extends ListPreference {

    /**
     * Row view from the most recent bind, used as the popup anchor.
     */
    private View anchorView;

    public MenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Re-captured on every bind because RecyclerView rows are recycled, so the anchor is
        // always the row currently on screen.
        this.anchorView = holder.itemView;
        super.onBindViewHolder(holder);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onClick() {
        var popupMenu = new PopupMenu(getContext(), anchorView, Gravity.TOP);
        var menu = popupMenu.getMenu();

        var options = getEntries();
        for (int i = 0; i < options.length; i++) {
            // The item id is the entry index i, which onMenuItemSelected uses to find the value.
            // The current choice is checked by comparing its display text with getEntry().
            var item = menu.add(1, i, Menu.NONE, getEntries()[i]);
            item.setChecked(item.getTitle().equals(getEntry()));
        }
        // Making group 1 exclusively checkable shows the items as single-choice options with at
        // most one checked.
        menu.setGroupCheckable(1, true, true);

        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(popupMenu, item));
        popupMenu.show();
    }

    private boolean onMenuItemSelected(PopupMenu menu, MenuItem item) {
        menu.dismiss();

        // The item id is the entry index, so picking the third item (id 2) stores
        // getEntryValues()[2].
        var value = getEntryValues()[item.getItemId()].toString();
        if (callChangeListener(value)) {
            // Set preference value
            setValue(value);
        }

        // Returning true marks the click as handled.
        return true;
    }
}
