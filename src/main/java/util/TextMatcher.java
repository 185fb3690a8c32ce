package util;

import java.util.Locale;

public final class TextMatcher {
    private TextMatcher() {
    }

    /** Case-insensitive "contains"; a null text matches nothing. */
    public static boolean matches(String text, String query) {
        // Locale.ROOT keeps case folding independent of the device's language; a null query
        // throws.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }
}
