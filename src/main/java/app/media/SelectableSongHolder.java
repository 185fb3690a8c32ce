/*
 * Binds NamedUuid tags to toggle rows in a list. The nested factory inflates item_song_toggle and
 * hands every holder it makes the same selectedState field and click listener. bindSong wraps the
 * tag in a SelectionEvent for the layout, styles the row as selected, default or plain, and routes
 * the icon button's clicks to the listener with the tag.
 */
package app.media;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import util.ColorResolver;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import app.effects.params.NamedUuid;
import app.list.BaseViewHolder;
import app.list.ItemClickListener;
import app.list.SingleTypeItemBinder;
import app.ui.binding.ToggleItemBinding;
import com.gartetec.speedadjuster.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

/**
 * View holder that renders a tagged {@link NamedUuid} using {@link ToggleItemBinding}
 */
public class SelectableSongHolder extends BaseViewHolder {
    private final ToggleItemBinding binding;
    /**
     * Shared by every holder from the same factory; the layout reads it through SelectionEvent.
     */
    private final ObservableField selectedState;
    private final ItemClickListener clickHandler;

    SelectableSongHolder(ToggleItemBinding binding, ObservableField selectedState, ItemClickListener clickHandler) {
        super(binding.getRoot());
        this.binding = binding;
        this.selectedState = selectedState;
        this.clickHandler = clickHandler;
    }

    private void onItemClick(NamedUuid tag, View v) {
        clickHandler.onClick(v, tag);
    }

    @Override
    public void bind(Object item) {
        bindSong((NamedUuid)item);
    }

    public void bindSong(final NamedUuid tag) {
        boolean defaultPresent = tag.uuid.equals(NamedUuid.DEFAULT_ID);
        // The default tag gets its own field fixed at false, so changes to the shared selection
        // state never reach that row.
        ObservableField selectedState = defaultPresent ? new ObservableField(false) : this.selectedState;
        binding.setItem(new SelectionEvent(tag, selectedState));
        // Applies the new binding immediately, so a recycled row shows this tag rather than the
        // previous one.
        binding.executePendingBindings();

        // Selected rows take the theme's colorPrimaryDark and are raised. The default tag is
        // raised with a faint tint, and every other row is flat and transparent.
        if (itemView.isSelected()) {
            int selectionColor = ColorResolver.resolve(itemView.getContext(), R.attr.colorPrimaryDark);
            itemView.setBackgroundColor(selectionColor);
            ViewCompat.setElevation(itemView, itemView.getContext().getResources().getDimension(R.dimen.elevation));

        } else if (defaultPresent){
            ViewCompat.setElevation(itemView, itemView.getContext().getResources().getDimension(R.dimen.elevation));
            int defaultColor = itemView.getContext().getResources().getColor(R.color.primary_dark);
            // Sets alpha to 20 of 255, about 8 percent opacity over primary_dark.
            int tintedDefault = ColorUtils.setAlphaComponent(defaultColor, 20);
            itemView.setBackgroundColor(tintedDefault);

        } else {
            ViewCompat.setElevation(itemView, 0);
            // Resets elevation and background a recycled row may carry from an earlier selected or
            // default bind.
            itemView.setBackgroundColor(0);
        }
        // Set on each bind so the lambda captures the tag now shown, not one from an earlier bind.
        binding.iconButton.setOnClickListener(v -> onItemClick(tag, v));
    }

    /**
     * Item binder that creates {@link SelectableSongHolder}s and keys items by their UUID.
     */
    public static class SelectableSongHolderFactory extends SingleTypeItemBinder {
        private final ObservableField selectedState;
        private final ItemClickListener clickHandler;

        public SelectableSongHolderFactory(int resourceId, ObservableField selectedState, ItemClickListener clickHandler) {
            super(resourceId);
            this.selectedState = selectedState;
            this.clickHandler = clickHandler;
        }

        @Override
        public Object getItemKey(Object item) {
            // Items are keyed by UUID alone, so two tags with the same UUID but different names
            // share a key.
            return songId((NamedUuid)item);
        }

        @Override
        public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            ToggleItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_song_toggle, parent, false);
            return new SelectableSongHolder(binding, selectedState, clickHandler);
        }

        public UUID songId(NamedUuid tag) {
            return tag.uuid;
        }
    }

    /**
     * Layout model pairing the tag's name with the selection field the row should read.
     */
    public static class SelectionEvent {
        public final String title;
        public final ObservableField selectedState;

        public SelectionEvent(NamedUuid tag, ObservableField selectedState) {
            this.title = tag.name;
            this.selectedState = selectedState;
        }
    }
}
