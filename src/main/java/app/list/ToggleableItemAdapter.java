/*
 * Adapter for a single row that can be shown or hidden. It reports one item while visible and none
 * otherwise, and it starts out hidden. show and hide flip the flag and tell the observer of an
 * insert or a removal at position 0. They do so only when the state actually changes, so repeated
 * calls report nothing.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ToggleableItemAdapter implements ItemAdapter {
    private final int viewType;
    private final ItemClickListener clickListener;
    private final int layoutRes;

    private AdapterObserver observer;
    /**
     * Starting false means the row is absent until show is called.
     */
    private boolean visible =  false;

    public ToggleableItemAdapter(final int viewType, final int layoutRes, final ItemClickListener clickListener) {
        super();
        this.viewType = viewType;
        this.clickListener = clickListener;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        return this.visible ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {}

    @Override
    public void handleClick(View view, int position) {
        this.clickListener.onClick(view, null);
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void setCallbacks(AdapterObserver observer) {
        this.observer = observer;
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SimpleViewHolder(inflater, parent, this.layoutRes);
    }

    @Override
    public Integer getItemId(int position) {
        return this.layoutRes;
    }

    public void hide() {
        if(this.visible) {
            this.visible = false;
            // setCallbacks must have supplied an observer before the first real state change,
            // since the observer is called without a null check.
            this.observer.onItemRemoved(0);
        }
    }

    public void show() {
        if(!this.visible) {
            this.visible = true;
            // The count becomes 1 before the observer hears of the insert, so a read of
            // getItemCount during the callback already sees the row.
            this.observer.onItemInserted(0);
        }
    }
}
