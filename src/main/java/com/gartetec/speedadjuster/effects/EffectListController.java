/*
 * Drives the effects RecyclerView. A SectionedAdapter shows sections, which include an
 * ItemListAdapter of effect rows, and an ItemTouchHelper reorders the effects by drag. The
 * constructor adds no sections, so nothing shows until setEditMode has run. submitList stores the
 * current list; that stored list also bounds drag targets and resolves the ids picked for
 * deletion.
 */
package com.gartetec.speedadjuster.effects;

import app.list.BaseViewHolder;
import app.list.ItemBinder;
import app.list.ItemListAdapter;
import app.list.DragCallback;
import app.list.SectionedAdapter;
import app.list.SelectionModeController;
import app.list.SelectionSectionAdapter;
import app.list.StaticItemAdapter;

import app.effects.EffectType;

import app.effects.params.EqSettings;

import app.playback.PlayerControls;

import M3.SpeedAdapters;

import util.ListMapper;
import util.ViewUtils;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import navigation.Navigator;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import java.util.List;
import java.util.UUID;

public class EffectListController {

    private final SpeedAdapters eventHandler;
    private final SectionedAdapter adapter;
    private final ItemListAdapter listDiffer;
    private final Navigator navigator;
    private final AppCompatActivity activity;
    private final LifecycleOwner lifecycleOwner;
    private final PlayerControls effectLookup;
    /**
     * Raw list of BaseEffect items as last submitted; it starts out empty.
     */
    private List effects = List.of();

    public EffectListController(RecyclerView recyclerView, Navigator navigator, AppCompatActivity activity, LifecycleOwner lifecycleOwner, PlayerControls effectLookup, SpeedAdapters eventHandler) {
        this.eventHandler = eventHandler;
        this.adapter = new SectionedAdapter();
        this.navigator = navigator;
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.effectLookup = effectLookup;

        // The differ moves its row on each step of a drag, and the player controls get a single
        // move when the drag ends. Both clamp the target to the last effect index, so a drop onto
        // a trailing static row lands on the last effect: with 3 effects, a target of 3 becomes 2.
        DragCallback.MoveListener itemMoveListener = new DragCallback.MoveListener() {
            @Override
            public void onMoveCompleted(int fromPosition, int toPosition) {
                effectLookup.moveEffect(fromPosition, Math.min(effects.size() - 1, toPosition));
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                listDiffer.moveItem(fromPosition, Math.min(effects.size() - 1, toPosition));
            }
        };

        DragCallback c = new DragCallback(itemMoveListener);
        ItemTouchHelper h = new ItemTouchHelper(c);

        // The delegate gets the helper so that each row's drag handle can start a drag through
        // touchHelper::startDrag.
        listDiffer = new ItemListAdapter(new EffectAdapterDelegate(h), null);

        // The given view serves only as a root; the list is the view with id entries, found
        // through its findViewById.
        recyclerView = recyclerView.findViewById(R.id.entries);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemViewCacheSize(20);

        h.attachToRecyclerView(recyclerView);
    }

    /**
     * The list's last row is its add action (inert while locked): it opens the chooser of effect
     * types.
     */
    private void onRemoveConfirmed(SelectionSectionAdapter itemSelectionHandler, View v, Void i) {
        // An active selection is finished first; the chooser follows after a short delay.
        if (itemSelectionHandler.getSelection().get()) {
            itemSelectionHandler.clearSelection();
            // The 400 ms delay lets the selection finish before the chooser opens.
            new Handler().postDelayed(navigator::addEffect, 400);
        } else {
            navigator.addEffect();
        }
    }

    /**
     * Both branches clear the sections first, so calling this again replaces the rows rather than
     * stacking them.
     */
    public void setEditMode(boolean disable) {
        if (disable) {
            adapter.clearSections();
            ItemListAdapter listDiffer = this.listDiffer;
            AppCompatActivity activity = this.activity;
            LifecycleOwner lifecycleOwner = this.lifecycleOwner;
            PlayerControls effectLookup = this.effectLookup;
            // The selection confirms effect ids; the player removes the effects themselves.
            SelectionSectionAdapter.SelectionListener provider = ids -> effectLookup.removeEffects(
                    ListMapper.filter(effects, effect -> ids.contains(((BaseEffect) effect).getUuid())));
            SelectionModeController.SelectionFilter filter = t -> true;
            // Any effect may be selected, and the selection decoration goes on each row's
            // clickable child view.
            SelectionSectionAdapter.ViewDecorator lookup = v -> v.findViewById(R.id.clickable);
            // The selection section wraps the effect differ and offers a delete action with this
            // icon and label; the listener above maps the confirmed ids back to effects.
            SelectionSectionAdapter selection = new SelectionSectionAdapter(listDiffer, activity, lifecycleOwner, R.drawable.ic_selection_delete, R.string.delete_effects, provider, filter, lookup);
            adapter.addSection(selection);
            // The trailing row passes the selection section to onRemoveConfirmed, so a tap can end
            // an active selection before the chooser opens.
            adapter.addSection(new StaticItemAdapter(99, R.layout.remove_effect_item, (v, i) -> onRemoveConfirmed(selection, v, (Void) i)));
        }else {
            adapter.clearSections();
            // Outside edit mode, an equalizer placeholder is shown, collapsed and bound to
            // EqSettings.DEFAULT with 0.0 on each bind, followed by a row whose click does
            // nothing.
            adapter.addSection(new StaticItemAdapter(98, R.layout.equalizer_placeholder, null) {
                @Override
                public void onBindViewHolder(BaseViewHolder holder, int position) {
                    ViewUtils.setExpanded(holder.itemView, false);
                    new EqualizerView(holder.itemView).bind(EqSettings.DEFAULT, 0.0);
                }
            });
            adapter.addSection(new StaticItemAdapter(97, R.layout.remove_effect_item, (v, i) -> {}));
        }
    }

    public void updateEffect(BaseEffect newEffect) {
        // Only scrolls the list to the row keyed by the effect's UUID; the row's content is not
        // rebound here.
        listDiffer.scrollToItem(newEffect.getUuid());
    }

    public void submitList(List effects) {
        // The list is stored before the differ gets it, so drag clamping and the delete filter
        // read the same list the rows show.
        this.effects = effects;
        listDiffer.setItems(effects);
    }

    private class EffectAdapterDelegate implements ItemBinder {

        final ItemTouchHelper touchHelper;

        @Override
        public BaseEffectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            EffectFactory effectFactory = ServiceLocator.getEffectsRegistry(parent.getContext());
            // Reverses getViewType, which returns the type's ordinal: view type N is the Nth
            // EffectType constant.
            EffectType type = EffectType.values()[viewType];
            return effectFactory.createViewHolder(inflater, parent, type, touchHelper::startDrag, eventHandler);
        }

        @Override
        public Object getItemKey(Object item) {
            // Rows are keyed by UUID, the same key that scrollToItem uses in updateEffect.
            return getEffectId((BaseEffect) item);
        }

        @Override
        public int getViewType(int position, Object item) {
            return getEffectType(position, (BaseEffect) item);
        }

        public UUID getEffectId(BaseEffect effect) {
            return effect.getUuid();
        }

        public int getEffectType(int position, BaseEffect effect) {
            return effect.getType().ordinal();
        }

        private EffectAdapterDelegate(ItemTouchHelper touchHelper) {
            this.touchHelper = touchHelper;
        }
    }
}
