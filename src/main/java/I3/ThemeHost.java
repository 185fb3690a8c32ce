package I3;

/** What a screen asks of its host activity to stop playback. */
public interface ThemeHost {
    /**
     * Asks the host to halt playback on this screen's behalf.
     */
    void stop();
}
