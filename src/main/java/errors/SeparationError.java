/*
 * Failure codes of a stem-separation run, which users see as FailureReasons.
 */
package errors;

public enum SeparationError implements FailureReason {
    MODEL_UNAVAILABLE,
    NULL_BUFFER_FACTORY
}
