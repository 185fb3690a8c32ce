package com.gartetec.speedadjuster.widget;

import O.C0_2;
import O.W_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import resources.Styleable;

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
            try (TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.SAFE_AREA)) {
                // Attribute indices follow the styleable order, not left-top-right-bottom; each
                // side defaults to padded.
                applyLeft = typedArray.getBoolean(1, true);
                applyTop = typedArray.getBoolean(3, true);
                applyRight = typedArray.getBoolean(2, true);
                applyBottom = typedArray.getBoolean(0, true);
            }
        }

        W_2.v0(this, this::applyInsets);
    }

    private C0_2 applyInsets(View view, C0_2 insets) {
        // Padding is set from the combined inset of the two inset types; sides switched off get 0,
        // replacing any padding set in the layout.
        var systemBars = insets.f(C0_2.q_2.e() | C0_2.q_2.a());

        view.setPadding(
                applyLeft ? systemBars.a : 0,
                applyTop ? systemBars.b : 0,
                applyRight ? systemBars.c : 0,
                applyBottom ? systemBars.d : 0
        );

        // Insets are returned unchanged so children still receive them.
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests insets again on attach, since the view may be attached after insets were first
        // dispatched.
        W_2.h0(this);
    }
}
