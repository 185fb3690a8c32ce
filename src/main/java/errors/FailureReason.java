package errors;

import playback.service.ErrorCode;

/**
 * An error code that is reported to the user (see ErrorFormatter); other codes are silent.
 */
public interface FailureReason extends ErrorCode {
}
