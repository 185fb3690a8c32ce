/*
 * Error codes used when opening a mix's tracks fails.
 */
package app.sollelia;

import playback.service.ErrorCode;

public enum FailureReason implements ErrorCode {
    FAILED_TO_OPEN_TRACK,
    FAILED_TRACK;
}
