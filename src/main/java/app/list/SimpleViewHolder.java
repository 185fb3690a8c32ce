/*
 * Holder for a static row: inflates the given layout without attaching it to the parent, and bind
 * ignores its data.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class SimpleViewHolder extends BaseViewHolder {

    public SimpleViewHolder(LayoutInflater inflater, ViewGroup group, int viewLayoutId) {
        super(inflater.inflate(viewLayoutId, group, false));
    }

    @Override
    public void bind(Object data) {
    }
}
