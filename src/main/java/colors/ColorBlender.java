package colors;

/** Blends two ARGB colours, as a sheet's slide offset moves from one to the other. */
public final class ColorBlender {
    private ColorBlender() {}

    public static int evaluate(int from, int to, float fraction) {
        // A fraction of 0 gives from and 1 gives to; alpha blends like the other channels.
        return androidx.core.graphics.ColorUtils.blendARGB(from, to, fraction);
    }
}
