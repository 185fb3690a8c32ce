package app.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.bluelinelabs.conductor.Controller;

import permission.DeviceCapabilities;

/**
 * The media permission a song list asks for from a Conductor screen. A denial the system will not ask about
 * again is remembered, so the screen can point to the settings instead.
 */
public final class PermissionHelper {
    /**
     * handleResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 5;
    private static final String PREFS = "permissions";
    private static final String DENIED = "media_permanently_denied";

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context) {
        return DeviceCapabilities.hasStorageAccess(context);
    }

    public static void requestPermission(Controller controller) {
        DeviceCapabilities.requestStoragePermission(controller::requestPermissions, REQUEST_CODE);
    }

    public static boolean isPermanentlyDenied(Context context) {
        // A granted permission outweighs a stale denial flag, e.g. once the user allows it in the
        // settings.
        return !hasPermission(context)
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(DENIED, false);
    }

    /** Null when the result is not this helper's request, else whether the permission was granted. */
    public static Boolean handleResult(Controller controller, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        // An empty result, as for an interrupted request, counts as not granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Permanent only when the system no longer shows a rationale; with no activity attached
        // this cannot be asked, so it counts as not permanent.
        boolean permanentlyDenied = !granted && permissions.length > 0 && controller.getActivity() != null
                && !ActivityCompat.shouldShowRequestPermissionRationale(controller.getActivity(), permissions[0]);
        // Every result overwrites the flag, so a grant or an ordinary denial clears it.
        controller.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(DENIED, permanentlyDenied).apply();
        return granted;
    }
}
