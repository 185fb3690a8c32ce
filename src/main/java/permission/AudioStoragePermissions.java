/*
 * Runs an action only once microphone access is granted, plus external storage write access below
 * Android Q. runWhenGranted either runs the action at once or stores it in pendingAction and
 * requests the missing permissions with request code 300. The host must forward its permission
 * results to onRequestPermissionsResult. That method runs the stored action if the permissions now
 * hold; otherwise it shows a rationale dialog, whose OK button calls runWhenGranted again with the
 * same action, or a denied message.
 */
package permission;

import com.gartetec.speedadjuster.R;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.gartetec.speedadjuster.R;

import util.DialogLauncher;

public class AudioStoragePermissions {

    /**
     * Action waiting on the code-300 result. It is set before each request and cleared after each
     * matching result, so a second request made before the result arrives replaces it.
     */
    private Runnable pendingAction;

    private boolean hasRecordAudioPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void retryWhenGranted(Activity activity, Runnable runnable) {
        runWhenGranted(activity, runnable);
    }

    private void onPermissionsDenied(Activity activity, String[] permissions) {
        // True if any one requested permission wants a rationale; the denied message is shown only
        // when none does.
        boolean rationale = false;
        for (String p : permissions) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }

        if (rationale)
            showRationaleDialog(activity, pendingAction);
        else
            showPermissionDeniedDialog(activity);
    }

    private boolean needsStoragePermission() {
        // From Q on, storage is treated as not needed, so only the microphone is checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q; // API 29 = Android 10
    }

    private boolean needsStorageRequest(Activity activity) {
        return needsStoragePermission() && !hasStoragePermission(activity);
    }

    private void showPermissionDeniedDialog(Activity activity) {
        PermissionMessages.show(
            activity,
            R.string.debug_string_audio_storage_permissions_denied
        );
    }

    private void showRationaleDialog(Activity activity, Runnable runnable) {
        DialogLauncher.show(
            activity,
            0,
            R.string.debug_string_audio_storage_permission_rationale,
            android.R.string.ok,
            () -> retryWhenGranted(activity, runnable)
        );
    }

    public void runWhenGranted(Activity activity, Runnable runnable) {

        boolean hasAudio = hasRecordAudioPermission(activity);
        boolean needStorage = needsStorageRequest(activity);

        if (hasAudio && !needStorage) {
            runnable.run();
            return;
        }

        // Stored before the request because the outcome comes back later through
        // onRequestPermissionsResult.
        pendingAction = runnable;

        String[] perms;

        // Asks only for what is missing. For example, below Q with audio granted but storage not,
        // the final branch requests just WRITE_EXTERNAL_STORAGE.
        if (!hasAudio && needStorage) {
            perms = new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else if (!hasAudio) {
            perms = new String[] { Manifest.permission.RECORD_AUDIO };
        } else {
            perms = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        ActivityCompat.requestPermissions(activity, perms, 300);
    }

    public void onRequestPermissionsResult(
        Activity activity,
        int requestCode,
        String[] permissions,
        int[] grantResult
    ) {
        // Results for other request codes are ignored and leave pendingAction in place.
        if (requestCode != 300) return;

        // Decides by re-checking the current permission state rather than grantResult, so the
        // action runs only when every needed permission holds.
        if (hasRecordAudioPermission(activity) && !needsStorageRequest(activity)) {
            if (pendingAction != null) pendingAction.run();
        } else if (permissions.length > 0) {
            onPermissionsDenied(activity, permissions);
        }

        pendingAction = null;
    }
}
