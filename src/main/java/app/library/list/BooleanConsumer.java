package app.library.list;

/** Receives a yes/no answer. */
public interface BooleanConsumer {
    /**
     * A primitive boolean, so the answer can never be null.
     */
    void accept(boolean value);
}
