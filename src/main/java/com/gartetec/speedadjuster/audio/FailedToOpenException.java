/*
 * An IOException that carries an ErrorCode; the shorter constructor uses the code's toString as
 * the message, so it requires a non-null code.
 */
package com.gartetec.speedadjuster.audio;

import java.io.IOException;

import playback.service.ErrorCode;

public class FailedToOpenException extends IOException {
    private final ErrorCode errorCode;

    public FailedToOpenException(ErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, errorCode.toString());
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public FailedToOpenException(ErrorCode errorCode, Throwable cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
