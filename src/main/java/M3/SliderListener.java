/*
 * Forwards one slider's value changes to StemRowsPanel, tagged with the row index given at
 * construction.
 */
package M3;

import com.google.android.material.slider.Slider;

public final class SliderListener implements Slider.OnChangeListener {

    public final StemRowsPanel panel;
    public final int row;

    public SliderListener(StemRowsPanel stemRowsPanel, int i) {
        this.panel = stemRowsPanel;
        this.row = i;
    }

    @Override
    public final void onValueChange(Slider slider, float gain, boolean fromUser) {
        StemRowsPanel.forwardSliderChange(this.panel, row, slider, gain, fromUser);
    }
}
