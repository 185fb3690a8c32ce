package permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gartetec.speedadjuster.R;

import dialog.DialogBuilder;

/** Tells that a permission was refused for good; the button opens the app's system settings to grant it. */
final class PermissionMessages {
    private PermissionMessages() {
    }

    static void show(Activity activity, int messageId) {
        new DialogBuilder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.permission_open_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
