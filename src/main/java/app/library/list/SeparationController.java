/*
 * Drives a project's track list screen. It wires the RecyclerView with its adapter and drag
 * helper, the toolbar filter and sort items, the speed dial and the mixdown navigation bar, and
 * passes user actions on to the LibraryView, the Selector and the Listener. State arrives through
 * the ItemListener callbacks. setState posts bindState to the UI thread, which records the project
 * id, fills the adapter and switches between the list and the empty view. onItemClick records the
 * loaded entry and rebuilds the previous, next and picker handlers. The adapter callbacks, drag
 * start and release all share actionMode, so the speed dial is hidden and drags are refused while
 * a selection action mode runs.
 */
package app.library.list;

import app.effects.params.Mixdown;
import app.effects.params.MediaItem;
import app.effects.params.NamedUuid;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;
import app.list.DragCallback;
import app.ui.EditDialogs;

import dialog.DialogBuilder;
import app.selection.Selector;
import app.sort.SortDialog;
import playback.service.TrackUtils;

import util.ColorResolver;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.gartetec.speedadjuster.separation.TrackStrings;
import com.gartetec.speedadjuster.widget.SwitchIconView;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.gartetec.speedadjuster.R;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Controls the track list screen: toolbar, speed dial actions and mixdown navigation.
 */
public class SeparationController implements ItemListener {

    /**
     * Callbacks to the owning screen: onDismiss after an item is opened, onReset from the
     * complete/skip speed dial action, and onRenameTrack once the rename dialog is confirmed.
     */
    public interface Listener {
        void onDismiss();

        void onReset();

        void onRenameTrack(MediaItem clip, String newName, String newLabel);
    }

    private final Activity activity;
    private final View emptyView;
    private final TextView titleView;
    private final SpeedDialView speedDial;
    private final ItemAdapter adapter;
    private final Selector selector;
    private final RecyclerView trackList;
    private final Toolbar toolbar;
    private final SwitchIconView leftSwitch;
    private final SwitchIconView rightSwitch;
    private final MaterialButton trackNameButton;
    private final MaterialButton expandButton;
    private final View navBar;
    private final View previousButton;
    private final View nextButton;
    private final Listener listener;
    /**
     * Background for the analyze action when advanced mode is off; it is resolved in the
     * constructor before updateFirstAction first reads it.
     */
    private final int colorAccent;
    private final LibraryView actions;

    /**
     * Picks the label and background of speed dial slot 0; it stays false until setAdvancedMode is
     * called.
     */
    private boolean advancedMode = false;
    /**
     * Non-null only while the adapter's selection action mode runs; startDragIfIdle refuses drags
     * while it is set, and finishActionMode and onDeselectAll clear it.
     */
    private ActionMode actionMode;

    /**
     * Project id from the last bindState; it is null before the first setState, so replaceItems
     * would receive null and the sort dialog's default-project flag would be false.
     */
    private UUID selectedId;
    /**
     * Entry from the last onItemClick; the analyze action does nothing while it is null.
     */
    private TrackEntry loadedEntry;

    /**
     * The lambdas and anonymous classes built here capture the actions parameter, not the field,
     * so they work even though the field is assigned only on the last line. adapter and toolbar,
     * by contrast, are read from the fields when the callbacks fire, after construction.
     */
    public SeparationController(Activity activity, View container, Selector library, LibraryView actions, Listener listener) {
        this.listener = listener;

        this.activity = activity;
        this.selector = library;
        // Must be set before the updateFirstAction call below, which uses it as the slot 0
        // background.
        colorAccent = ColorResolver.resolve(activity, R.attr.colorControlActivated) - 0x80000000;
        trackList = container.findViewById(R.id.tracks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setReverseLayout(false);
        trackList.setLayoutManager(layoutManager);

        // Each intermediate move reorders only the adapter, and the final from/to pair goes to
        // LibraryView.moveItem once the drag completes.
        DragCallback moveHelper = new DragCallback(new DragCallback.MoveListener() {
            @Override
            public void onMoveCompleted(int from, int to) {
                actions.moveItem(from, to);
            }

            @Override
            public void onItemMoved(int from, int to) {
                // The target is clamped to the last position, so with 5 items a move to 7 becomes
                // a move to 4.
                adapter.moveItem(from, Math.min(adapter.getItemCount() - 1, to));
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(moveHelper);
        touchHelper.attachToRecyclerView(trackList);


        emptyView = container.findViewById(R.id.empty_track_list);
        speedDial = container.findViewById(R.id.fab);
        // The three actions are added only when the speed dial is empty, so a view that already
        // holds items is not filled twice. Their order matters because updateFirstAction replaces
        // slot 0 and addCompleteAction replaces slot 2.
        if (speedDial.getActionItems().size() == 0) {
            speedDial.addActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_analyze, R.drawable.ic_graphic_eq_24dp).setLabel(R.string.action_separate).create());
            // Restyles slot 0 at once with the non-advanced label and accent background, since
            // advancedMode is still false here.
            updateFirstAction();

            speedDial.addActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_edit, R.drawable.ic_edit_24dp).setLabel(R.string.edit_label).create());
            speedDial.addActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_complete, R.drawable.ic_done_24dp).setLabel(R.string.action_complete).create());
        }

        speedDial.setOnActionSelectedListener(actionItem -> onSpeedDialAction(library, activity, actions, actionItem));

        speedDial.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
            }
        });

        // Adapter callbacks drive action mode, opening, replacing and renaming items; the final
        // argument routes drag handles through startDragIfIdle.
        adapter = new ItemAdapter(activity, new ItemAdapter.ActionListener() {
            @Override
            public void onDeselectAll() {
                // Leaving selection brings back the speed dial and clears actionMode, so dragging
                // works again.
                speedDial.show();
                actionMode = null;
            }


            @Override
            public void startActionMode(ActionMode.Callback callback) {
                speedDial.hide();
                // The action mode is started on the toolbar and kept, so finishActionMode can
                // close it later.
                actionMode = toolbar.startActionMode(callback);
            }


            @Override
            public void onConfirmedAction(List clips) {
                // Replacements are tied to the project id stored by the last bindState.
                actions.replaceItems(selectedId, clips);
            }


            @Override
            public void onOpen(UUID chosenId) {
                // Collapses the filter search view before playing the chosen item and dismissing
                // the screen.
                toolbar.collapseActionView();
                if (actions != null) {
                    actions.playItem(chosenId);
                }
                listener.onDismiss();
            }


            @Override
            public void onPrimaryAction(List items) {
                library.onItemsPicked(items);
            }

            @Override
            public void onArtworkClick(MediaItem clip) {
                // Any running selection mode is closed before the rename dialog opens.
                finishActionMode();
                showRenameDialog(clip);
            }

        }, holder -> startDragIfIdle(touchHelper, holder));
        // Scroll state is restored only once the adapter has items, so a restore that arrives
        // before bindState fills the list is not spent on an empty list.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        trackList.setAdapter(adapter);

        toolbar = container.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // Items left on a reused toolbar by an earlier controller are dropped, so the search
        // listeners bind to this controller's adapter.
        menu.clear();
        addMenuItems(menu);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(actions, item));

        titleView = container.findViewById(R.id.title);
        titleView.setOnClickListener(v -> library.onTitleClicked());

        leftSwitch = container.findViewById(R.id.switch_left);
        // Both switches only ask LibraryView to refresh; their enabled look is set by setEnabled.
        leftSwitch.setOnClickListener(v -> actions.refresh());


        rightSwitch = container.findViewById(R.id.switch_right);
        rightSwitch.setOnClickListener(v -> actions.refresh());

        trackNameButton = container.findViewById(R.id.track_name);
        expandButton = container.findViewById(R.id.expand_button);
        navBar = container.findViewById(R.id.navigation);
        previousButton = container.findViewById(R.id.previous);
        nextButton = container.findViewById(R.id.next);
        expandButton.setOnClickListener(v -> library.onExpandClicked());
        // The expand button shows an indeterminate circular progress icon; setVisible controls
        // whether the button appears.
        expandButton.setIcon(IndeterminateDrawable.createCircularDrawable(expandButton.getContext(), new CircularProgressIndicatorSpec(expandButton.getContext(), null, 0, R.style.Widget_SpeedAdjuster_CircularProgressIndicator_Small)));


        this.actions = actions;
    }

    /**
     * Closes any open selection action mode.
     */
    public void release() {
        finishActionMode();
    }

    @Override
    public void setSongs(List mixdowns) {

    }


    /**
     * Example sources are ignored; any other media item is opened through the Selector.
     */
    @Override
    public void setFilter(MediaItem.UriMediaItem mediaItem) {
        if (!TrackUtils.isExampleSource(mediaItem)) {
            selector.openMediaItem(mediaItem);
        }
    }


    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
        updateFirstAction();
    }


    /**
     * Shows a long snackbar whose Open action passes the track id to openSeparatedTrack.
     */
    @Override
    public void selectItem(UUID trackId) {
        Snackbar.make(activity.findViewById(android.R.id.content),
                        "Separation complete", Snackbar.LENGTH_LONG)
                .setAction("Open", v -> openSeparatedTrack(trackId, v))
                .show();
    }

    /**
     * A null entry yields an empty mixdown list, which hides the navigation bar.
     */
    @Override
    public void onItemClick(TrackEntry entry, Mixdown selectedMixdown) {
        loadedEntry = entry;
        adapter.setHighlight(entry);
        postNavigationUpdate(entry != null ? entry.getSources() : Collections.emptyList(), selectedMixdown);


    }

    /**
     * reportFullyDrawn runs on the calling thread, while binding goes through runOnUiThread, which
     * runs it at once on the UI thread and queues it from any other thread.
     */
    @Override
    public void setState(ProjectStore.ExportRequest projectSummary, boolean separated) {
        activity.reportFullyDrawn();
        activity.runOnUiThread(() -> bindState(projectSummary, separated));
    }

    @Override
    public void setEnabled(boolean enable) {
        leftSwitch.setIconEnabled(enable);
        rightSwitch.setIconEnabled(enable);
    }

    /**
     * Asks whether to split the track; the accept button passes true to the consumer and the
     * reject button passes false.
     */
    @Override
    public void setCallback(BooleanConsumer action) {
        new DialogBuilder(activity)
                .setTitle(R.string.split_track_title)
                .setMessage(R.string.split_track_message)
                .setPositiveButton(R.string.split_track_title_accept, (dialog, which) -> action.accept(true))
                .setNegativeButton(R.string.split_track_reject, (dialog, which) -> action.accept(false))
                .show();
    }

    @Override
    public void setVisible(boolean separated) {
        // Posted to the UI thread, like setState, because it changes a view.
        activity.runOnUiThread(() -> setStemButtonVisible(separated));

    }

    private void postNavigationUpdate(List<Mixdown> tracks, Mixdown selectedTrack) {
        activity.runOnUiThread(() -> updateNavigation(tracks, selectedTrack));
    }

    private void showRenameDialog(MediaItem item) {
        EditDialogs.showEditDialog(activity, R.string.rename_title,
                item.getTitle(), item.getName(), (newName, newLabel) -> onRenameConfirmed(item, newName, newLabel));
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }


    private void showTrackList() {
        emptyView.setVisibility(View.GONE);
        trackList.setVisibility(View.VISIBLE);
    }

    private void bindState(ProjectStore.ExportRequest clip, boolean separated) {
        // Stores the project id used later by sort and item updates.
        selectedId = clip.projectUuid;

        CharSequence label = clip.label;
        // A null label falls back to the untitled-project string.
        titleView.setText(label == null ? activity.getText(R.string.untitled_project) : label);

        List trackChoices = clip.clipUuids;
        adapter.setItems(trackChoices);
        // A null list does not count as empty here, so the track list stays visible; only an empty
        // list shows the empty view.
        if (trackChoices != null && trackChoices.isEmpty()) {
            showEmptyState();
        } else {
            showTrackList();
        }

        // The separated flag switches the adapter's selection mode and the label of speed dial
        // slot 2.
        adapter.setSelectionMode(separated);
        addCompleteAction(separated);
    }

    private void openSeparatedTrack(UUID mixdown, View view) {
        // Passes the separated track's id to LibraryView.removeItem.
        actions.removeItem(mixdown);
    }

    private void setStemButtonVisible(boolean visible) {
        expandButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Orders mixdowns by their localized quality names with String.compareTo, so the order is
     * case-sensitive and follows the display language.
     */
    private int compareTrackNames(Mixdown a, Mixdown b) {
        String nameA = activity.getString(TrackStrings.getTrackQualityRes(a.getQuality()));
        String nameB = activity.getString(TrackStrings.getTrackQualityRes(b.getQuality()));
        return nameA.compareTo(nameB);
    }

    private void selectTrack(Mixdown track) {
        // Picker choice callback; like previous and next, it passes the chosen mixdown's id to
        // LibraryView.removeItem.
        actions.removeItem(track.getUuid());
    }

    private void pickTrack(List<Mixdown> tracks, Mixdown media, View view) {
        Context context = trackNameButton.getContext();
        // The picker gets the same sorted list; choosing a row calls selectTrack, and confirming a
        // removal calls LibraryView.showDetails.
        new TrackPickerDialog(context, this::selectTrack, actions::showDetails).showPicker(tracks, media);
    }

    private void selectPreviousTrack(List<Mixdown> tracks, Mixdown media, View browser) {
        // Wraps around: with 3 tracks and the selection at 0, this gives (0 - 1 + 3) % 3 = 2, and
        // adding the size keeps the operand non-negative. If the selection is absent, indexOf
        // returns -1 and the result is 1.
        int index = (tracks.indexOf(media) - 1 + tracks.size()) % tracks.size();
        actions.removeItem(tracks.get(index).getUuid());
    }

    private void selectNextTrack(List<Mixdown> tracks, Mixdown media, View browser) {
        // With 3 tracks, index 2 wraps to (2 + 1) % 3 = 0; an absent selection (-1) gives 0.
        int index = (tracks.indexOf(media) + 1) % tracks.size();
        actions.removeItem(tracks.get(index).getUuid());
    }

    /**
     * The handlers set here capture this call's sorted list and selection, so they act on the
     * state from the latest onItemClick.
     */
    private void updateNavigation(List<Mixdown> tracks, Mixdown selectedTrack) {
        // With zero or one mixdown there is nothing to switch to, so the bar is hidden and the
        // name button loses its handler.
        if (tracks.size() <= 1) {
            trackNameButton.setOnClickListener(null);
            navBar.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.VISIBLE);

            if (selectedTrack != null) {
                trackNameButton.setText(TrackStrings.getTrackQualityRes(selectedTrack.getQuality()));
            } else {
                trackNameButton.setText("");
            }

            /* Sort all but the first mixdown */
            List<Mixdown> sorted = new ArrayList<>(tracks);
            // subList is a view, so sorting it reorders the copy in place while index 0 stays put.
            // The picker relies on that first entry staying first, because it shows no remove
            // button at position 0.
            sorted.subList(1, sorted.size()).sort((a, b) -> compareTrackNames(a, b));

            trackNameButton.setOnClickListener(view -> pickTrack(sorted, selectedTrack, view));
            previousButton.setOnClickListener(view -> selectPreviousTrack(sorted, selectedTrack, view));
            nextButton.setOnClickListener(view -> selectNextTrack(sorted, selectedTrack, view));
        }
    }

    private void onRenameConfirmed(MediaItem item, String newName, String newLabel) {
        listener.onRenameTrack(item, newName, newLabel);
    }

    /**
     * Every branch returns false, including ids that match no action.
     */
    private boolean onSpeedDialAction(Selector library, Activity activity, LibraryView actions, SpeedDialActionItem actionItem) {
        int actionId = actionItem.getId();
        if (actionId == R.id.menu_item_analyze) {
            // Analyze does nothing until a song is loaded.
            if (loadedEntry != null) {
                // Analysis runs on the id of the loaded entry's default range.
                library.analyze(loadedEntry.getDefaultRange().getId());
            }
            return false;
        } else if (actionId == R.id.menu_item_complete) {
            listener.onReset();
            return false;
        } else if (actionId == R.id.menu_item_edit) {
            // Throws NullPointerException here, before any dialog appears, if no LibraryView was
            // supplied.
            Objects.requireNonNull(actions);
            // The edit dialog starts from fixed texts and hands the edited pair to
            // LibraryView.setHeader.
            EditDialogs.showEditDialog(activity, R.string.edit_label,
                    "Multitrack", "Up Tempo", (newName, newLabel) -> actions.setHeader(newName, newLabel));
            return false;
        }

        return false;
    }


    /**
     * Drags started from an item handle are ignored while a selection action mode is active.
     */
    private void startDragIfIdle(ItemTouchHelper touchHelper, RecyclerView.ViewHolder viewHolder) {
        if (actionMode == null) {
            touchHelper.startDrag(viewHolder);
        }
    }

    private boolean onMenuItemSelected(LibraryView actions, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.list_sort) {
            // The boolean tells the dialog whether the shown project is the default one, by
            // comparing selectedId with NamedUuid.DEFAULT_ID; the chosen order goes back through
            // LibraryView.setSortOrder.
            SortDialog.show(activity, actions.getSortOrder(), NamedUuid.DEFAULT_ID.equals(selectedId),
                    actions::setSortOrder);
            return true;
        }

        // Other ids, the filter item among them, are left to default handling.
        return false;
    }

    private void addMenuItems(Menu menu) {
        // Both items show their titles (Filter, Sort) as their words, not icons.
        MenuItem search = menu.add(Menu.NONE, R.id.list_filter, Menu.NONE, R.string.title_list_filter);
        // COLLAPSE_ACTION_VIEW lets the item expand into the SearchView and collapse back, and
        // collapsing fires the listener below.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView filterView = new SearchView(toolbar.getContext());
        search.setActionView(filterView);
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the filter, so the full list returns.
                adapter.setFilter("");
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        filterView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every text change, so submitting has nothing left to do.
                adapter.setFilter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

        MenuItem menuItem = menu.add(Menu.NONE, R.id.list_sort, Menu.NONE, R.string.title_list_sort);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        trackList.setVisibility(View.GONE);
    }

    /**
     * Slot 2 keeps the complete id in both cases, so only the label changes, and onSpeedDialAction
     * still routes it to onReset.
     */
    private void addCompleteAction(boolean separated) {

        if (separated) {
            speedDial.replaceActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_complete,
                            R.drawable.ic_done_24dp)
                    .setLabel(R.string.action_skip)
                    .create(), 2);
        } else {
            speedDial.replaceActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_complete,
                            R.drawable.ic_done_24dp)
                    .setLabel(R.string.action_complete)
                    .create(), 2);
        }
    }

    /**
     * Slot 0 always keeps the analyze id and icon. Advanced mode uses the separate label with a
     * fixed background; otherwise the tap label is shown on colorAccent.
     */
    private void updateFirstAction() {
        if (!advancedMode) {
            speedDial.replaceActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_analyze,
                            R.drawable.ic_graphic_eq_24dp)
                    .setFabBackgroundColor(colorAccent)
                    .setLabel(R.string.action_tap)
                    .create(), 0);

        } else {
            speedDial.replaceActionItem(new SpeedDialActionItem.Builder(R.id.menu_item_analyze,
                            R.drawable.ic_graphic_eq_24dp)
                    .setFabBackgroundColor(0x80000000)
                    .setLabel(R.string.action_separate)
                    .create(), 0);
        }

    }

}
