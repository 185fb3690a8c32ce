/*
 * Header row built on the separation header layout, hidden until shown and with no click listener.
 * Its text comes from a string resource, set once when its holder is created.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import com.gartetec.speedadjuster.R;

public class TextItemAdapter extends ToggleableItemAdapter {
    private final int textRes;

    public TextItemAdapter(final int viewType, final int textRes) {
        super(viewType, R.layout.separation_header_item, null);
        this.textRes = textRes;
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final BaseViewHolder holder = super.createViewHolder(inflater, parent, viewType);
        ((TextView) holder.itemView).setText(this.textRes);
        return holder;
    }
}
