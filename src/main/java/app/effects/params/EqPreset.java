/*
 * Defines named five-band EQ gain curves plus a final Custom entry whose gains are null. A
 * preset's position in PRESETS is the preset index that EqSettings uses and that createEq saves as
 * 'eqpreset'.
 */
package app.effects.params;

public class EqPreset {

    public static final EqPreset[] PRESETS = {
            new EqPreset("Normal",      new double[]{+3, 0, 0, 0, +3}),
            new EqPreset("Classical",   new double[]{+5, +3, -2, +4, +4}),
            new EqPreset("Dance",       new double[]{+6, 0, +2, +4, +1}),
            new EqPreset("Flat",        new double[]{0, 0, 0, 0, 0}),
            new EqPreset("Folk",        new double[]{+3, 0, 0, +2, -1}),
            new EqPreset("Heavy Metal", new double[]{+4, +1, +9, +3, 0}),
            new EqPreset("Hip Hop",     new double[]{+5, +3, 0, +1, 3}),
            new EqPreset("Jazz",        new double[]{+4, +2, -2, +2, 5}),
            new EqPreset("Pop",         new double[]{-1, +2, +5, +1, -2}),
            new EqPreset("Rock",        new double[]{+5, +3, -1, +3, 5}),
            new EqPreset("Custom",      null),
    };

    /**
     * Custom comes last, so this index is 10. EqSettings treats this index, like any negative one,
     * as carrying its own gains.
     */
    public static final int CUSTOM_INDEX = PRESETS.length - 1;

    private final String name;
    final double[] gains;

    public EqPreset(String name, double[] gains) {
        this.name = name;
        this.gains = gains;
    }

    public String getName() {
        return name;
    }
}
