package J3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.DialogBuilder;

/**
 * Tells the user a permission was refused for good and offers the app's system settings page,
 * the only place it can still be granted.
 */
public final class PermissionDeniedDialog {
    /**
     * No instances; only the static show is used.
     */
    private PermissionDeniedDialog() {
    }

    /**
     * messageId is the string resource shown. OK opens this app's details page in system settings,
     * addressed by its package name. Cancel only closes the dialog.
     */
    public static void show(Activity activity, int messageId) {
        new DialogBuilder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
