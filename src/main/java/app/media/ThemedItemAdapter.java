/*
 * A base binder for rows keyed by their label text and drawn with a selection state. The
 * constructor resolves the selectable background drawable once from a style and stores it in
 * itemBackgroundRes. SelectableViewHolder takes such a resource id to restore rows that are not
 * selected. Its bind switches between that background and a raised look in the primary color.
 */
package app.media;

import app.list.BaseViewHolder;
import app.list.SingleTypeItemBinder;

import app.effects.params.LabelText;

import androidx.core.view.ViewCompat;

import util.ColorResolver;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.gartetec.speedadjuster.R;

public abstract class ThemedItemAdapter extends SingleTypeItemBinder {

    final int itemBackgroundRes;

    public ThemedItemAdapter(Context context, int typeId) {
        super(typeId);

        int[] attrs = { R.attr.selectableItemBackground };

        // Reads the attribute from the given style rather than the current theme. The id is 0 when
        // the style does not define it, and the TypedArray must be recycled after reading.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.SelectableItemBackgroundStyle, attrs);
        itemBackgroundRes = a.getResourceId(0, 0);
        a.recycle();
    }

    @Override
    public Object getItemKey(Object item) {

        // Keys compare by text only, so two items with equal text count as the same row whatever
        // else differs.
        return toKey((LabelText) item);
    }

    public final ItemKey toKey(LabelText item) {
        return new ItemKey(item);
    }

    public static class ItemKey {

        final LabelText item;

        public ItemKey(LabelText album) {
            this.item = album;
        }

        @Override
        public boolean equals(Object o) {
            // hashCode uses the same text, keeping equals and hashCode consistent for hash-based
            // lookups.
            return o instanceof ItemKey && ((ItemKey) o).item.text.equals(item.text);
        }

        @Override
        public int hashCode() {
            return item.text.hashCode();
        }
    }

    static abstract class SelectableViewHolder extends BaseViewHolder {

        private final int backgroundResId;

        public SelectableViewHolder(View itemView, int backgroundResId) {
            super(itemView);
            this.backgroundResId = backgroundResId;
        }

        @Override
        public void bind(Object item) {

            // Selection must be set on the view before bind, since it is read here. Both branches
            // set background and elevation, so a reused view never keeps the other state.
            if (itemView.isSelected()) {

                int primaryColor = ColorResolver.resolveColorAttr(itemView.getContext(), R.attr.colorPrimary);
                itemView.setBackgroundColor(primaryColor);

                float elevation = itemView.getContext().getResources().getDimension(R.dimen.elevation_less);
                ViewCompat.setElevation(itemView, elevation);

            } else {

                ViewCompat.setElevation(itemView, 0);
                itemView.setBackgroundResource(backgroundResId);
            }
        }
    }
}
