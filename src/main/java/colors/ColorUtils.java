package colors;

import androidx.core.content.ContextCompat;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Color manipulation utilities.
 */
public abstract class ColorUtils {
    /**
     * Return a color-int from {@code color} with its alpha scaled by {@code percent} / 255.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, int percent) {
        // Scales the existing alpha rather than replacing it, so percent is out of 255, not 100.
        // For example alpha 200 with percent 128 gives 200*128/255 = 100, using integer division.
        int alpha = Color.alpha(color) * percent / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Return the color the {@code attributeId} resolves to, or the {@code fallback} color if the
     * {@code attributeId} isn't found.
     */
    @ColorInt
    public static int resolveColorOr(@NonNull Context context,
                                     @AttrRes int attributeId,
                                     @ColorInt int fallback) {
        // A null here means the attribute did not resolve; a resolved value of 0 is still returned
        // as a color.
        final Integer color = resolveColorOrNull(context, attributeId);
        return color != null ? color : fallback;
    }


    /**
     * Return the color the theme attribute {@code attr} resolves to.
     */
    @ColorInt
    public static int resolveColor(Context context, int attr, String description) {
        // Unlike the "Or" variants, this resolves through resolveNamed, and the description is
        // passed along with the attribute.
        return resolveTypedValueColor(context, MaterialAttributes.resolveTypedValueOrThrow(context, attr, description));
    }


    /**
     * Return the color the theme attribute {@code attr} resolves to in the view's context.
     */
    @ColorInt
    public static int resolveViewColor(@NonNull View view,
                                       @AttrRes int attr) {

        final Context context = view.getContext();

        return resolveTypedValueColor(context, MaterialAttributes.resolveTypedValueOrThrow(view, attr));
    }

    /**
     * Return the color the theme attribute {@code attr} resolves to in the view's context, or
     * {@code defaultColor} if it isn't found.
     */
    @ColorInt
    public static int resolveViewColorOr(@NonNull View view,
                                         @AttrRes int attr,
                                         @ColorInt int defaultColor) {

        final Context context = view.getContext();

        // This resolves against the view's context through the plain lookup, not through
        // resolveForView as resolveViewColor does.
        return resolveColorOr(context, attr, defaultColor);
    }

    /**
     * Return the color the {@code attributeId} resolves to, or {@code null} if the
     * {@code attributeId} isn't found.
     */
    @Nullable
    public static Integer resolveColorOrNull(@NonNull Context context,
                                             @AttrRes int attributeId) {

        @Nullable
        final TypedValue tv = MaterialAttributes.resolve(context, attributeId);

        // A found value uses its resource id when it has one, and otherwise its raw data.
        return tv != null ? resolveTypedValueColor(context, tv) : null;
    }

    /**
     * Return a {@code ColorStateList} for {@code attributeId}, or the {@code fallback}
     * ColorStateList if none is found.
     */
    @Nullable
    public static ColorStateList resolveColorStateList(@NonNull Context context,
                                                       @AttrRes int attributeId,
                                                       @Nullable ColorStateList fallback) {

        @Nullable
        final TypedValue tv = MaterialAttributes.resolve(context, attributeId);

        @Nullable
        final ColorStateList stateList = tv != null ? resolveTypedValueColorStateList(context, tv) :
                null;

        // The fallback is used only when the attribute is missing; a found value always yields a
        // list.
        return stateList != null ? stateList : fallback;
    }

    /**
     * Return a {@code ColorStateList} for {@code attributeId}, or {@code null} if none is found.
     */
    @Nullable
    public static ColorStateList resolveColorStateListOrNull(@NonNull Context context,
                                                             @AttrRes int attributeId) {

        @Nullable
        final TypedValue tv = MaterialAttributes.resolve(context, attributeId);
        if (tv == null) {
            return null;
        }

        // Resource-backed values are loaded as a full state list, so per-state colors are kept.
        if (tv.resourceId != 0) {
            return ContextCompat.getColorStateList(context, tv.resourceId);
        } else if (tv.data != 0) {
            // If the resolved value doesn't have a resource id, but isn't <code>0</code>,
            // we assume it is a color
            return ColorStateList.valueOf(tv.data);
        } else {
            // A resolved value with no resource id and zero data is treated as absent, not as a
            // transparent color.
            return null;
        }
    }

    public static boolean isLight(@ColorInt final int c) {
        // The int 0 is fully transparent and is reported as not light before luminance is
        // measured.
        if (c == 0) {
            return false;
        }
        // The cutoff is strict, so a luminance of exactly 0.5 counts as dark.
        final double lightness = androidx.core.graphics.ColorUtils.calculateLuminance(c);
        return lightness > 0.5;
    }

    @ColorInt
    public static int compositeOver(@ColorInt int destination,
                                    @ColorInt int source) {

        // ColorMath.composite takes the foreground first, so the arguments are swapped here to
        // keep the destination-then-source order of this method's signature.
        return androidx.core.graphics.ColorUtils.compositeColors(source, destination);
    }

    @ColorInt
    public static int blendColors(@ColorInt int source,
                                  @ColorInt int destination,
                                  @FloatRange(from = 0.0, to = 1.0) float ratio) {
        // ratio scales only the destination's alpha. For example alpha 255 with ratio 0.4 rounds
        // to 102, and that color is then drawn over source.
        destination = androidx.core.graphics.ColorUtils.setAlphaComponent(destination, Math.round(Color.alpha(destination) * ratio));
        // The names are crossed on purpose: the faded destination is composited on top of source.
        return compositeOver(source, destination);
    }

    /**
     * Blend two color attributes a view identifies according to the ratio.
     */
    @ColorInt
    public static int blendViewColors(@NonNull View view,
                                      @AttrRes int clearColorAttribute,
                                      @AttrRes int blendedColorAttribute,
                                      @FloatRange(from = 0.0, to = 1.0) float ratio) {

        // Both colors are resolved in the view's context; the blended one fades in over clear as
        // ratio goes from 0 to 1.
        @ColorInt final int clear = resolveViewColor(view, clearColorAttribute);
        @ColorInt final int blend = resolveViewColor(view, blendedColorAttribute);

        return blendColors(clear, blend, ratio);
    }

    @ColorInt
    private static int resolveTypedValueColor(@NonNull Context context, @NonNull TypedValue tv) {
        @ColorInt int color;

        // A resource id wins over the inline data; otherwise data is taken as a literal color int.
        if (tv.resourceId != 0) {
            color = ContextCompat.getColor(context, tv.resourceId);
        } else {
            color = tv.data;
        }

        return color;
    }

    @NonNull
    private static ColorStateList resolveTypedValueColorStateList(@NonNull Context context,
                                                                  @NonNull TypedValue tv) {

        return tv.resourceId != 0 ? ContextCompat.getColorStateList(context, tv.resourceId) :
                ColorStateList.valueOf(tv.data);
    }

}
