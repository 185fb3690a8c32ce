/*
 * Defines the unchecked exception raised for JSON errors.
 */
package com.gartetec.speedadjuster.myjson;

/**
 * Unchecked exception for JSON errors.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Copies the cause's message, so a cause without a message yields a null message.
     */
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
