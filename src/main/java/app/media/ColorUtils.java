/*
 * Chooses UI colors from image palettes and theme resources. resolveColor tries the palette's
 * named swatches in a fixed order and falls back to a default. themeColor picks a secondary-text
 * color by a dark flag. isLightColor classifies a color by its weighted brightness.
 */
package app.media;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.gartetec.speedadjuster.R;

import java.util.Collections;

abstract class ColorUtils {
    /**
     * Tries vibrant, dark vibrant, light vibrant, muted, dark muted, then light muted. If none
     * exist it takes the most populous swatch, and a null palette or an empty swatch list gives
     * defaultColor.
     */
    static int resolveColor(Palette palette, int defaultColor) {
        if (palette != null) {
            if (palette.getVibrantSwatch() != null) {
                return palette.getVibrantSwatch().getRgb();
            } else if (palette.getDarkVibrantSwatch() != null) {
                return palette.getDarkVibrantSwatch().getRgb();
            } else if (palette.getLightVibrantSwatch() != null) {
                return palette.getLightVibrantSwatch().getRgb();
            } else if (palette.getMutedSwatch() != null) {
                return palette.getMutedSwatch().getRgb();
            } else if (palette.getDarkMutedSwatch() != null) {
                return palette.getDarkMutedSwatch().getRgb();
            } else if (palette.getLightMutedSwatch() != null) {
                return palette.getLightMutedSwatch().getRgb();
            } else if (!palette.getSwatches().isEmpty()){
                // The comparator orders swatches by pixel population, so max returns the swatch
                // covering the most of the image.
                return Collections.max(palette.getSwatches(), (a, b) -> a.getPopulation() - b.getPopulation()).getRgb();
            }
        }

        return defaultColor;
    }

    static int themeColor(Context context, boolean isDark) {
        if (isDark) {
            return ContextCompat.getColor(context, R.color.dark_secondary_text);
        } else {
            return ContextCompat.getColor(context, R.color.light_secondary_text);
        }
    }

    static boolean isLightColor(int color) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);

        // Uses the BT.601 luma weights. The color counts as light when darkness (1 - gray/255) is
        // under 0.4, that is gray above 153. White (255) gives 0 and is light, while mid gray
        // (128) gives about 0.498 and is not.
        double gray = 0.299 * r + 0.587 * g + 0.114 * b;
        return 1 - gray / 255 < 0.4;
    }
}
