/*
 * A Material slider that marks the position of value 0 with a short vertical line. The line is
 * drawn before the slider's own drawing, so the track and thumb paint over it. It takes the active
 * track tint's default colour and is 2 dp wide and 24 dp tall, centred vertically.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ZeroTickSlider extends com.google.android.material.slider.Slider {
    private final float tickHeight;
    private final Paint zeroTickPaint;

    public ZeroTickSlider(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int tickStart = getTrackSidePadding();
        final int tickEnd = getWidth() - tickStart;
        float usableWidth = (float) (tickEnd - tickStart);

        // Maps 0 linearly across the track between the side paddings. Example: a range of -1 to 1,
        // a width of 300 and padding of 30 give 30 + 240 * 0.5 = 150. If 0 lies outside the range,
        // the tick lands beyond the track ends.
        final float zeroTickPos = tickStart +
                usableWidth * ((0 - getValueFrom()) / (getValueTo() - getValueFrom()));
        final float zeroTickTop = (getHeight() / 2f) - (tickHeight / 2);
        final float zeroTickBottom = (getHeight() / 2f) + (tickHeight / 2);

        canvas.drawLine(zeroTickPos, zeroTickTop, zeroTickPos, zeroTickBottom, zeroTickPaint);

        super.onDraw(canvas);
    }

    public ZeroTickSlider(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        zeroTickPaint = new Paint();
        zeroTickPaint.setStyle(Paint.Style.STROKE);
        zeroTickPaint.setColor(getTrackActiveTintList().getDefaultColor());

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        zeroTickPaint.setStrokeWidth((int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics));

        this.tickHeight = TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, displayMetrics);
    }
}
