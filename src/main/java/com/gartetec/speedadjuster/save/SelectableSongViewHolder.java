/*
 * RecyclerView row for one saved settings item, created through its nested factory. The factory
 * inflates a data-bound layout and keys each item by its track's unique id. Binding sets the item
 * on the generated binding, applies it at once, and then styles the row by its selected state.
 */
package com.gartetec.speedadjuster.save;

import com.gartetec.speedadjuster.R;

import app.ui.binding.InfoItemBinding;

import app.list.BaseViewHolder;
import app.list.SingleTypeItemBinder;

import app.effects.params.UniqueId2;
import app.effects.params.Sourced;

import androidx.core.view.ViewCompat;

import util.ColorResolver;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

/**
 * List holder for saved settings that can be selected.
 */
class SelectableSongViewHolder extends BaseViewHolder {

    public static class SelectableSongFactory extends SingleTypeItemBinder {

        protected SelectableSongFactory(int viewType) {

            super(viewType);
        }

        @Override
        public Object getItemKey(final Object dataItem) {

            // Items whose tracks share a unique id get the same key.
            return getSongData((Sourced) dataItem);
        }

        @Override
        public SelectableSongViewHolder createViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType) {

            InfoItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.selectable_song_item, parent, false);
            return new SelectableSongViewHolder(binding);
        }

        public UniqueId2 getSongData(final Sourced data) {

            return data.getTrack().getUniqueId();
        }
    }

    private final InfoItemBinding binding;

    public SelectableSongViewHolder(InfoItemBinding binding) {

        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Initialises this view holder
     *
     * @param item The item to display
     */
    @Override
    public void bind(final Object item) {

        this.bindItem((Sourced) item);
    }

    /**
     * Bind to saved settings
     * @param item Settings to display.
     */
    public void bindItem(Sourced item) {

        this.binding.setItem(item);
        // Applying the pending bindings now puts the item's values into the views before the
        // selection styling below runs.
        this.binding.executePendingBindings();

        // Selected rows take the theme's selected colour and a raised elevation. Other rows reset
        // both, because a reused row may still carry the selected style.
        if (this.itemView.isSelected()) {

            int selectColor = ColorResolver.resolve(this.itemView.getContext(), R.attr.colorSelected);
            this.itemView.setBackgroundColor(selectColor);
            ViewCompat.setElevation(
                this.itemView,
                this.itemView
                    .getContext()
                    .getResources()
                    .getDimension(R.dimen.cardview_compat_inset_shadow));
        } else {

            ViewCompat.setElevation(this.itemView, 0.0F);
            // Colour value 0 is fully transparent.
            this.itemView.setBackgroundColor(0);
        }
    }
}
