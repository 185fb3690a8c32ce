package app.resources;

import android.app.Activity;

/**
 * Small wrapper over runtime permission requests.
 */
public abstract class PermissionHelper {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 or later; the result comes back to the activity under requestCode.
        activity.requestPermissions(permissions, requestCode);
    }
}
