package support;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Fits a screen's root view to the window: pads it by the system bars, on top of its own padding. */
public final class ViewConfigurator {
    private ViewConfigurator() {
    }

    public static void configure(View view) {
        // The view's own padding is read once here, so each insets pass adds to it rather than to
        // padding an earlier pass set.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            // Returned unconsumed, so child views still see the insets.
            return insets;
        });
    }
}
