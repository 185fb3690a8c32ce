/*
 * Tracks which list items are selected during a contextual action mode. startSelection records the
 * first item and asks the callbacks to start the mode. The mode's callback marks the handler
 * active and reports every selected item to the callbacks. While the mode is active,
 * toggleSelection adds or removes items, and the delete action passes a snapshot of the selection
 * to onDeleteItems. When the mode ends, each item is reported as deselected and the set is
 * cleared; the owner's ON_DESTROY event finishes any mode still open.
 */
package com.gartetec.speedadjuster.lists;

import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.gartetec.speedadjuster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows selecting items for deletion from a list and makes it easy to
 * bind the list itemClicking to the current state of item selection.
 */
public class DeleteItemActionModeHandler<ITEM> {
    private androidx.appcompat.view.ActionMode actionMode;
    /**
     * A HashSet, so items need consistent equals and hashCode, and selecting an equal item twice
     * keeps one entry.
     */
    private Set<ITEM> selectedItems = new HashSet<ITEM>();
    /**
     * Becomes true only in onPrepareActionMode and false in onDestroyActionMode; views bound to it
     * read selection state from here.
     */
    private ObservableBoolean actionModeActive = new ObservableBoolean(false);
    private final ItemFilter<ITEM> selectionFilter;
    private final DeleteCallbacks<ITEM> callbacks;
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();

    public DeleteItemActionModeHandler(LifecycleOwner owner, DeleteCallbacks<ITEM> cbs,
                                       ItemFilter<ITEM> filter) {
        selectionFilter = filter;
        callbacks = cbs;

        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                // The observer removes itself before finishing the mode, so the lifecycle does not
                // keep a reference to it after destroy.
                lifecycle.removeObserver(this);
                onDestroy();
            }
        });
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Cleared after finishing, so later calls to finishActionMode do nothing.
            actionMode = null;
        }
    }

    // Toggles the selection state of an item.
    // The returned value is 'false' if the action mode is not active.
    public boolean toggleSelection(ITEM item) {
        // False tells the caller the click was not consumed and should be handled as a normal
        // click.
        if (!actionModeActive.get()) {
            return false;
        }

        if (selectionFilter.canSelect(item)) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                callbacks.onItemDeselected(item);
            } else {
                selectedItems.add(item);
                callbacks.onItemSelected(item);
            }
        }

        // Always return true when the action mode is active.
        return true;
    }

    public boolean startSelection(ITEM item) {
        // Returns false without touching the selection if a mode is already running.
        if (getActiveObservable().get()) {
            // Already active
            return false;
        }

        if (!selectionFilter.canSelect(item)) {
            return false;
        }

        // The item is added before the mode starts, but onItemSelected is not called here;
        // onPrepareActionMode reports it when it walks the set.
        selectedItems.add(item);
        actionMode = callbacks.startActionMode(actionModeCallback);
        return true;
    }

    // This should be called when the Activity or Fragment that owns this object is destroyed.
    public void onDestroy() {
        finishActionMode();
    }

    // Interface to provide bindings for click listeners.
    public ObservableBoolean getActiveObservable() {
        return actionModeActive;
    }

    public boolean isSelected(ITEM item) {
        return selectedItems.contains(item);
    }

    class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // An empty selection skips onDeleteItems, but the mode is still finished.
            if (selectedItems.size() > 0) {
                final List<ITEM> items = new ArrayList<ITEM>(selectedItems.size());
                // Copied into a list because onDestroyActionMode clears the set when mode.finish
                // runs.
                items.addAll(selectedItems);
                callbacks.onDeleteItems(items);
            }
            mode.finish();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // onActionItemClicked does not check the item id, so clicking any action item deletes
            // the selection.
            menu.add(0, R.id.delete, 0, R.string.delete_btn).setIcon(R.drawable.ic_delete_white_24px);
            actionModeActive.set(true);

            for (ITEM i: selectedItems) {
                callbacks.onItemSelected(i);
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            actionModeActive.set(false);

            // Deselection is reported for each item before the set is cleared, so the callbacks
            // still receive every item.
            for (ITEM i: selectedItems) {
                callbacks.onItemDeselected(i);
            }
            selectedItems.clear();

            finishActionMode();
        }
    }

    public interface ItemFilter<ITEM> {
        boolean canSelect(ITEM item);
    }

    public interface DeleteCallbacks<ITEM> {
        androidx.appcompat.view.ActionMode startActionMode(androidx.appcompat.view.ActionMode.Callback callback);
        void onItemSelected(ITEM item);
        void onItemDeselected(ITEM item);

        void onDeleteItems(List<ITEM> items);
    }
}
