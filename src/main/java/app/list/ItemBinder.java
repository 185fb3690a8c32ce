/*
 * Lets a list ask, per item, for its view type and key, and create holders.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface ItemBinder {
    int getViewType(final int position, Object item);
    Object getItemKey(Object data);
    BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
}
