/*
 * Switches a MaterialButton between a busy state, with an indeterminate circular spinner as its
 * icon and clicks disabled, and its normal state.
 */
package com.gartetec.speedadjuster.backup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;
import com.gartetec.speedadjuster.R;

public abstract class ButtonLoadingUtil {
  static void clearLoading(MaterialButton button) {
    // A null icon also removes any icon the button had before showLoading.
    button.setIcon(null);
    button.setEnabled(true);
  }

  static void showLoading(MaterialButton button, boolean more) {
    button.setIcon(
        IndeterminateDrawable.createCircularDrawable(button.getContext(),
            new CircularProgressIndicatorSpec(
                button.getContext(), null, 0,
                more ? R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall
                    : R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall_ImplicitSize)));
    button.setEnabled(false);
  }
}
