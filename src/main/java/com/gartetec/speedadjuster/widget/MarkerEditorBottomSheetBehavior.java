/*
 * Sizes a bottom sheet from its parent before the standard BottomSheetBehavior lays it out,
 * leaving a gap at the top with a minimum height.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.gartetec.speedadjuster.R;

public class MarkerEditorBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
  private int topOffset = 0;
  private int minHeight = 0;

  public MarkerEditorBottomSheetBehavior() {
    super();
  }

  public MarkerEditorBottomSheetBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.MarkerEditorBottomSheetBehavior,
            0, 0);

    try {
      // Indices 0 and 1 are the two attributes' positions within the styleable; an absent
      // attribute keeps 0.
      topOffset = (int) typedArray
          .getDimension(0, topOffset);
      minHeight = (int) typedArray
          .getDimension(1, minHeight);
    } finally {
      typedArray.recycle();
    }
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
    ViewGroup.LayoutParams params = child.getLayoutParams();
    // Height is parent minus topOffset, raised to minHeight but never past the parent: parent 800,
    // offset 100 gives 700; parent 300, offset 100, minHeight 400 gives 200, raised to min(300,
    // 400) = 300.
    params.height = parent.getHeight() - topOffset;
    if (params.height < minHeight) {
      params.height = Math.min(parent.getHeight(), minHeight);
    }
    child.setLayoutParams(params);
    return super.onLayoutChild(parent, child, layoutDirection);
  }
}
