/*
 * Closes any AutoCloseable, passing runtime exceptions through unchanged and wrapping checked ones
 * in RuntimeException.
 */
package util;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes; a failure is rethrown unchecked. */
    public static void close(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
