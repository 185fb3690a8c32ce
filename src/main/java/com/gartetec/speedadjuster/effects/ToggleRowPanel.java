/*
 * View holder for the isolation layout: three icon switches and a level seek bar bound to an
 * IsolationEffect. bindToggles clears every listener, shows the effect's current band flags and
 * level, and reattaches listeners only when the effect is active. An inactive effect's controls
 * therefore display its state without changing it.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import util.SimpleSeekBarListener;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.SwitchIconView;

class ToggleRowPanel extends BaseEffectViewHolder {

    private final SwitchIconView firstSwitch;
    private final SwitchIconView secondSwitch;
    private final SwitchIconView thirdSwitch;
    private final SeekBar seekBar;

    public ToggleRowPanel(LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.isolation_panel, parent, false), dragListener, adapters);
        // The field names follow position, not band: first is the mid switch, second the high
        // switch and third the low switch.
        firstSwitch = itemView.findViewById(R.id.isolationSwitchMid);
        secondSwitch = itemView.findViewById(R.id.isolationSwitchHigh);
        thirdSwitch = itemView.findViewById(R.id.isolationSwitchLow);
        seekBar = itemView.findViewById(R.id.isolationMasterSlider);
    }

    public void bindToggles(IsolationEffect effect) {
        super.bindEffect(effect);
        // A reset of the effect is passed as the listener for bindEnableSwitch.
        bindEnableSwitch(view -> effect.reset(), effect);

        // Listeners are cleared before values are set, so the setProgress below cannot reach a
        // listener tied to the previous effect.
        firstSwitch.setOnClickListener(null);
        secondSwitch.setOnClickListener(null);
        thirdSwitch.setOnClickListener(null);
        seekBar.setOnSeekBarChangeListener(null);

        firstSwitch.setIconEnabled(effect.isMidBand());
        secondSwitch.setIconEnabled(effect.isHighBand());
        thirdSwitch.setIconEnabled(effect.isLowBand());
        // The level is truncated to int for the SeekBar; for example, 42.7 shows as 42.
        seekBar.setProgress((int) effect.getLevel());

        if (effect.isActive()) {
            // Each click flips the flag based on its current value on the effect; the icon itself
            // is not redrawn here.
            firstSwitch.setOnClickListener(view -> effect.setMidBand(!effect.isMidBand()));
            secondSwitch.setOnClickListener(view -> effect.setHighBand(!effect.isHighBand()));
            thirdSwitch.setOnClickListener(view -> effect.setLowBand(!effect.isLowBand()));
            // The slider is enabled only while the low band is off. This is checked once at bind
            // time and only for an active effect.
            seekBar.setEnabled(!effect.isLowBand());
            seekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only moves made by the user write back, so programmatic setProgress calls
                    // leave the effect unchanged.
                    if (fromUser) {
                        effect.setLevel(progress);
                    }
                }
            });
        }
    }

    @Override
    public void bind(Object item) {
        bindToggles((IsolationEffect) item);
    }

}
