/*
 * Implements Logger by passing each call, with its arguments unchanged, to the android.util.Log
 * method for the same level. It returns that method's int result.
 */
package logging;

import android.util.Log;

public final class AndroidLogger implements Logger {
    @Override
    public int warn(String tag, String message) {
        return Log.w(tag, message);
    }

    @Override
    public int error(String tag, String message) {
        return Log.e(tag, message);
    }

    @Override
    public int warn(String tag, Throwable throwable) {
        // This overload logs the throwable with no message text.
        return Log.w(tag, throwable);
    }

    @Override
    public int warn(String tag, String message, Throwable throwable) {
        return Log.w(tag, message, throwable);
    }

    @Override
    public int verbose(String tag, String message) {
        return Log.v(tag, message);
    }

    @Override
    public int error(String tag, String message, Throwable throwable) {
        return Log.e(tag, message, throwable);
    }

    @Override
    public int debug(String tag, String message) {
        return Log.d(tag, message);
    }

    @Override
    public int info(String tag, String message) {
        return Log.i(tag, message);
    }
}
