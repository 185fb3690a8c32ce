package app.resources;

/**
 * Listener for simple player actions.
 */
public interface PlayerActionListener {
    /**
     * Called for a plain action with no argument.
     */
    void onAction();

    void onToggle(boolean checked);
}
