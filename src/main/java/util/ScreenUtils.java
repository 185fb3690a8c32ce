/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on the activity's window, where it holds only while that
 * window is visible; keepScreenOn is an alias.
 */
package util;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void keepScreenOn(Activity activity, boolean keepOn) {
        setKeepScreenOn(activity, keepOn);
    }
}
