/*
 * Draws a wrapped arrow icon rotated about the centre of its bounds, turning it between 0 degrees
 * (pointing down, the start state) and 180 degrees (pointing up). setUp and setDown act only when
 * the direction actually changes, either jumping straight to the angle or running an
 * ObjectAnimator that drives setRotationDegrees by property name. Bounds, alpha, colour filter and
 * tint all pass through to the wrapped drawable, which does the painting.
 */
package com.gartetec.speedadjuster.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.gartetec.speedadjuster.R;

import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;

public class UpDownArrowDrawable extends Drawable implements TintAwareDrawable {
    private boolean pointingDown = true;
    private float rotationDegrees;

    private final Drawable drawable;

    public UpDownArrowDrawable(Context context) {
        // Its own copy of the art's state: a tint set on one arrow (the track list sheet's) no longer
        // colours every other (the effect cards', the stem levels').
        this.drawable = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_up_down_24px).mutate();
    }

    public void animateUp() {
        setUp(true);
    }

    /**
     * The flag flips at once, even while an animation is still running, so a second call in the
     * same direction does nothing.
     */
    public void setUp(boolean animate) {
        if (pointingDown) {
            if (animate) {
                ObjectAnimator.ofFloat(this, "rotationDegrees", 0.0f, 180.0f).start();
            } else {
                setRotationDegrees(180.0f);
            }
        }
        pointingDown = false;
    }

    public void animateDown() {
        setDown(true);
    }

    /**
     * Mirror of setUp: from 180 back to 0 degrees, and only when currently up.
     */
    public void setDown(boolean animate) {
        if (!pointingDown) {
            if (animate) {
                ObjectAnimator.ofFloat(this, "rotationDegrees", 180.0f, 0.0f).start();
            } else {
                setRotationDegrees(0.0f);
            }
        }
        pointingDown = true;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(this.rotationDegrees, bounds.centerX(), bounds.centerY());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Keep
    public void setRotationDegrees(float degrees) {
        if (degrees != this.rotationDegrees) {
            this.rotationDegrees = degrees;
            invalidateSelf();
        }
    }

    @Override
    @Keep
    public void setTint(int tintColor) {
        DrawableCompat.setTint(drawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}
