/*
 * Acts as the action mode's callback and keeps the checked rows in a list. toggle adds or removes
 * a row and sets its checked flag. A menu tap hands the callbacks a copy of the list. Destroying
 * the mode unchecks and clears the rows before telling the callbacks.
 */
package app.ui.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import app.library.list.SongItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows selected while an action mode runs. The callbacks fill the mode's menu and act on its items;
 * ending the mode unchecks every selected row.
 */
public class SelectionTracker implements ActionMode.Callback {

    public interface Callbacks {
        void createMenu(Menu menu);

        void onMenuItemClicked(ActionMode mode, MenuItem menuItem, List<SongItemModel> items);

        void onDestroy();
    }

    private final Callbacks callbacks;
    private final List<SongItemModel> selected = new ArrayList<>();
    private boolean active;

    public SelectionTracker(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelected(SongItemModel item) {
        return selected.contains(item);
    }

    public void toggle(SongItemModel item) {
        // remove returns true when the row was selected, so checked is then false; otherwise the
        // row is added and checked.
        boolean checked = !selected.remove(item);
        if (checked) {
            selected.add(item);
        }
        item.setChecked(checked);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        active = true;
        callbacks.createMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False, because the menu filled in onCreateActionMode is never changed afterwards.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A copy, so the handler can finish the mode, which clears selected, and still use the
        // items.
        callbacks.onMenuItemClicked(mode, item, new ArrayList<>(selected));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for (SongItemModel item : selected) {
            item.setChecked(false);
        }
        selected.clear();
        active = false;
        // The callbacks hear of the end only after the list is empty and active is false, so
        // isActive reads false there.
        callbacks.onDestroy();
    }
}
