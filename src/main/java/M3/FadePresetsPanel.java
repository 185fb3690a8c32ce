/*
 * Links two toggle groups of preset buttons to fade-in and fade-out durations of 0, 1000, 2000 or
 * 5000. A checked button in either group becomes a duration that is passed to the listener.
 * selectPresets works the other way round: it checks the button whose duration equals a given
 * value.
 */
package M3;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.gartetec.speedadjuster.R;

/**
 * Two groups of preset duration buttons.
 */
class FadePresetsPanel {

    /**
     * Receives the duration of the newly checked preset, once for each check in the matching
     * group.
     */
    interface FadePresetListener {
        void onFadeInChanged(double duration);
        void onFadeOutChanged(double duration);
    }

    private final FadePresetListener listener;
    private final MaterialButtonToggleGroup fadeInGroup;
    private final MaterialButtonToggleGroup fadeOutGroup;

    FadePresetsPanel(View parent, FadePresetListener listener) {
        this.listener = listener;
        fadeInGroup = parent.findViewById(R.id.fade_in);
        // With selection required, tapping the checked button again does not uncheck it, so a
        // group with a selection keeps one preset checked.
        fadeInGroup.setSelectionRequired(true);
        fadeInGroup.addOnButtonCheckedListener(this::onFadeInChecked);
        fadeOutGroup = parent.findViewById(R.id.fade_out);
        fadeOutGroup.setSelectionRequired(true);
        fadeOutGroup.addOnButtonCheckedListener(this::onFadeOutChecked);
    }

    private void onFadeInChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that loses its check. Only the newly checked button
        // passes on a duration, so a switch from 1000 to 2000 sends just 2000.
        if (!isChecked) return;
        if (checkedId == R.id.fade_in_d) {
            listener.onFadeInChanged(0.0);
        } else if (checkedId == R.id.fade_in_a) {
            listener.onFadeInChanged(1000.0);
        } else if (checkedId == R.id.fade_in_b) {
            listener.onFadeInChanged(2000.0);
        } else if (checkedId == R.id.fade_in_c) {
            listener.onFadeInChanged(5000.0);
        }
    }

    private void onFadeOutChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) return;
        if (checkedId == R.id.fade_out_d) {
            listener.onFadeOutChanged(0.0);
        } else if (checkedId == R.id.fade_out_a) {
            listener.onFadeOutChanged(1000.0);
        } else if (checkedId == R.id.fade_out_b) {
            listener.onFadeOutChanged(2000.0);
        } else if (checkedId == R.id.fade_out_c) {
            listener.onFadeOutChanged(5000.0);
        }
    }

    /**
     * Values are compared exactly, so a duration such as 1500 matches no preset and leaves that
     * group with nothing checked. Checking a button here also runs the checked listener above, so
     * the listener hears the matching duration back.
     */
    public void selectPresets(double fadeIn, double fadeOut) {
        if (fadeIn == 0.0) {
            fadeInGroup.check(R.id.fade_in_d);
        } else if (fadeIn == 1000.0) {
            fadeInGroup.check(R.id.fade_in_a);
        } else if (fadeIn == 2000.0) {
            fadeInGroup.check(R.id.fade_in_b);
        } else if (fadeIn == 5000.0) {
            fadeInGroup.check(R.id.fade_in_c);
        } else {
            // Clears the group for a value that matches none of the four presets, so no wrong
            // preset appears selected.
            fadeInGroup.clearChecked();
        }
        if (fadeOut == 0.0) {
            fadeOutGroup.check(R.id.fade_out_d);
        } else if (fadeOut == 1000.0) {
            fadeOutGroup.check(R.id.fade_out_a);
        } else if (fadeOut == 2000.0) {
            fadeOutGroup.check(R.id.fade_out_b);
        } else if (fadeOut == 5000.0) {
            fadeOutGroup.check(R.id.fade_out_c);
        } else {
            fadeOutGroup.clearChecked();
        }
    }
}
