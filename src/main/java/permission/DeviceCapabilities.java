package permission;

import com.gartetec.speedadjuster.R;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import com.gartetec.speedadjuster.R;

import playback.service.UriAccessChecker;

import util.DialogLauncher;

public abstract class DeviceCapabilities {

    /**
     * Delegates entirely to UriAccessChecker.
     */
    public static boolean hasStorageAccess(Context context) {
        return UriAccessChecker.hasReadPermission(context);
    }

    /**
     * Handles the result of a permission request initiated by {@link #requestStoragePermission}.
     *
     * @param activity The current activity.
     * @param requester The object responsible for requesting permissions.
     * @param requestCode The request code passed from {@link #requestStoragePermission}
     *     to identify this permission request.
     * @param permissions The requested permissions.
     * @param grantResult The grant results for the corresponding permissions
     *     which is either {@link PackageManager#PERMISSION_GRANTED} or
     *     {@link PackageManager#PERMISSION_DENIED}.
     * @param action Run when the permission was granted; may be null.
     */
    public static void onRequestPermissionsResult(
        Activity activity,
        PermissionRequester requester,
        int requestCode,
        String[] permissions,
        int[] grantResult,
        Runnable action
    ) {
        // requestCode is not checked, so callers must pass only results for this request. An empty
        // grantResult counts as denied. A null action is skipped.
        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            if (action != null) {
                action.run();
            }
            return;
        }

        if (permissions.length > 0) {
            // Only permissions[0] chooses between the rationale and the settings message. An empty
            // permissions array shows nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                showRationaleDialog(activity, requester, requestCode);
            } else {
                showSettingsDialog(activity);
            }
        }
    }

    /**
     * Starts a permission request for audio media storage access.
     *
     * @param requester The object needed to request the permission.
     * @param requestCode The request code to identify this permission request.
     */
    public static void requestStoragePermission(PermissionRequester requester, int requestCode) {
        String permission;

        // API 33 and up requests READ_MEDIA_AUDIO, and API 23 to 32 requests
        // WRITE_EXTERNAL_STORAGE. Below 23 there are no runtime permissions, so no request is made
        // and no result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            return;
        }

        requester.requestPermissions(new String[]{ permission }, requestCode);
    }

    private static void showSettingsDialog(Activity activity) {
        PermissionMessages.show(
            activity,
            R.string.debug_string_permission_storage_denied
        );
    }

    private static void showRationaleDialog(
        Activity activity,
        PermissionRequester requester,
        int requestCode
    ) {
        // OK requests again with the same requester and requestCode.
        DialogLauncher.show(
            activity,
            0,
            R.string.debug_string_permission_storage_rationale,
            android.R.string.ok,
            () -> requestStoragePermission(requester, requestCode)
        );
    }
}
