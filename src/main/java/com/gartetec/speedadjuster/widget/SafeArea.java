/*
 * Frame layout that pads itself by the system bar and display cutout insets, with each edge
 * switchable from XML. The flags are read once in the constructor, the insets listener then sets
 * padding whenever insets arrive, and attaching to a window requests that insets be dispatched
 * again.
 */
package com.gartetec.speedadjuster.widget;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gartetec.speedadjuster.R;

public class SafeArea extends FrameLayout {

    private boolean applyLeft = true;
    private boolean applyTop = true;
    private boolean applyRight = true;
    private boolean applyBottom = true;

    public SafeArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Styleable entries are read by position: 0 bottom, 1 left, 2 right, 3 top, each
            // defaulting to on when unset.
            try (TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SafeArea)) {
                applyLeft = typedArray.getBoolean(1, true);
                applyTop = typedArray.getBoolean(3, true);
                applyRight = typedArray.getBoolean(2, true);
                applyBottom = typedArray.getBoolean(0, true);
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(this, this::applyInsets);
    }

    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        var systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        // Switched-off edges get zero padding, replacing any XML padding; the insets are returned
        // unconsumed so children still receive them.
        view.setPadding(
                applyLeft ? systemBars.left : 0,
                applyTop ? systemBars.top : 0,
                applyRight ? systemBars.right : 0,
                applyBottom ? systemBars.bottom : 0
        );

        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.requestApplyInsets(this);
    }
}
