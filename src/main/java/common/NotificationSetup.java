package common;

/**
 * prepare does nothing, so callers can call it at any time and any number of times.
 */
public final class NotificationSetup {
    private NotificationSetup() {
    }

    /** Channels need nothing set up before them here; the callers create theirs from API 26. */
    public static void prepare() {
    }
}
