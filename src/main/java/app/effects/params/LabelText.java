package app.effects.params;

/**
 * Immutable display strings for a label: main text, alternate text and tooltip, where ofText
 * leaves the last two null.
 */
public class LabelText {
    public final String text;
    public final String alternateText;
    public final String tooltip;

    public LabelText(String text, String alternateText, String tooltip) {
        this.text = text;
        this.alternateText = alternateText;
        this.tooltip = tooltip;
    }

    public static LabelText ofText(String text) {
        return new LabelText(text, null, null);
    }
}
