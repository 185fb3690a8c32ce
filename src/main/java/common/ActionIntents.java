package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartetec.speedadjuster.export.OpenFileActivity;

import errors.ErrorFormatter;
import playback.service.ErrorCode;

/** The PendingIntents behind the export notifications' taps and actions. */
public final class ActionIntents {
    private ActionIntents() {
    }

    public static PendingIntent openApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request codes 120, 123 and 124 keep these PendingIntents apart, so one never replaces
        // another.
        return PendingIntent.getActivity(context, 120, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent openFile(Context context, Uri uri, String mimeType) {
        return OpenFileActivity.createOpenFileIntent(context, uri, mimeType);
    }

    /** OpenFileActivity without a file removes the done notification and finishes. */
    public static PendingIntent dismiss(Context context) {
        // With no file in the intent, OpenFileActivity only removes the notification.
        return PendingIntent.getActivity(context, 123, new Intent(context, OpenFileActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the app with the error's text as the intent's EXTRA_TEXT. */
    public static PendingIntent failure(Context context, ErrorCode code, Exception e) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, ErrorFormatter.format(context, code, e));
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the latest error
        // text is the one delivered.
        return PendingIntent.getActivity(context, 124, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
