/*
 * Adapter for one fixed row inflated from a layout resource. It always reports exactly one item,
 * binds nothing, ignores the observer and passes clicks on with a null item, because the row
 * carries no data.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StaticItemAdapter implements ItemAdapter {
    private final int viewType;
    private final ItemClickListener clickListener;
    private final int layoutRes;

    public StaticItemAdapter(final int viewType, final int layoutRes, final ItemClickListener clickListener) {
        super();
        this.viewType = viewType;
        this.clickListener = clickListener;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {}

    @Override
    public void handleClick(View view, int position) {
        // A listener is required: it is called without a null check.
        this.clickListener.onClick(view, null);
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void setCallbacks(AdapterObserver observer) {}

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SimpleViewHolder(inflater, parent, this.layoutRes);
    }

    @Override
    public Integer getItemId(int position) {
        // The layout resource also serves as the row's id, so two such adapters built on the same
        // layout report the same id.
        return this.layoutRes;
    }
}
