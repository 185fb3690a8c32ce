/*
 * A seek bar that can draw a short vertical line at its horizontal center, underneath the track
 * and thumb. The line uses the theme accent color, or a copy at the theme's disabled alpha while
 * the bar is disabled. Stroke width and line length are fixed in dp and converted to pixels once,
 * at construction. setDrawCenterLine toggles the line and invalidates so that the next onDraw
 * reflects the change.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.gartetec.speedadjuster.R;

import colors.ColorUtils;

public class CenterLineSeekBar extends AppCompatSeekBar  {

    private final int activeColor;
    private final int disabledColor;
    private final Paint paint = new Paint();
    private final float centerLineLength;

    private boolean drawCenterLine = false;


    @SuppressWarnings({"unused"})
    public CenterLineSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }


    public CenterLineSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        activeColor = ColorUtils.resolveColorOr(context, R.attr.colorAccent, 0x23000000);
        TypedValue tv = new TypedValue();
        float disabledAlpha;
        // Uses the theme's disabledAlpha if defined, otherwise 0.3. For example, 0.3 gives alpha
        // (int)76.5 = 76.
        if (context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tv, true)) {
            disabledAlpha = tv.getFloat();
        } else {
            disabledAlpha = .3f;
        }
        disabledColor = ColorUtils.withAlpha(activeColor, (int)(disabledAlpha * 255));

        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.STROKE);
        var metrics = getResources().getDisplayMetrics();
        paint.setStrokeWidth(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics)
        );

        // 18dp of line length, which is 54px at density 3.
        centerLineLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (drawCenterLine) {
            var x = getWidth() / 2f;
            // y is the top end, which centers the line vertically. On a view 48px high with a 54px
            // line, y = 24 - 27 = -3 and the line runs to 51.
            var y = getHeight() / 2f - centerLineLength / 2;
            paint.setColor(isEnabled() ? activeColor : disabledColor);
            canvas.drawLine(x, y, x, y + centerLineLength, paint);
        }

        // Drawn before super.onDraw so the track and thumb paint over the line.
        super.onDraw(canvas);
    }


    @SuppressWarnings("unused")
    public void setDrawCenterLine(boolean drawCenterLine) {
        this.drawCenterLine = drawCenterLine;
        this.invalidate();
    }

}
