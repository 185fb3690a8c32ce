package presentation;

/**
 * Pitch is in cents; SpeedFormatter turns 100 cents into one semitone.
 */
public interface ParamFormatter {

    /** Pitch in cents. */
    String formatPitch(int pitch);

    /** Tempo as a factor, 1.0 being unchanged. */
    String formatTempo(double tempo);
}
