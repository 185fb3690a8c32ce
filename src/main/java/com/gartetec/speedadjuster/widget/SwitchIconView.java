package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Icon button with an on/off state: the icon is drawn dimmed while off.
 */
public class SwitchIconView extends AppCompatImageView {
    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconEnabled(boolean enabled) {
        // Off draws at 77 of 255, about 30% opacity; on is fully opaque.
        setImageAlpha(enabled ? 255 : 77);
    }
}
