/*
 * Resizes a child's button bar each time CoordinatorLayout lays that child out, fitting it to the
 * space below the app bar and a chosen top view, clamped between two dimension resources.
 * toggleExpanded switches which view marks that top edge. Through a weak reference to the last
 * laid-out child, it also starts an animated relayout that reruns the sizing. getFrom recovers the
 * behaviour from a view's layout params so callers can toggle it.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import com.gartetec.speedadjuster.R;

import util.IoUtils;

public class WaveformSizingBehavior extends AppBarLayout.ScrollingViewBehavior {

    private int minHeight;
    private int maxHeight;

    private int bottomViewId;
    private int topViewId;

    private WeakReference viewRef;
    private boolean expanded = false;

    public WaveformSizingBehavior() {
    }

    public WaveformSizingBehavior(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        // Index 1 holds the bottom view id and index 0 the top view id. The array goes to
        // IoUtils.close on both paths, and a failure there during an earlier error is attached to
        // that error as suppressed.
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.WaveformSizingBehavior);
        try {
            this.setBottomViewId(a.getResourceId(1, 0));
            this.setTopViewId(a.getResourceId(0, 0));
        } catch (Throwable e) {
            try {
                IoUtils.close(a);
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        IoUtils.close(a);

        this.minHeight = (int) context.getResources().getDimension(R.dimen.font_choose_dial_height);
        this.maxHeight = (int) context.getResources().getDimension(R.dimen.font_chooser_dial_height_extended);
    }

    private int getBottomInset(View view) {
        // The id must resolve under the given view, or findViewById returns null and getHeight
        // throws.
        if (bottomViewId > 0) {
            return view.findViewById(bottomViewId).getHeight() + view.getPaddingBottom();
        } else {
            return view.getPaddingBottom();
        }
    }

    /**
     * Throws IllegalArgumentException unless the view's layout params are CoordinatorLayout's and
     * carry this behaviour.
     */
    public static WaveformSizingBehavior getFrom(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        } else {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (!(behavior instanceof WaveformSizingBehavior)) {
                throw new IllegalArgumentException("The view is not associated with WaveformSizingBehavior");
            } else {
                return (WaveformSizingBehavior) behavior;
            }
        }
    }

    private void setTopViewId(int topViewId) {
        this.topViewId = topViewId;
    }

    private void setBottomViewId(int bottomViewId) {
        this.bottomViewId = bottomViewId;
    }

    public void toggleExpanded() {
        // Before the first layout no view is held, so only the flag changes and the next layout
        // picks it up. The held child must be a ViewGroup for the transition.
        expanded = !expanded;
        if (viewRef != null) {
            View view = (View) viewRef.get();
            if (view != null) {
                TransitionManager.beginDelayedTransition((ViewGroup) view);
                view.requestLayout();
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean onLayoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection) {
        super.onLayoutChild(parent, child, layoutDirection);

        // Held weakly so the behaviour does not keep a detached view alive.
        this.viewRef = new WeakReference(child);

        if (this.topViewId > 0) {
            // The app bar's bottom is offset by the child's top to put it in parent coordinates.
            // The chosen top view, waveform, button bar and app bar must all exist under the
            // child.
            final int parentHeight = parent.getHeight() - child.getPaddingBottom();

            final View topView = child.findViewById(this.expanded ? R.id.speedHeading : this.topViewId);
            final View waveformView = child.findViewById(R.id.waveformView);
            final View controlsView = child.findViewById(R.id.buttonBar);
            final View headerView = child.findViewById(R.id.appBar);
            final int headerBottom = headerView.getBottom() + child.getTop();
            final int availableHeight = parentHeight - headerBottom;

            final ViewGroup.LayoutParams layoutParams = controlsView.getLayoutParams();

            int requestedHeight = availableHeight;
            // When the whole free area plus the bar still fits the maximum, the request becomes
            // the space below the top view's top plus the waveform's bottom, less the parent's
            // bottom inset.
            if (layoutParams.height + requestedHeight <= this.maxHeight) {
                final int minWaveformHeight = topView.getTop() + waveformView.getBottom();
                requestedHeight = parentHeight - (child.getTop() + minWaveformHeight) - getBottomInset(parent);
            }

            if ((layoutParams.height + requestedHeight) < this.minHeight) {
                requestedHeight = this.minHeight - layoutParams.height;
            }

            // From here requestedHeight is the bar's total height, not an addition. Example: min
            // 200, max 400, bar 250 and a request of -100 give 150, raised to 200, and the 50 px
            // change is applied. Changes of 10 px or less are skipped, since setLayoutParams would
            // trigger another layout pass.
            requestedHeight = Math.min(Math.max(layoutParams.height + requestedHeight, this.minHeight), this.maxHeight);
            if (Math.abs(requestedHeight - layoutParams.height) > 10) {
                layoutParams.height = requestedHeight;
                controlsView.setLayoutParams(layoutParams);
            }
        }


        return true;
    }
}
