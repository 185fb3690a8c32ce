package app.media;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;

import java.util.Collections;

import n0.b_2;

abstract class ColorUtils {
    static int resolveColor(b_2 palette, int defaultColor) {
        if (palette != null) {
            if (palette.n() != null) {
                return palette.n().e();
            } else if (palette.k() != null) {
                return palette.k().e();
            } else if (palette.g() != null) {
                return palette.g().e();
            } else if (palette.f() != null) {
                return palette.f().e();
            } else if (palette.i() != null) {
                return palette.i().e();
            } else if (palette.h() != null) {
                return palette.h().e();
            } else if (!palette.m().isEmpty()){
                return Collections.max(palette.m(), (a, b) -> a.d() - b.d()).e();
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

        // Weighted luma with weights summing to 1, so gray runs 0 to 255; the color is light when
        // gray is above 0.6 × 255 = 153.
        double gray = 0.299 * r + 0.587 * g + 0.114 * b;
        return 1 - gray / 255 < 0.4;
    }
}
