package app.resources;

/**
 * Callback interface used to receive a result or an error.
 */
public interface ValueCallback {
    /**
     * Exactly one of these is expected per request.
     */
    void onSuccess(Object result);

    void onFailure(Object error);
}
