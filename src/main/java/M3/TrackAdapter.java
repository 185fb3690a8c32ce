/*
 * RecyclerView adapter listing PresetItem rows for those segments of a Timeline whose values fall
 * inside a range. filterByRange diffs the current rows against the filtered segments by id and
 * applies inserts, removals and moves to items through TrackListUpdater, leaving null placeholders
 * for inserts. It then fills those placeholders from the new list and updates every row's offset.
 * Row clicks pass through itemListener and SelectModeBar: a long click starts selection, a click
 * toggles or opens, and a secondary click seeks. Confirmed selections go through a confirmation
 * dialog before reaching AdapterCallbacks.
 */
package M3;

import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.ui.ConfirmationDialogs;

import common.BindingViewHolder;
import common.ItemClickListener;
import util.ListMapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import com.gartetec.speedadjuster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class TrackAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Holds PresetItem rows in display order; null placeholders exist only inside filterByRange,
     * between the diff dispatch and the fill loop.
     */
    private List items = new ArrayList<>();
    private final SelectModeBar selectionMode;
    /**
     * One observable shared by every PresetItem; set true when a long click starts selection and
     * false when the selection is cleared.
     */
    private final ObservableField loading = new ObservableField(Boolean.FALSE);
    private final ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onSecondaryClick(View view, Object item) {
            seekToTrack(view, (PresetItem) item);
        }

        // Selection is ended before seeking so the seek never happens while in selection mode.
        public void seekToTrack(View view, PresetItem item) {
            clearSelection();
            callbacks.onTrackSeek(item.getTrack(), item.offset);
        }

        @Override
        public void onItemClick(View view, Object item) {
            openTrack(view, (PresetItem) item);
        }

        public void openTrack(View view, PresetItem item) {
            // The track opens only when selectionMode.toggle returns false.
            if (!selectionMode.toggle(item))
                callbacks.onTrackClick(item.getTrack());
        }

        @Override
        public boolean onItemLongClick(View view, Object item) {
            return startSelection(view, (PresetItem) item);
        }

        public boolean startSelection(View view, PresetItem item) {
            // Returning false while selection is already active leaves the long click unconsumed.
            if (selectionMode.isActive())
                return false;
            // The shared flag is raised before the item is selected and the bar enters selection
            // mode.
            loading.set(Boolean.TRUE);
            selectionMode.select(item);
            selectionMode.enterSelection();
            return true;
        }
    };

    void clearSelection() {
        selectionMode.exitSelection();
    }

    boolean isSelectionActive() {
        return selectionMode.isActive();
    }

    interface AdapterCallbacks {
        void onTrackClick(TimelineItem track);

        void onTrackSeek(TimelineItem track, double offset);

        void onConfirmSelection(List tracks);
    }

    /**
     * Compares current PresetItems with new TimelineItem segments by id; the old list holds PresetItem
     * and the new list holds TimelineItem, so neither list may hold the other type.
     */
    static class TrackDiffCallback extends DiffUtil.Callback {

        private final List oldItems;
        private final List newItems;

        TrackDiffCallback(List oldItems, List newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Matching ids never count as changed, so no change updates are dispatched; rows
            // refresh their offset in filterByRange's loop instead.
            return true;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Old entries are cast to PresetItem and new ones to TimelineItem, so placeholders
            // must never reach this comparison.
            return ((PresetItem) oldItems.get(oldItemPosition)).getId().equals(((TimelineItem) newItems.get(newItemPosition)).getId());
        }
    }

    class TrackListUpdater implements ListUpdateCallback {

        /**
         * Inserted items are placeholders, because positions here are intermediate; they are built
         * from the new list once all updates have been dispatched.
         */
        @Override
        public void onInserted(int position, int count) {
            for (int i = 0; i < count; ++i) {
                // Nulls keep positions consistent while DiffUtil dispatches; they are replaced
                // once the whole list is in its final order.
                items.add(position, null);
            }
            TrackAdapter.this.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            for (int i = 0; i < count; ++i) {
                // Removing at the same index count times deletes a contiguous run, because each
                // removal shifts the rest down.
                items.remove(position);
            }
            TrackAdapter.this.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            PresetItem item = (PresetItem) items.remove(fromPosition);
            items.add(toPosition, item);
            TrackAdapter.this.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {

        }
    }

    /**
     * Both ends are inclusive: with left 2 and right 5, a value of 5 passes and 5.01 does not.
     */
    public static boolean inRange(double left, double right, TimelineItem track) {
        return track.getValue() >= left && track.getValue() <= right;
    }

    private final AdapterCallbacks callbacks;

    TrackAdapter(View content, AdapterCallbacks callbacks) {
        this.context = content.getContext();
        this.callbacks = callbacks;
        // Ids come from the hash of each row's id, so two distinct ids with equal hashes would
        // share an item id.
        setHasStableIds(true);
        selectionMode = new SelectModeBar(new SelectModeBar.SelectModeListener() {
            @Override
            public void onSelectionCleared() {
                loading.set(Boolean.FALSE);
            }

            @Override
            public void onConfirm(List selected) {
                // The host receives the selected rows' tracks only from the dialog's confirm
                // action.
                ConfirmationDialogs.showConfirmation(content.getContext(), () -> {
                    callbacks.onConfirmSelection(ListMapper.map(selected, item -> ((PresetItem) item).getTrack()));
                });
            }
        }, content);
    }

    void filterByRange(Timeline ref, double left, double right) {
        // Selection ends first because the rows it refers to may be removed by the diff.
        clearSelection();
        List result = (List) ref.getSegments().stream()
                .filter(new RangeFilter(left, right)).collect(Collectors.toList());
        // After all updates are dispatched, items has the size and order of result, so index i in
        // both lists refers to the same segment.
        DiffUtil.calculateDiff(new TrackDiffCallback(items, result)).dispatchUpdatesTo(new TrackListUpdater());
        for (int i = 0; i < items.size(); ++i) {
            // Placeholders become new PresetItems built from the segment at the same index; every
            // row, new or kept, then gets its offset updated to left.
            if (items.get(i) == null)
                items.set(i, new PresetItem(context, (TimelineItem) result.get(i), left, loading));
            ((PresetItem) items.get(i)).updateOffset(left);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Relies on no placeholder remaining, since it casts and dereferences the row.
        return ((PresetItem) items.get(position)).getId().hashCode();
    }

    public void bindItem(BindingViewHolder holder, int position) {
        holder.bind((PresetItem) items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BindingViewHolder) holder, position);
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates item_preset, and every holder shares itemListener.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_preset, parent, false);
        return new BindingViewHolder(binding, itemListener);
    }
}
