package M3;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Two groups of preset duration buttons.
 */
class FadePresetsPanel {

    interface FadePresetListener {
        void onFadeInChanged(double duration);
        void onFadeOutChanged(double duration);
    }

    private final FadePresetListener listener;
    private final MaterialButtonToggleGroup fadeInGroup;
    private final MaterialButtonToggleGroup fadeOutGroup;

    FadePresetsPanel(View parent, FadePresetListener listener) {
        this.listener = listener;
        fadeInGroup = parent.findViewById(2131362133);
        // Selection is required, so the checked button cannot be unchecked by tapping it again.
        fadeInGroup.setSelectionRequired(true);
        fadeInGroup.addOnButtonCheckedListener(this::onFadeInChecked);
        fadeOutGroup = parent.findViewById(2131362138);
        fadeOutGroup.setSelectionRequired(true);
        fadeOutGroup.addOnButtonCheckedListener(this::onFadeOutChecked);
    }

    private void onFadeInChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecked events from the previous button are ignored; only the newly checked one
        // reports a duration.
        if (!isChecked) return;
        if (checkedId == 2131362137) {
            listener.onFadeInChanged(0.0);
        } else if (checkedId == 2131362134) {
            // Durations are 0, 1000, 2000 or 5000.
            listener.onFadeInChanged(1000.0);
        } else if (checkedId == 2131362135) {
            listener.onFadeInChanged(2000.0);
        } else if (checkedId == 2131362136) {
            listener.onFadeInChanged(5000.0);
        }
    }

    private void onFadeOutChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) return;
        if (checkedId == 2131362142) {
            listener.onFadeOutChanged(0.0);
        } else if (checkedId == 2131362139) {
            listener.onFadeOutChanged(1000.0);
        } else if (checkedId == 2131362140) {
            listener.onFadeOutChanged(2000.0);
        } else if (checkedId == 2131362141) {
            listener.onFadeOutChanged(5000.0);
        }
    }

    /**
     * Values other than the four presets clear the group. Exact double comparison means, e.g.,
     * 999.9 matches no button.
     */
    public void selectPresets(double fadeIn, double fadeOut) {
        if (fadeIn == 0.0) {
            fadeInGroup.check(2131362137);
        } else if (fadeIn == 1000.0) {
            fadeInGroup.check(2131362134);
        } else if (fadeIn == 2000.0) {
            fadeInGroup.check(2131362135);
        } else if (fadeIn == 5000.0) {
            fadeInGroup.check(2131362136);
        } else {
            fadeInGroup.clearChecked();
        }
        if (fadeOut == 0.0) {
            fadeOutGroup.check(2131362142);
        } else if (fadeOut == 1000.0) {
            fadeOutGroup.check(2131362139);
        } else if (fadeOut == 2000.0) {
            fadeOutGroup.check(2131362140);
        } else if (fadeOut == 5000.0) {
            fadeOutGroup.check(2131362141);
        } else {
            fadeOutGroup.clearChecked();
        }
    }
}
