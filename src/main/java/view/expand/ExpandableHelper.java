/*
 * Keeps an expanded flag and a component id hint for a view. On save it writes both into a Bundle
 * under fixed keys, and on restore it reads them back. When restore finds the view expanded, it
 * tells a parent CoordinatorLayout that the view changed so its dependent views can update.
 */
package view.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Saves and restores the expanded state of an {@link Expandable} view.
 */
public final class ExpandableHelper {

    private final View view;

    private boolean expanded = false;

    private int expandedComponentIdHint = 0;

    public ExpandableHelper(Expandable expandable) {
        // The Expandable passed in must also be a View, or this cast throws ClassCastException.
        this.view = (View) expandable;
    }

    private void notifyCoordinatorLayout() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }

    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void onRestoreInstanceState(Bundle state) {
        // Missing keys fall back to not expanded and a hint of 0, matching the field defaults.
        expanded = state.getBoolean("expanded", false);
        expandedComponentIdHint = state.getInt("expandedComponentIdHint", 0);
        if (expanded) {
            notifyCoordinatorLayout();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putBoolean("expanded", expanded);
        state.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return state;
    }

    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }

}
