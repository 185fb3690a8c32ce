/*
 * Declares tagged logging calls for the verbose, debug, info, warn and error levels, each
 * returning an int.
 */
package logging;

public interface Logger {
    int warn(String tag, String message);

    int error(String tag, String message);

    int warn(String tag, Throwable throwable);

    int warn(String tag, String message, Throwable throwable);

    int verbose(String tag, String message);

    int error(String tag, String message, Throwable throwable);

    int debug(String tag, String message);

    int info(String tag, String message);
}
