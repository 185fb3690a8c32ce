/*
 * A RecyclerView that shows either itself or a separate empty view, depending on the adapter's
 * item count. setAdapter moves a single data observer from the old adapter to the new one and then
 * refreshes the state. The observer refreshes it again on each full onChanged notification. Only
 * one of the two views is visible at a time, and nothing changes until both an adapter and an
 * empty view are set.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only onChanged is overridden, so item-range notifications such as notifyItemInserted do not
     * refresh the empty state.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            final boolean shouldShowEmptyView = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(shouldShowEmptyView ? View.VISIBLE : View.GONE);
            setVisibility(shouldShowEmptyView ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregistering first stops a replaced adapter from calling back into this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        updateEmptyState();
    }

    /**
     * Setting the empty view does not refresh the state by itself. It takes effect on the next
     * setAdapter call or onChanged notification.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

}
