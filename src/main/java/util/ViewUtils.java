/*
 * Shows a view, or sets it to GONE, which also frees its layout space.
 */
package util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setExpanded(View view, boolean expanded) {
        view.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
