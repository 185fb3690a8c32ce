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

import java.util.Objects;

public abstract class NotificationPermissionHelper {

    /**
     * Handles the result of a permission request for notification permissions.
     *
     * @param activity The activity that requested the permission.
     * @param requester The object responsible for requesting permissions.
     * @param requestCode The request code passed in {@link #requestNotificationPermission(Context, PermissionRequester, int)}.
     * @param permissions The requested permissions.
     * @param grantResult The grant results for the corresponding permissions
     *     which is either {@link PackageManager#PERMISSION_GRANTED} or
     *     {@link PackageManager#PERMISSION_DENIED}.
     */
    public static void onRequestPermissionsResult(
        Activity activity,
        PermissionRequester requester,
        int requestCode,
        String[] permissions,
        int[] grantResult
    ) {
        // Returns when the first permission was granted or when nothing was requested. An empty
        // grantResult with permissions present counts as denied. requestCode is not checked here.
        if ((grantResult.length != 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) || permissions.length <= 0)
        return;

        // Only permissions[0] chooses between the rationale dialog, which can request again, and
        // the settings message.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            showRationaleDialog(activity, requester, requestCode);
        } else {
            showSettingsDialog(activity);
        }
    }

    /**
     * Requests notification permission on Android 13+ (API 33). No-op on older versions.
     *
     * @param context The context used to check for existing permission.
     * @param requester The object responsible for requesting the permission.
     * @param requestCode The code to identify this permission request.
     */
    public static void requestNotificationPermission(
        Context context,
        PermissionRequester requester,
        int requestCode
    ) {
        // Below API 33 no request is made, so no permission result follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // Makes no request when the permission is already granted.
        if (needsNotificationPermission(context)) {
            requester.requestPermissions(
                new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                requestCode
            );
        }
    }

    private static boolean needsNotificationPermission(Context context) {
        // requireNonNull throws before any check if context is null.
        return ContextCompat.checkSelfPermission(
            Objects.requireNonNull(context),
            Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED;
    }

    private static void showSettingsDialog(Activity activity) {
        PermissionMessages.show(
            activity,
            R.string.debug_string_permission_notification_denied
        );
    }

    private static void showRationaleDialog(
        Activity activity,
        PermissionRequester requester,
        int requestCode
    ) {
        // OK reruns requestNotificationPermission with the same requestCode, including its
        // API-level and already-granted checks.
        DialogLauncher.show(
            activity,
            0,
            R.string.debug_string_permission_notification_rationale,
            android.R.string.ok,
            () -> requestNotificationPermission(activity, requester, requestCode)
        );
    }
}
