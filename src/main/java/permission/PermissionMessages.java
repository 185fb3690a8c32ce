package permission;

import android.app.Activity;
import android.widget.Toast;

/** Tells the user that a permission was denied and must be granted in the system settings. */
public abstract class PermissionMessages {

    /**
     * messageId is a string resource; a long toast leaves time to read the settings hint.
     */
    public static void show(Activity activity, int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }
}
