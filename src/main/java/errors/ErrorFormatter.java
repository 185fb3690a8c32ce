package errors;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.audio.FailedToOpenException;

import java.io.IOException;

import playback.service.ErrorCode;

/**
 * Turns error codes into the text shown to the user, and tells expected failures (bad file, no
 * access, no space) from ones worth a crash report.
 */
public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    public static String format(Context context, ErrorCode code, Throwable error) {
        // Idle is what the player reports while no song is loaded yet.
        if (code instanceof ErrorCode.Idle) {
            return context.getString(R.string.tutorial_open_file_text);
        }
        // Enum codes show their constant name, others their class name; e.g.
        // SeparationError.MODEL_UNAVAILABLE shows as MODEL_UNAVAILABLE.
        String name = code instanceof Enum ? ((Enum<?>) code).name() : code.getClass().getSimpleName();
        return context.getString(R.string.error_with_code, name);
    }

    public static void show(Activity activity, FailureReason reason, Exception error) {
        // A FailureReason is an ErrorCode, so it goes through the same formatting.
        Toast.makeText(activity, format(activity, reason, error), Toast.LENGTH_LONG).show();
    }

    public static void showError(Activity activity, FailureReason reason, Exception error) {
        show(activity, reason, error);
    }

    public static void report(Context context, ErrorCode code, Exception error) {
        Toast.makeText(context, format(context, code, error), Toast.LENGTH_LONG).show();
    }

    public static void applyHint(Context context, TextView hintView, ErrorCode code, Exception error) {
        int hint;
        // The checks run in order, so a SecurityException gets the permission hint whatever the
        // code.
        if (code == AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NEED_READ_STORAGE_PERMISSION
                || code == AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NO_PERMISSION
                || error instanceof SecurityException) {
            hint = R.string.error_hint_permission;
        } else if (code == AccessErrorCode.ACCESS_OUT_OF_SPACE) {
            hint = R.string.error_hint_space;
        } else {
            hint = R.string.error_hint_other;
        }
        hintView.setText(context.getString(hint));
    }

    /** Expected failures: I/O, missing permission, a file that cannot be opened. */
    public static boolean isExpected(Throwable error) {
        return error instanceof IOException || error instanceof SecurityException
                || error instanceof FailedToOpenException;
    }

    /**
     * Expected failures are also the ignorable and loggable ones; all three tests agree.
     */
    public static boolean isIgnorable(Throwable error) {
        return isExpected(error);
    }

    public static boolean isLoggable(Throwable error) {
        return isExpected(error);
    }
}
