/*
 * Renders the launcher drawable into a square ARGB bitmap sized to the system's notification
 * large-icon width.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.gartetec.speedadjuster.R;

public final class AppIcons {
    private AppIcons() {
    }

    /** The app's icon drawn into a bitmap, for a notification's large icon. */
    public static Bitmap getLargeIcon(Context context) {
        Drawable icon = context.getDrawable(R.drawable.ic_launcher);
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A drawable draws into its bounds, so they must match the bitmap before draw() for the
        // icon to fill it.
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
