package app.effects;

/**
 * An audio-side effect the processor runs: on/off, and the time range (µs) it acts in.
 */
public interface AudioEffect {
    void setEnabled(boolean enabled);

    /**
     * Times are microseconds. isActive tells whether a time falls inside this range.
     */
    void setActive(long startUs, long endUs);

    boolean isActive(long timeUs);
}
