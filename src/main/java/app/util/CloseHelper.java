/*
 * Closes a resource in the style of try-with-resources: with no pending throwable, close failures
 * propagate; otherwise they are attached as suppressed to that throwable and swallowed. A null
 * resource is ignored.
 */
package app.util;

import util.IoUtils;

public abstract class CloseHelper {

    public static final void closeQuietly(AutoCloseable closeable, Throwable throwable) throws Exception {
        if (closeable != null) {
            if (throwable == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable t) {
                // Keeps the first failure as the one thrown, with the close failure attached for
                // diagnosis.
                throwable.addSuppressed(t);
            }
        }
    }
}
