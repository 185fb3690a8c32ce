/*
 * Holds an immutable EQ state: a preset index and a private five-element copy of the band gains. A
 * built-in preset takes its gains from EqPreset.PRESETS, while a negative or Custom index keeps
 * gains supplied by the caller. withGain returns a Custom copy, and withPreset returns a new
 * instance instead of changing this one.
 */
package app.effects.params;

import java.util.Arrays;

public class EqSettings {
    public static final int[] BAND_FREQUENCIES = new int[] { 60, 230, 910, 3600, 14000};
    /**
     * Index 3 is the Flat preset, so the default gains are all zero.
     */
    public static final EqSettings DEFAULT = new EqSettings(3);

    private final int preset;
    private final double[] gains;

    private EqSettings(int preset) {
        this(preset, EqPreset.PRESETS[preset].gains);
    }

    public static EqSettings of(int preset, double[] gains) {
        if (preset < 0 || preset == EqPreset.CUSTOM_INDEX) {
            return new EqSettings(gains);
        } else {
            return new EqSettings(preset);
        }
    }

    public int getPreset() {
        return preset;
    }

    public double[] getGains() {
        return Arrays.copyOf(gains, gains.length);
    }

    public EqSettings withGain(int band, double gain) {
        double gains[] = getGains();
        gains[band] = gain;
        return new EqSettings(gains);
    }

    public EqSettings withPreset(int preset) {
        if (preset < 0 || preset == EqPreset.CUSTOM_INDEX) {
            return new EqSettings(preset, gains);
        } else {
            return new EqSettings(preset);
        }
    }

    private EqSettings(double[] gains) {
        this(EqPreset.CUSTOM_INDEX, gains);
    }

    private EqSettings(int preset, double[] gains) {
        this.preset = preset;
        this.gains = new double[5];
        for (int i = 0; i < 5; i++) {
            // A null gains array gives all-zero gains; only the first five entries are read.
            this.gains[i] = gains == null ? 0 : gains[i];
        }
    }
}
