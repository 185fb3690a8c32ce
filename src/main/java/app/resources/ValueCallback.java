package app.resources;

/**
 * Attaches and detaches a listener.
 */
public interface ValueCallback {
    void detachListener(Object listener);

    void attachListener(Object listener);
}
