/*
 * Checks and requests read access to video media, choosing the permission by API level:
 * READ_MEDIA_VIDEO from 33, WRITE_EXTERNAL_STORAGE from 23, and user-selected partial access from
 * 34. A fragment calls requestMediaPermission with request code 615 and forwards its results to
 * onRequestPermissionsResult. That method reports granted, denied or not this request. On denial
 * it shows a rationale dialog that re-requests, or a denied message, unless partial access is
 * already in place.
 */
package permission;

import com.gartetec.speedadjuster.R;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.gartetec.speedadjuster.R;

import util.DialogLauncher;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public abstract class VideoPermissionHelper {

    /**
     * True only on API 34 and above, when full READ_MEDIA_VIDEO is not granted but the
     * user-selected permission is; below 34 it is always false.
     */
    public static boolean hasPartialMediaAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false;
        }
        return
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 34 either full or user-selected access counts, so a partial grant passes here while
     * hasPartialMediaAccess tells the two apart.
     */
    public static boolean hasMediaAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Processes the result of a permission request for video content.
     *
     * @param fragment The PermissionFragment that requested the permission.
     * @param requestCode The request code passed to {@link #requestMediaPermission(Fragment)}.
     * @param permissions The requested permissions.
     * @param grantResult The grant results; {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                    or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     * @return {@code true} if permission granted, {@code false} if denied,
     *         {@code null} if the request code does not match.
     */
    public static Boolean onRequestPermissionsResult(
        Fragment fragment,
        int requestCode,
        String[] permissions,
        int[] grantResult
    ) {
        // The return type is Boolean rather than boolean so that null can mark results belonging
        // to other requests.
        if (requestCode != 615)
            return null;

        // Only the first result is read, since one permission is requested at a time; an empty
        // result array counts as denied.
        if (grantResult.length == 0 || grantResult[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (permissions.length > 0) {
                // requireNonNull fails fast if the fragment is no longer attached to an activity.
                Activity activity = Objects.requireNonNull(fragment.getActivity());
                // With partial access granted no dialog is shown, though the result is still
                // false.
                if (!hasPartialMediaAccess(activity)) {
                    // The rationale dialog's OK button re-requests; otherwise a denied message is
                    // shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                        showRationaleDialog(activity, fragment);
                    } else {
                        showSettingsDialog(activity);
                    }
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Requests permission to read video media from content storage.
     *
     * @param fragment The PermissionFragment initiating the request.
     */
    public static void requestMediaPermission(Fragment fragment) {
        // Below API 23 no request is made, so no result for 615 follows from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fragment.requestPermissions(
                new String[]{ Manifest.permission.READ_MEDIA_VIDEO },
                615
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                615
            );
        }
    }

    private static void showSettingsDialog(Activity activity) {
        PermissionMessages.show(
            activity,
            R.string.debug_string_permission_storage_denied
        );
    }

    private static void showRationaleDialog(Activity activity, Fragment fragment) {
        DialogLauncher.show(
            activity,
            0,
            R.string.debug_string_permission_storage_rationale,
            android.R.string.ok,
            () -> requestMediaPermission(fragment)
        );
    }
}
