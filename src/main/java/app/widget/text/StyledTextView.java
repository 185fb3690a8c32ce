/*
 * TextView that fills in a line height from its text appearance. At construction it does this only
 * when a feature attribute, read with true as the default, is on, and when the view's own
 * attributes and default style set no line height. Each lookup tries a primary attribute and then
 * a fallback, keeping the first non-negative value. setTextAppearance reapplies the line height
 * from the new appearance whenever the feature is on, without checking the view's own attributes.
 */
package app.widget.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources2.AttrIds;
import app.resources2.ResourceIds;

import styling.AttributeReader;
import styling.FeatureFlags;
import theming.StyleResolver;

/**
 * A custom TextView which applies line height styles.
 *
 */
public class StyledTextView extends AppCompatTextView {

	private void applyLineHeight(final Resources.Theme theme, final int fontStyleRes) {
		// Reads the line height attributes from the appearance style itself, not from the view's
		// attributes.
		final TypedArray a = theme.obtainStyledAttributes(fontStyleRes, ResourceIds.TextAppearanceLineHeight);

		final int lineHeight = firstDefinedValue(getContext(), a,
				ResourceIds.TextAppearanceLineHeight_primary,
				ResourceIds.TextAppearanceLineHeight_fallback);
		// Recycled as soon as the value is read; the TypedArray must not be used after this.
		a.recycle();

		// A negative value means neither attribute was set, so the current line height is kept.
		if (lineHeight >= 0) {
			setLineHeight(lineHeight);
		}
	}

    private static boolean isFeatureEnabled(final Context context) {
    	// Passes true as the default, so the behavior stays on unless the theme turns it off.
    	return FeatureFlags.resolveBoolean(context, AttrIds.lineHeightEnabled, true);
    }

	private static int resolveStyleResource(final Resources.Theme theme, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		final TypedArray a = theme.obtainStyledAttributes(attrs, ResourceIds.TextViewLineHeight, defStyleAttr, defStyleRes);
	    // Gives -1 when no textAppearance reference is set.
	    final int identifier = a.getResourceId(ResourceIds.TextViewLineHeight_textAppearance, -1);
	    a.recycle();

		return identifier;
	}

    private void applyStyle(final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    	final Context context = getContext();

    	if (isFeatureEnabled(context)) {
    		final Resources.Theme theme = context.getTheme();

    		final boolean hasLineHeight = hasLineHeight(context, theme, attrs,
    				defStyleAttr, defStyleRes);

    		// A line height set on the view itself takes priority; the appearance only fills in
    		// when none is set.
    		if (!hasLineHeight) {
    			final int fontStyleRes = resolveStyleResource(theme, attrs, defStyleAttr, defStyleRes);

    			if (fontStyleRes != -1) {
    				applyLineHeight(theme, fontStyleRes);
    			}
    		}
    	}
    }

	private static int firstDefinedValue(final Context context, final TypedArray a, final int... resourceIds) {
		int value = -1;

		// Stops at the first non-negative value: primary -1 and fallback 24 gives 24, and both
		// unset gives -1.
		for (int i = 0; (i < resourceIds.length) && (value < 0); i++) {
			value = AttributeReader.readInt(context, a, resourceIds[i], -1);
		}

		return value;
	}

    /**
     * @return true if the style resource or the XML attribute desires to alter the line height
     */
    private static boolean hasLineHeight(final Context context, final Resources.Theme theme, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    	final TypedArray a = theme.obtainStyledAttributes(attrs, ResourceIds.TextViewLineHeight, defStyleAttr, defStyleRes);

    	final int lineHeight = firstDefinedValue(context, a,
    			ResourceIds.TextViewLineHeight_primary,
    			ResourceIds.TextViewLineHeight_fallback);

        a.recycle();

        // Any value other than -1 counts as the view setting its own line height.
        final boolean hasLineHeight = lineHeight != -1;

        return hasLineHeight;
	}

	@Override
	public void setTextAppearance(final Context context, final int resid) {
		// super runs first, so the appearance's line height is applied after the rest of it.
		super.setTextAppearance(context, resid);

    	if (isFeatureEnabled(context)) {
    		applyLineHeight(context.getTheme(), resid);
    	}
	}

	public StyledTextView(final Context context, final AttributeSet attrs) {
	    // textViewStyle is the default style attribute, so the theme's TextView style feeds both
	    // the super constructor and applyStyle.
	    this(context, attrs, android.R.attr.textViewStyle);
	}

	public StyledTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(StyleResolver.wrap(context, attrs, defStyleAttr, 0), attrs,
				defStyleAttr);

		// Runs after super, so getContext returns the context passed to super, and it uses the
		// same defStyleRes of 0.
		applyStyle(attrs, defStyleAttr, 0);
	}

}
