/*
 * Shows track entries in a RecyclerView, but raw lists first go through a SortedItemList, which
 * filters them by artist and title and hands each result to saveScrollAndSubmit. That method
 * records the first visible row and its pixel offset before calling submitList, and
 * onCurrentListChanged restores that position once the diff is applied. Each row's binding gets a
 * SongItemModel that shares four adapter-level observable fields (selection mode, selection seen,
 * empty state, highlight id), so setting one of them updates every bound row at once. Taps and
 * long presses go through a SelectionTracker: a long press starts a selection and an action mode,
 * later taps toggle items, and the menu's edit and delete entries report the selected items to the
 * ActionListener.
 */
package app.library.list;

import app.effects.params.MediaItem;
import app.effects.params.PitchTempo;
import app.effects.params.TrackEntry;
import app.list.SortedItemList;
import app.ui.ConfirmationDialogs;
import util.ListMapper;
import app.ui.util.SelectionTracker;
import com.gartetec.speedadjuster.R;
import util.TextMatcher;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The adapter for playable track items that encapsulates item data binding.
 */
public class ItemAdapter extends ListAdapter<TrackEntry, RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Shared by every SongItemModel. It becomes true when a long press starts a selection, and the
     * tracker's onDestroy resets it to false.
     */
    private final ObservableField selectionMode = new ObservableField(false);
    private final ObservableField selectionSeen = new ObservableField(false);
    /**
     * True while no filter text is set (null or empty), as updated by setFilter.
     */
    private final ObservableField emptyState = new ObservableField(true);
    /**
     * Holds the track id of the highlighted entry, or null. Each model compares it with its own
     * uuid to pick its background.
     */
    private final ObservableField highlightId = new ObservableField((Object) null);
    private final RecycleListener recycleListener;
    private final ActionListener listener;
    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView. The scroll
     * save and restore steps do nothing while it is null.
     */
    private RecyclerView recyclerView;
    private final SelectionTracker selector;
    /**
     * One instance is handed to every view holder through binding variable 1, so all rows report
     * to the same selection tracker and ActionListener.
     */
    private final SongItemModel.ItemEventListener itemEventListener = new SongItemModel.ItemEventListener() {
        @Override
        public void onRecycled(RecyclerView.ViewHolder holder) {
            // The constructor accepts a null recycleListener, so recycle events are dropped in
            // that case.
            if (recycleListener != null) {
                recycleListener.onViewRecycled(holder);
            }
        }

        @Override
        public void onClick(View view, SongItemModel item) {
            // While a selection runs a tap selects or unselects the item instead of opening it.
            if (selector.isActive()) {
                selector.toggle(item);
            } else {
                listener.onOpen(item.uuid);
            }
        }

        @Override
        public void onOptionsClick(View view, SongItemModel item) {
            // Report the artwork of the item.
            listener.onArtworkClick((MediaItem) item.artwork.get());
        }

        @Override
        public boolean onLongClick(View view, SongItemModel item) {
            // Returning false leaves the long press unconsumed. A new action mode starts only when
            // no selection is running.
            if (selector.isActive()) {
                return false;
            } else {
                // The pressed item is toggled before the action mode starts, so the first
                // selection already contains it. Setting selectionMode then switches every bound
                // row into selection display.
                selector.toggle(item);
                listener.startActionMode(selector);
                selectionMode.set(true);
                return true;
            }
        }
    };
    /**
     * Holds the unfiltered items and pushes each filtered result to saveScrollAndSubmit.
     */
    private final SortedItemList sortedList;
    /**
     * A negative scrollIndex means there is no scroll position to restore after the next list
     * change.
     */
    private int scrollIndex;
    private int scrollOffset;

    /**
     * The listener callback for navigation controls.
     */
    public interface ActionListener {
        void onDeselectAll();
        void startActionMode(ActionMode.Callback callback);
        void onPrimaryAction(List<MediaItem> overarching);
        void onConfirmedAction(List<UUID> items);
        void onOpen(UUID item);
        void onArtworkClick(MediaItem item);
    }

    /**
     * This interface listens on recycle events
     */
    public interface RecycleListener {
        void onViewRecycled(RecyclerView.ViewHolder holder);
    }

    /**
     * Create an adapter for a list of editable items.
     */
    public ItemAdapter(Context context, ActionListener listener, RecycleListener recycleListener) {
        // areItemsTheSame matches entries by track id, while areContentsTheSame compares only
        // artist, title, default range, tempo and pitch. A change in any other property does not
        // trigger a rebind.
        super(new DiffUtil.ItemCallback<TrackEntry>() {
            @Override
            public boolean areContentsTheSame(TrackEntry oldItem, TrackEntry newItem) {
                PitchTempo oldPitchSettings = oldItem.getTrack().getPitchSettings();
                PitchTempo newPitchSettings = newItem.getTrack().getPitchSettings();
                return oldItem.getArtist().equals(newItem.getArtist()) &&
                        oldItem.getTitle().equals(newItem.getTitle()) &&
                        oldItem.getDefaultRange().equals(newItem.getDefaultRange()) &&
                        oldPitchSettings.getTempo() == newPitchSettings.getTempo() &&
                        oldPitchSettings.getPitch() == newPitchSettings.getPitch();
            }

            @Override
            public boolean areItemsTheSame(TrackEntry oldItem, TrackEntry newItem) {
                return oldItem.getTrackId().equals(newItem.getTrackId());
            }
        });

        this.context = context;
        this.listener = listener;
        this.recycleListener = recycleListener;
        // The lambda casts SortedItemList's untyped item to TrackEntry for matchesFilter. Every
        // list it produces passes through saveScrollAndSubmit, so the scroll position is captured
        // before each submit.
        sortedList = new SortedItemList((item, filter) -> matchesFilter((TrackEntry) item, filter), this::saveScrollAndSubmit);

        selector = new SelectionTracker(new SelectionTracker.Callbacks() {
            @Override
            public void createMenu(Menu menu) {
                menu.add(Menu.NONE, R.id.libraryItemEdit, Menu.NONE,
                        R.string.serverItemEdit);
                menu.add(Menu.NONE, R.id.libraryItemDelete, Menu.NONE,
                        R.string.serverItemDelete);
            }

            @Override
            public void onMenuItemClicked(ActionMode mode, MenuItem menuItem, List<SongItemModel> items) {
                // Delete waits for the confirmation dialog and finishes the action mode only
                // inside its callback, so a cancelled dialog keeps the selection. Edit reports the
                // items' artwork and ends the mode at once.
                if (menuItem.getItemId() == R.id.libraryItemDelete) {
                    ConfirmationDialogs.showConfirmation(context, () -> {
                        // The selected models are mapped to their track ids for the
                        // ActionListener.
                        listener.onConfirmedAction(ListMapper.map(items, model -> model.uuid));
                        mode.finish();
                    });
                } else if (menuItem.getItemId() == R.id.libraryItemEdit) {
                    listener.onPrimaryAction(ListMapper.map(items, model -> (MediaItem) model.artwork.get()));
                    mode.finish();
                }
            }

            @Override
            public void onDestroy() {
                selectionMode.set(false);
                listener.onDeselectAll();
            }
        });
    }

    /**
     * An entry passes when TextMatcher matches the filter against either its artist or its title.
     */
    private boolean matchesFilter(TrackEntry entry, String filter) {
        return TextMatcher.matches(entry.getArtist(), filter) ||
                TextMatcher.matches(entry.getTitle(), filter);
    }

    /**
     * Saves the current scroll position before submitting, because submitList applies its diff
     * later and onCurrentListChanged then restores the saved position.
     */
    private void saveScrollAndSubmit(List<TrackEntry> items) {
        LinearLayoutManager llm = null;
        if (recyclerView != null) {
            llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        // These are reset first, so with no RecyclerView or layout manager there is nothing to
        // restore.
        scrollIndex = RecyclerView.NO_POSITION;
        scrollOffset = 0;

        if (llm != null) {
            scrollIndex = llm.findFirstVisibleItemPosition();
            if (scrollIndex >= 0) {
                View view = llm.findViewByPosition(scrollIndex);
                if (view != null) {
                    // The offset is the row's top edge minus its top decoration. For example, a
                    // decorated top of -30 with a decoration height of 0 gives -30, so restoring
                    // reproduces a row scrolled 30 pixels above the list edge.
                    scrollOffset = llm.getDecoratedTop(view) - llm.getTopDecorationHeight(view);
                }
            }
        }

        // A new ArrayList is submitted, so later changes to the caller's list cannot alter the
        // list that ListAdapter diffs against.
        submitList(new ArrayList<>(items));
    }

    /** Render the highlighted item */
    public void setHighlight(TrackEntry entry) {
        // Passing null clears the highlight on every row.
        highlightId.set(entry == null ? null : entry.getTrackId());
    }

    /** Move a view holder */
    public void moveItem(int from, int to) {
        sortedList.moveItem(from, to);
    }

    /** Render the item into the view holder */
    public void bindItem(ItemViewHolder holder, int index) {
        holder.bind(getItem(index));
    }

    /**
     * Populate the adapter with a list of items.
     * @param items the music items to populate
     */
    public void setItems(List<TrackEntry> items) {
        // Items go through sortedList so the current filter applies. They reach the adapter only
        // via saveScrollAndSubmit.
        sortedList.setItems(items);
    }

    /**
     * Toggle the selection mode.
     * @param seen true if selection mode is seen
     */
    public void setSelectionMode(boolean seen) {
        // Stored in a field shared with every row model, so all rows update together.
        selectionSeen.set(seen);
    }

    /**
     * Filter the items by a pattern in the title or artist
     * @param filter the filter to use
     */
    void setFilter(String filter) {
        sortedList.setFilterText(filter);
        // Any non-empty filter sets emptyState to false, and null or "" sets it back to true.
        emptyState.set(filter == null || filter.isEmpty());
    }

    @Override
    public int getItemViewType(int position) { return 0; }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.library_item, parent, false);
        // Each holder receives the shared itemEventListener, which its constructor binds as
        // variable 1.
        return new ItemViewHolder(binding, itemEventListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onCurrentListChanged(List<TrackEntry> oldItems, List<TrackEntry> newItems) {
        LinearLayoutManager llm = null;
        if (recyclerView != null) {
            llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        if (llm != null && scrollIndex >= 0) {
            llm.scrollToPositionWithOffset(scrollIndex, scrollOffset);
        }

        // Reset to -1 so a saved position is restored only once per submit.
        scrollIndex = -1;
    }

    /**
     * This class presents the song selection and selection mode state elements to the
     * song item data UI.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewDataBinding binding;
        private SongItemModel model;

        public ItemViewHolder(ViewDataBinding binding, SongItemModel.ItemEventListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            // Binding variable ids: 3 = view holder, 1 = event listener, 2 = item model
            binding.setVariable(3, this);

            // With a null listener, variable 1 stays unset and the row's events have no handler.
            if (listener != null) {
                binding.setVariable(1, listener);
            }
        }

        /**
         * Bind this item to the view
         * @param entry the entry
         */
        public void bind(TrackEntry entry) {
            // A holder rebound to the same track id keeps its model and only updates its
            // observables. A different id gets a fresh model wired to the adapter's shared fields.
            if (model == null || !model.uuid.equals(entry.getTrackId())) {
                // The matching model does not yet exist; create it.
                model = new SongItemModel(context, entry, selectionMode, selectionSeen, emptyState, highlightId);
                binding.setVariable(2, model);
            } else {
                // Existing model; merely update it.
                model.update(entry);
            }

            // Applies binding changes now instead of on the next frame, so a reused row never
            // briefly shows the previous item.
            binding.executePendingBindings();
        }
    }
}
