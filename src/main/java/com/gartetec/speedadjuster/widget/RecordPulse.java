package com.gartetec.speedadjuster.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A ring that grows from the centre and fades out, over and over, shown in a button while it is
 * busy; the view is redrawn on each animation frame.
 */
public class RecordPulse extends Drawable {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs from 0 to 1 each second, repeating until release(); fraction sets both the radius share
     * and the fade.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public RecordPulse(View view, float strokePx, int color) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokePx);
        paint.setColor(color);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            // Invalidates the host view directly, so each frame is drawn even without a drawable
            // callback.
            view.invalidate();
        });
    }

    public void start() {
        // A second start while running does not restart the pulse.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /** Stops the animation for good; the drawable is not used afterwards. */
    public void release() {
        // After this no animation frame touches the view.
        animator.removeAllUpdateListeners();
        animator.cancel();
    }

    @Override public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is centred on the circle, so its width is taken off to keep the ring inside
        // the bounds. E.g. 100x80 bounds and a 4px stroke: (80 - 4) / 2 = 38.
        float maxRadius = (Math.min(bounds.width(), bounds.height()) - paint.getStrokeWidth()) / 2f;
        // The ring fades as it grows: alpha 255 at fraction 0, 127 at 0.5, 0 at 1.
        paint.setAlpha((int) (255 * (1f - fraction)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * fraction, paint);
    }

    @Override public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        // Translucent because the ring fades and leaves the rest of the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
