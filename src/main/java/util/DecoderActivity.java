package util;

/**
 * Whether a decoder thread is running.
 */
public final class DecoderActivity {
    /**
     * volatile, so a write from a decoder thread is seen by other threads without locking.
     */
    private static volatile boolean active;

    private DecoderActivity() {
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
