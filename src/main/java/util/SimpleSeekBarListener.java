/*
 * Lets a subclass, often an anonymous one, react to just one of the three seek bar events, such as
 * onStopTrackingTouch.
 */
package util;

import android.widget.SeekBar;

/** OnSeekBarChangeListener that does nothing; override what is needed. */
public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
