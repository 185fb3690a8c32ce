package app.effects.params;

/**
 * Read-only view of the waveform's scroll state (app.playback.ScrollState).
 */
public interface ScrollModel {
    /**
     * All values are doubles read from the scroll state; nothing here changes it.
     */
    double getLength();

    double getPosition();

    double getStart();

    double getPlayhead();

    double getEnd();

    double getZoom();
}
