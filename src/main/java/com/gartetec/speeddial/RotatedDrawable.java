/*
 * Wraps one drawable in a single-layer LayerDrawable and rotates the canvas about the bounds'
 * centre before drawing it, so animating setRotation spins the wrapped drawable.
 */
package com.gartetec.speeddial;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** A drawable drawn rotated about its centre; the rotation is animatable ("rotation"). */
public class RotatedDrawable extends LayerDrawable {
    private float rotation;

    public RotatedDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        // The callback redraws the host with the new angle.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Restoring to the saved count keeps the rotation from affecting whatever is drawn on the
        // canvas afterwards.
        int save = canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
