package helpers;

import android.app.Activity;
import android.widget.Toast;

/** Shows a short message to the user. */
public final class MessageHelper {
    private MessageHelper() {
    }

    public static void show(Activity activity, int messageId) {
        // messageId is a string resource id; the toast stays for the long duration.
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }
}
