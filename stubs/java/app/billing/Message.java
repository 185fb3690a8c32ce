package app.billing;

/** Stand-in: a message of the purchase manager for the user (shown in a snackbar). */
public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
