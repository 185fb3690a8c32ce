/*
 * A header row whose label is set once, at construction. bind ignores its item, so the text stays
 * the same when the holder is reused.
 */
package app.media;

import app.list.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

class HeaderViewHolder extends BaseViewHolder {

    HeaderViewHolder(View itemView, String label) {
        super(itemView);

        TextView text = itemView.findViewById(R.id.label);
        text.setText(label);
    }

    @Override
    public void bind(Object item) {
    }
}
