/*
 * Connects one LabelledSeekBar to an effect value through a getter and setter pair. bind shows the
 * current value first and only then attaches a listener, and only if the effect is active. An
 * inactive effect's slider therefore displays its value but does not change the effect.
 */
package com.gartetec.speedadjuster.effects;

import android.view.View;

import com.gartetec.speedadjuster.ui.LabelledSeekBar;

class SeekBarBinding implements SettingBinding {

    private final ValueGetter getter;
    private final ValueSetter setter;
    private final LabelledSeekBar seekBar;

    SeekBarBinding(View view, int seekBarId, ValueGetter getter, ValueSetter setter) {
        this.getter = getter;
        this.setter = setter;
        seekBar = view.findViewById(seekBarId);
    }

    @Override
    public void unbind() {
        // Clearing the listener stops a recycled slider from writing to the effect it was bound to
        // before.
        seekBar.setOnChangeListener(null);

    }

    @Override
    public void bind(BaseEffect baseEffect) {
        seekBar.setValue(getter.getValue(baseEffect));
        if (baseEffect.isActive()) {
            seekBar.setOnChangeListener((slider, value, isDrag) ->
                    onSliderChanged(baseEffect, slider, value, isDrag));
        }
    }

    private void onSliderChanged(BaseEffect baseEffect, LabelledSeekBar slider, double value, boolean drag) {
        // Every change, whether dragged or not, goes straight to the setter; the slider and drag
        // flag are not used.
        setter.setValue(baseEffect, value);
    }

    interface ValueGetter {
        double getValue(BaseEffect baseEffect);
    }

    interface ValueSetter {
        void setValue(BaseEffect baseEffect, double value);
    }
}
