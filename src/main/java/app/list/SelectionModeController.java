/*
 * Runs a multi-select mode over list items, shown through an ActionMode. selectAndStart records a
 * first item and asks the listener to start the mode. When the callback creates the mode,
 * activeState becomes true and every item chosen so far is reported. While the mode is active,
 * toggleSelection adds or removes items that the filter accepts. The confirm action hands the
 * listener a list of the selection and ends the mode. Destroying the mode sets activeState false,
 * reports each item as deselected and clears the set. The owner's destroy event also ends any
 * running mode.
 */
package app.list;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.gartetec.speedadjuster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionModeController {
    private final int titleRes;
    private final SelectionFilter selectionFilter;
    private final SelectionListener listener;
    /**
     * Being a HashSet, it holds each item once and keeps no order, so a confirmed list comes in no
     * defined order.
     */
    private final Set selectedItems = new HashSet<>();

    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode. toggleSelection and
     * selectAndStart both check it before acting.
     */
    private final ObservableBoolean activeState = new ObservableBoolean(false);


    public interface SelectionListener {
        void onSelectionConfirmed(final List selection);
        void onItemSelected(final Object item);
        void onItemDeselected(final Object item);
        ActionMode startActionMode(final ActionMode.Callback callback);
    }

    class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // The bar's one action shows its title as its word, not an icon.
            menu.add(0, R.id.confirm_selection, 0, SelectionModeController.this.titleRes);
            // Items added before the mode existed, such as the one from selectAndStart, are
            // reported to the listener only at this point.
            SelectionModeController.this.getActiveState().set(true);
            for (final Object selectedItem : SelectionModeController.this.selectedItems) {
                SelectionModeController.this.listener.onItemSelected(selectedItem);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // An empty selection confirms nothing, but the mode still finishes.
            if(SelectionModeController.this.selectedItems.size() > 0) {
                // A separate list is handed over because onDestroyActionMode clears the set once
                // the mode finishes.
                final List list = new ArrayList(SelectionModeController.this.selectedItems.size());
                list.addAll(SelectionModeController.this.selectedItems);
                SelectionModeController.this.listener.onSelectionConfirmed(list);
            }
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            SelectionModeController.this.getActiveState().set(false);
            // This loop must run before the clear below, or no deselection would be reported.
            for (final Object selectedItem : SelectionModeController.this.selectedItems) {
                SelectionModeController.this.listener.onItemDeselected(selectedItem);
            }
            SelectionModeController.this.selectedItems.clear();
        }
    }

    /**
     * Set by selectAndStart from the listener's result. Only finishActionMode clears it.
     */
    private ActionMode actionMode;

    private final ActionModeCallback callback = new ActionModeCallback();

    public interface SelectionFilter {
        boolean matches(Object item);
    }

    /**
     * Registers a lifecycle observer that, on the owner's destroy, unregisters itself and ends any
     * running mode through reset.
     */
    public SelectionModeController(final LifecycleOwner lifecycleOwner, final int confirmIcons, final int confirmTitle, final SelectionListener listener, final SelectionFilter selectionFilter) {
        super();
        this.titleRes = confirmTitle;
        this.selectionFilter = selectionFilter;
        this.listener = listener;
        final Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onCreate(final LifecycleOwner owner) {}

            @Override
            public void onStart(final LifecycleOwner owner) {}

            @Override
            public void onResume(final LifecycleOwner owner) {}

            @Override
            public void onPause(final LifecycleOwner owner) {}

            @Override
            public void onStop(final LifecycleOwner owner) {}

            @Override
            public void onDestroy(final LifecycleOwner owner) {
                // Removing the observer means the lifecycle no longer holds this controller
                // through it.
                lifecycle.removeObserver(this);
                SelectionModeController.this.reset();
            }
        });
    }

    private void finishActionMode() {
        if(this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }

    public void reset() {
        this.finishActionMode();
    }

    // Only acts while the action mode is active; items rejected by the filter are left unchanged.
    public boolean toggleSelection(final Object item) {
        if(item == null) {
            return false;
        }
        if(!this.activeState.get()) {
            return false;
        }

        if(this.selectionFilter.matches(item)) {
            if(this.selectedItems.contains(item)) {
                this.selectedItems.remove(item);
                this.listener.onItemDeselected(item);
            }
            else {
                this.selectedItems.add(item);
                this.listener.onItemSelected(item);
            }
        }
        // True means the item was non-null and the mode was active, whether or not the filter
        // accepted the item.
        return true;
    }

    // Selects the first item and starts the action mode, unless it is already running.
    public boolean selectAndStart(final Object item) {
        if(item == null) {
            return false;
        }
        // A start while the mode is already active is refused, so the running mode and its
        // selection are left as they are.
        if(this.getActiveState().get()) {
            return false;
        }
        if(!this.selectionFilter.matches(item)) {
            return false;
        }
        // The item is added before the mode starts, so onCreateActionMode reports it as selected.
        this.selectedItems.add(item);
        // activeState is not set here; it turns true only when the callback creates the mode.
        this.actionMode = this.listener.startActionMode(this.callback);
        return true;
    }

    public ObservableBoolean getActiveState() {
        return this.activeState;
    }

    /**
     * Reads the set directly, so an item added by selectAndStart counts as selected even before
     * the mode is created.
     */
    public boolean isSelected(final Object item) {
        return this.selectedItems.contains(item);
    }
}
