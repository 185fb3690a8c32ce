/*
 * Binding adapter that hands a bound drawable straight to the view as its background.
 */
package adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundBindingAdapter {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
