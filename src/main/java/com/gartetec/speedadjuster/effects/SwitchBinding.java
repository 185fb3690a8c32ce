/*
 * Keeps a SwitchCompat in step with a boolean setting on a BaseEffect. bind shows the value from
 * the getter and, for an active effect, attaches a listener that sends later toggles to the
 * setter. unbind removes that listener, so rebinding a reused view starts clean.
 */
package com.gartetec.speedadjuster.effects;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

class SwitchBinding implements SettingBinding {

    private final SwitchCompat switchView;
    private final BooleanGetter valueGetter;
    private final BooleanSetter valueSetter;

    SwitchBinding(View parent, int switchId,
            BooleanGetter valueGetter, BooleanSetter valueSetter) {

        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;

        // Looked up under the given parent, so switchId must be in that layout.
        switchView = parent.findViewById(switchId);
    }

    private void onCheckedChanged(BaseEffect effect, CompoundButton buttonView, boolean isChecked) {
        valueSetter.setValue(effect, isChecked);
    }

    @Override
    public void unbind() {
        switchView.setOnCheckedChangeListener(null);
    }

    @Override
    public void bind(BaseEffect effect) {
        // A listener left from an earlier bind would fire on this setChecked, so unbind should run
        // before rebinding.
        switchView.setChecked(valueGetter.getValue(effect));
        // Changes are only forwarded while the effect is active
        if (effect.isActive()) {
            // The lambda captures this bind's effect, so toggles go only to that effect.
            switchView.setOnCheckedChangeListener(
                    (buttonView, isChecked) ->
                            SwitchBinding.this.onCheckedChanged(
                                    effect, buttonView, isChecked));
        }
    }

    interface BooleanGetter {
        boolean getValue(BaseEffect effect);
    }

    interface BooleanSetter {
        void setValue(BaseEffect effect, boolean value);
    }
}
