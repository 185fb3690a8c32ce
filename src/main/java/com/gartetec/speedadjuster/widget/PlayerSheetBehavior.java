/*
 * Positions a CoordinatorLayout child at one of two resting tops and animates between them with a
 * ViewDragHelper. Expanded puts the child's bottom on the parent's bottom; collapsed leaves only
 * the peek height showing. onLayoutChild computes both offsets, records the child in a weak
 * reference and creates the helper, so setState before the first layout only stores the requested
 * state. Movements report a slide fraction and state changes to a StateChangeCallback, and the
 * state survives instance saving. The peek height is either a fixed dimension or, in auto mode,
 * derived from the parent's width.
 */
package com.gartetec.speedadjuster.widget;

import androidx.core.math.MathUtils;

import androidx.core.view.ViewCompat;

import androidx.customview.view.AbsSavedState;

import androidx.customview.widget.ViewDragHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;


public class PlayerSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {



    /**
     * Holds one of four state constants: the public ones are resting states, while DRAGGING and
     * SETTLING are transient.
     */
    private int state = STATE_COLLAPSED;

    private ViewDragHelper dragHelper;

    /**
     * True in auto peek mode, where onLayoutChild derives the peek height instead of using
     * peekHeight.
     */
    private boolean fitToContents;

    private int parentHeight;

    /**
     * Lower bound for the auto peek height, loaded from the Material resources on first layout in
     * auto mode.
     */
    private int minPeekHeight;

    private int peekHeight;

    /**
     * expandedOffset and collapsedOffset are the child's top in each resting state, recomputed on
     * every layout.
     */
    private int expandedOffset;

    private int collapsedOffset;

    public static final int STATE_EXPANDED = 3;

    public static final int STATE_COLLAPSED = 4;

    /**
     * Weak, so it does not keep a detached child alive; null until the first layout.
     */
    private WeakReference viewRef;

    private StateChangeCallback callback;

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No child or pointer is ever accepted for a touch capture.
            return false;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // 1 is ViewDragHelper's dragging state.
            if (state == 1) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Every helper-driven move, including settle frames, reports a slide fraction.
            dispatchOnSlide(top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int targetState;
            // An upward fling expands, a downward one collapses, and a release at rest picks the
            // nearer offset. With offsets 200 and 800, a top of 450 is 250 from expanded and 350
            // from collapsed, so it expands.
            if (yvel < 0) {
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (yvel == 0) {
                int currentTop = releasedChild.getTop();
                if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            // A true result means the view still has to travel, so SETTLING is reported and a
            // runnable finishes the move frame by frame; otherwise the view is already in place.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The drag range is the distance between the two resting tops.
            return collapsedOffset - expandedOffset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps any move between the expanded and collapsed tops; the horizontal position is
            // pinned below.
            return MathUtils.clamp(top, expandedOffset, collapsedOffset);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }
    };


    /**
     * The fraction is 0 at the collapsed top and 1 at the expanded top. Below the collapsed top it
     * is negative, measured over the distance to the parent's bottom. Offsets 200 and 800 with top
     * 500 give 300 / 600 = 0.5; top 900 in a 1000 px parent gives -100 / 200 = -0.5.
     */
    private void dispatchOnSlide(int top) {
        View bottomSheet = (View) viewRef.get();
        if (bottomSheet != null && callback != null) {
            if (top > collapsedOffset) {
                callback.onSlide(bottomSheet, (float) (collapsedOffset - top) /
                        (parentHeight - collapsedOffset));
            } else {
                callback.onSlide(bottomSheet, (float) (collapsedOffset - top) /
                        (collapsedOffset - expandedOffset));
            }
        }
    }

    /**
     * Repeated states are dropped, so the callback hears only real changes; the new state is
     * stored even when no callback is set.
     */
    private void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        View bottomSheet = (View) viewRef.get();
        if (bottomSheet != null && callback != null) {
            callback.onStateChanged(bottomSheet, state);
        }
    }

    /**
     * Throws IllegalArgumentException unless the view is a CoordinatorLayout child whose behavior
     * is this class.
     */
    public static PlayerSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params)
                .getBehavior();
        if (!(behavior instanceof PlayerSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with PlayerSheetBehavior");
        }
        return (PlayerSheetBehavior) behavior;
    }

    public PlayerSheetBehavior() {
    }


    /**
     * Runs from the post in setState, after the pending layout has refreshed the offsets.
     */
    private void settleAfterLayout(final View child, final int state) {
        startSettlingAnimation(child, state);
    }

    /**
     * Only the two resting states are accepted. smoothSlideViewTo returning false means the child
     * already sits at the target, so the state is set directly.
     */
    private void startSettlingAnimation(View child, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = collapsedOffset;
        } else if (state == STATE_EXPANDED) {
            top = expandedOffset;
        } else {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        if (dragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
        } else {
            setStateInternal(state);
        }
    }

    /**
     * Reads the peek height from the Material BottomSheetBehavior layout attributes. A raw value
     * equal to AUTO selects auto mode; otherwise the pixel dimension is used, with AUTO as the
     * fallback when the attribute is absent.
     */
    public PlayerSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.BottomSheetBehavior_Layout);
        TypedValue value = a.peekValue(com.google.android.material.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight);
        if (value != null && value.data == AUTO) {
            setPeekHeight(value.data);
        } else {
            setPeekHeight(a.getDimensionPixelSize(com.google.android.material.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, AUTO));
        }
        a.recycle();
    }
    
    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        PlayerSheetBehavior.SavedState ss = (PlayerSheetBehavior.SavedState) state;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        int savedState = ss.state;
        // A drag or settle does not survive restoring, so those states come back as collapsed;
        // onLayoutChild then places the child by the restored state.
        if (savedState == STATE_DRAGGING || savedState == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = savedState;
        }
    }

    
    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        // Saves only the state int beside the parent's own state.
        return new PlayerSheetBehavior.SavedState(super.onSaveInstanceState(parent, child), state);
    }

    private static final int AUTO = -1;

    private static final int STATE_DRAGGING = 1;

    private static final int STATE_SETTLING = 2;

    public final int getState() {
        return state;
    }

    public void setBottomSheetCallback(StateChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Before the first layout, only resting states are stored and others are ignored; if the child
     * is gone, nothing happens. Non-resting states after layout reach startSettlingAnimation,
     * which throws.
     */
    public final void setState(final int state) {
        if (state == this.state) {
            return;
        }
        if (viewRef == null) {
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED) {
                this.state = state;
            }
            return;
        }
        final View child = (View) viewRef.get();
        if (child == null) {
            return;
        }
        // Start the animation; wait until a pending layout if there is one.
        ViewParent parent = child.getParent();
        // Posting happens only when the child has already been laid out and its parent has a
        // layout pending, so the slide uses offsets from that layout.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isLaidOut(child)) {
            child.post(() -> settleAfterLayout(child, state));
        } else {
            startSettlingAnimation(child, state);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Turns on fitsSystemWindows for the child when the parent has it.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            ViewCompat.setFitsSystemWindows(child, true);
        }
        // The top is saved because the parent's layout below resets the child's position, and a
        // drag or settle in progress must resume where it was.
        int savedTop = child.getTop();
        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection);
        // Offset the bottom sheet
        parentHeight = parent.getHeight();
        int peekHeight;
        if (fitToContents) {
            if (minPeekHeight == 0) {
                minPeekHeight = parent.getResources().getDimensionPixelSize(
                        com.google.android.material.R.dimen.design_bottom_sheet_peek_height_min);
            }
            // Auto mode leaves a 16:9 area of the parent's width above the peek, clamped from
            // below. A 1080 x 1920 parent gives 1920 - 607 = 1313 px of peek if that exceeds the
            // minimum.
            peekHeight = Math.max(minPeekHeight,
                    parentHeight - parent.getWidth() * 9 / 16);
        } else {
            peekHeight = this.peekHeight;
        }
        // Expanded places the child's bottom on the parent's bottom, or its top at 0 when the
        // child is taller; collapsed is never above expanded. Continuing the example with a 1920
        // px child, expanded is 0 and collapsed is 607.
        expandedOffset = Math.max(0, parentHeight - child.getHeight());
        collapsedOffset = Math.max(parentHeight - peekHeight, expandedOffset);
        // offsetTopAndBottom shifts relative to where the parent placed the child. Resting states
        // add their offset; transient states add back the difference to the saved top.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, expandedOffset);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        // The helper is created once and reused across layouts.
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // Refreshed on every layout so it follows the child currently being laid out.
        viewRef = new WeakReference<>(child);
        return true;
    }


    /**
     * AUTO switches to auto mode. Other values leave auto mode, store the height clamped to zero,
     * and update collapsedOffset until the next layout recomputes it. Returns early when nothing
     * changes.
     */
    private void setPeekHeight(int peekHeight) {
        if (peekHeight == AUTO) {
            if (!fitToContents) {
                fitToContents = true;
            } else {
                return;
            }
        } else {
            if (fitToContents || this.peekHeight != peekHeight) {
                fitToContents = false;
                this.peekHeight = Math.max(0, peekHeight);
                collapsedOffset = parentHeight - peekHeight;
            } else {
                return;
            }
        }
        // Trigger a layout to account for the new offsets
        if (state == STATE_COLLAPSED && viewRef != null) {
            // Only a collapsed sheet depends on the peek height, so an expanded one is not relaid
            // out; nothing happens before the first layout.
            View view = (View) viewRef.get();
            if (view != null) {
                view.requestLayout();
            }
        }
    }

    /**
     * Receives slide fractions from dispatchOnSlide and every distinct state change, including the
     * transient values 1 and 2.
     */
    public abstract static class StateChangeCallback {
        public abstract void onSlide(View bottomSheet, float slideOffset);

        public abstract void onStateChanged(View bottomSheet, int newState);

    }

    /**
     * The parcel holds the parent's state followed by one int, and the reading constructor must
     * keep that order.
     */
    protected static class SavedState extends AbsSavedState {
        final int state;

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            state = source.readInt();
        }

        SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        /**
         * ClassLoaderCreator lets the framework pass a class loader for the nested parent state;
         * the plain variant passes null.
         */
        public static final Parcelable.Creator<PlayerSheetBehavior.SavedState> CREATOR = new ClassLoaderCreator<PlayerSheetBehavior.SavedState>() {
            @Override
            public PlayerSheetBehavior.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new PlayerSheetBehavior.SavedState(in, loader);
            }

            @Override
            public PlayerSheetBehavior.SavedState createFromParcel(Parcel in) {
                return new PlayerSheetBehavior.SavedState(in, null);
            }

            @Override
            public PlayerSheetBehavior.SavedState[] newArray(int size) {
                return new PlayerSheetBehavior.SavedState[size];
            }
        };
    }


    /**
     * Drives a settle one animation frame at a time, then sets the target state.
     */
    private class SettleRunnable implements Runnable {

        private final View view;

        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling(true) advances one step and returns true while movement remains;
            // the runnable reposts itself until then.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }
}
