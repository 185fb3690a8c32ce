/*
 * Contract for one section of a combined list: item count, binding, view types, holder creation,
 * click handling, item keys and an observer for change reports.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemAdapter {
    int getItemCount();
    void onBindViewHolder(BaseViewHolder viewHolder, int position);

    void handleClick(View view, int position);
    int getItemViewType(int position);

    void setCallbacks(AdapterObserver callbacks);
    BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group, int viewType);
    Object getItemId(int position);
}
