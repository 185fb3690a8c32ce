/*
 * Static wrappers over speed-dial's UiUtils that shrink, enlarge, rotate and colour the fabs, plus
 * a rotation helper for a RotatedDrawable. rotateOpened and rotateClosed share one private body
 * and both ignore their context, so the direction comes only from the from and to angles the
 * caller passes.
 */
package helpers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gartetec.speeddial.RotatedDrawable;
import com.leinardi.android.speeddial.UiUtils;

/** Animations and colours of the marker control's fabs, over speed-dial's UiUtils. */
public final class FabHelper {
    private FabHelper() {
    }

    /** Shrinks the fab away after the delay (ms); the callers' third argument is not used. */
    public static void hideFab(View fab, int delay, int unused) {
        UiUtils.shrinkAnim(fab, delay);
    }

    /**
     * Grows the fab back after the delay in ms. The third argument is ignored here too.
     */
    public static void showFab(View fab, int delay, int unused) {
        UiUtils.enlargeAnim(fab, delay);
    }

    public static Drawable getRotatedDrawable(Drawable drawable, float angle) {
        return UiUtils.getRotateDrawable(drawable, angle);
    }

    public static int getThemeColor(Context context) {
        return UiUtils.getAccentColor(context);
    }

    public static void rotateOpened(Context context, RotatedDrawable drawable, float from, float to, boolean animate) {
        rotate(drawable, from, to, animate);
    }

    public static void rotateClosed(Context context, RotatedDrawable drawable, float from, float to, boolean animate) {
        rotate(drawable, from, to, animate);
    }

    /**
     * A null drawable is skipped. When animating, ObjectAnimator finds setRotation on the drawable
     * by reflection and runs from `from` to `to`; otherwise `from` is ignored and the drawable
     * jumps straight to `to`.
     */
    private static void rotate(RotatedDrawable drawable, float from, float to, boolean animate) {
        if (drawable == null) {
            return;
        }
        if (animate) {
            ObjectAnimator.ofFloat(drawable, "rotation", from, to).start();
        } else {
            drawable.setRotation(to);
        }
    }
}
