/*
 * Holds the immutable outcome of an operation: either a success with an untyped value, or a
 * failure with an ErrorCode and an optional exception. Instances come only from the static
 * factories, because the constructor is private.
 */
package app.effects.params;

import androidx.annotation.Nullable;

import playback.service.ErrorCode;

public class Result {
    private final boolean success;
    private final ErrorCode error;
    private final Object value;
    private final Exception exception;

    private Result(boolean success, Object value, ErrorCode error, Exception e) {
        this.success = success;
        this.value = value;
        this.error = error;
        exception = e;
    }

    /**
     * Rebuilds a failure with the same error and exception so it can be passed on, and a
     * successful argument throws IllegalStateException.
     */
    public static Result copyFailure(Result errorResult) {
        if (errorResult.success) {
            throw new IllegalStateException();
        }
        return new Result(false, null, errorResult.error, errorResult.exception);
    }

    public static Result failure(ErrorCode error, @Nullable Exception exception) {
        return new Result(false, null, error, exception);
    }

    public static Result success(Object value) {
        return new Result(true, value, null, null);
    }

    public Exception getException() {
        return exception;
    }

    public ErrorCode getError() {
        return error;
    }

    /**
     * Null on failure. Callers cast the value, as WaveformResult does to WaveformData.
     */
    public Object getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }
}
