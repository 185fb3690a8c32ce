/*
 * Wraps an inner ItemAdapter and forwards count, types, holders and ids to it unchanged. On bind,
 * a row is marked selected when selection mode is active and its id is selected. Then the inner
 * adapter binds, and the decorator picks the view that receives click and long-click listeners. A
 * long press starts selection with the item's id. A click tries to toggle the selection and falls
 * back to the inner click. When the controller reports a selection change, the id's row is
 * re-notified through dataObserver so it rebinds with the new state. setCallbacks has to run
 * before any selection change is reported, since unselectItem calls dataObserver directly.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

/**
 * Decorates a ItemAdapter and overrides default item click handler to support
 * selecting items in the list.
 */
public class SelectionSectionAdapter implements ItemAdapter {
    private final ViewDecorator decorator;
    private final ItemAdapter adapter;
    private final SelectionModeController selectionTracker;
    private AdapterObserver dataObserver;

    public interface SelectionListener {
        void onItemsChanged(List items);
    }

    public interface ViewDecorator {
        View decorate(View decoratedView);
    }

    public SelectionSectionAdapter(ItemAdapter adapter, AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                   int actionBarId, int titleId, final SelectionListener listener, final SelectionModeController.SelectionFilter filter) {
        this(adapter, activity, lifecycleOwner, actionBarId, titleId, listener, filter, view -> view);
    }

    public SelectionSectionAdapter(ItemAdapter adapter, AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                   int actionBarId, int titleId, final SelectionListener listener, final SelectionModeController.SelectionFilter filter, ViewDecorator decorator) {
        this.decorator = decorator;
        this.adapter = adapter;
        // The controller receives the filter as a one-argument lambda over the caller's
        // SelectionFilter.
        this.selectionTracker = new SelectionModeController(
                lifecycleOwner, actionBarId, titleId,
                new SelectionModeController.SelectionListener() {
                    @Override
                    public void onItemSelected(Object o) {
                        // Selecting also only refreshes the row; unselectItem just reports a
                        // change, and the rebind reads the new state.
                        unselectItem(o);
                    }

                    // A deselected id is mapped back to its position and reported as a change
                    // through the observer.
                    @Override
                    public void onItemDeselected(Object o) {
                        unselectItem(o);
                    }

                    @Override
                    public void onSelectionConfirmed(List items) {
                        // Confirmed items go straight to the caller's listener.
                        listener.onItemsChanged(items);
                    }

                    @Override
                    public ActionMode startActionMode(ActionMode.Callback callback) {
                        // The action mode is started through the activity's support action bar.
                        return activity.startSupportActionMode(callback);
                    }
                }, o -> filter.matches(o));
    }

    /**
     * The inner adapter's click handler is not called directly. The click goes through
     * handleClick, which tries to toggle the selection first.
     */
    private void onItemClick(BaseViewHolder holder, final int position, View view) {
        // The row's root view goes to handleClick, not the decorated view that was clicked.
        View decorated = holder.itemView;
        handleClick(decorated, position);
    }

    private boolean onItemLongClick(final int position, View view) {
        // The controller's result is returned to the long-click listener as whether the press was
        // consumed.
        return selectionTracker.selectAndStart(getItemId(position));
    }

    private void unselectItem(Object o) {
        // Linear search over the inner adapter's ids. The first match is reported as a
        // section-local position, and an id with no row is ignored.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object id = adapter.getItemId(i);
            if (id != null && id.equals(o)) {
                dataObserver.onItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // Recomputed on every bind, which is how the change reports from unselectItem redraw a
        // row.
        holder.itemView.setSelected(selectionTracker.getActiveState().get() &&
                selectionTracker.isSelected(getItemId(position)));
        adapter.onBindViewHolder(holder, position);
        View view = decorator.decorate(holder.itemView);
        // The captured position is the one at bind time. Inside SectionedAdapter, with the default
        // decorator, the click listener it sets afterwards replaces this one and still reaches
        // handleClick.
        view.setOnClickListener(v -> onItemClick(holder, position, v));
        view.setOnLongClickListener(v -> onItemLongClick(position, v));
    }

    @Override
    public void handleClick(View view, int position) {
        // The inner adapter's own click runs only when the controller returns false for the
        // toggle.
        if (!selectionTracker.toggleSelection(getItemId(position))) {
            adapter.handleClick(view, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public void setCallbacks(AdapterObserver observer) {
        // The same observer goes to the inner adapter, so both report positions in one
        // section-local space.
        this.dataObserver = observer;
        adapter.setCallbacks(observer);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup group, int viewType) {
        return adapter.createViewHolder(layoutInflater, group, viewType);
    }

    @Override
    public Object getItemId(int position) {
        return adapter.getItemId(position);
    }

    public void clearSelection() {
        selectionTracker.reset();
    }

    public ObservableBoolean getSelection() {
        // The same flag onBindViewHolder reads to decide whether any row shows as selected.
        return selectionTracker.getActiveState();
    }
}
