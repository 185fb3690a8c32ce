package presentation;

/**
 * Formats pitch as semitones and tempo as a whole percent with the given format strings.
 */
public class SpeedFormatter implements ParamFormatter {

    private final String pitchFormat;
    private final String tempoFormat;

    public SpeedFormatter(String pitchFormat, String tempoFormat) {
        this.pitchFormat = pitchFormat;
        this.tempoFormat = tempoFormat;
    }

    @Override
    public String formatPitch(int pitch) {
        // Cents to semitones as a float, 150 gives 1.5, so pitchFormat needs a %f-style
        // conversion.
        return String.format(pitchFormat, pitch / 100f);
    }

    @Override
    public String formatTempo(double tempo) {
        // Math.round of a double gives a long, 1.25 gives 125, so tempoFormat needs %d.
        return String.format(tempoFormat, Math.round(tempo * 100));
    }
}
