package util;

import android.content.Context;

import colors.ColorUtils;

/** Colours of theme attributes; 0 when the theme does not define the attribute. */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int resolve(Context context, int attr) {
        // 0 is also fully transparent, so an attribute set to transparent reads the same as a
        // missing one.
        return ColorUtils.resolveColorOr(context, attr, 0);
    }

    public static int resolveColor(Context context, int attr) {
        // Same as resolve.
        return resolve(context, attr);
    }

    public static int resolveColorAttr(Context context, int attr) {
        return resolve(context, attr);
    }
}
