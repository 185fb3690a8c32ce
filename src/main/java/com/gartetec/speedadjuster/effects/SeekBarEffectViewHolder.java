/*
 * Binds an equalizer card to an EqualizerEffect for a recycled list row. On each bind it detaches
 * old listeners and loads the effect's band gains, volume and preset into the views. It then
 * attaches new listeners only if the effect is active. Band sliders, the volume slider and the
 * preset spinner each write back to the same effect captured at bind time.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EqSettings;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ui.LabelledSeekBar;

class SeekBarEffectViewHolder extends BaseEffectViewHolder {

    /**
     * A field initializer runs after the super constructor, so itemView already holds the inflated
     * card here.
     */
    private final EqualizerView controls = new EqualizerView(itemView);

    public SeekBarEffectViewHolder(LayoutInflater inflater, ViewGroup parent,
            BaseEffectViewHolder.DragStartListener dragStartListener, SpeedAdapters sa) {
        super(inflater.inflate(R.layout.equalizer_card, parent, false), dragStartListener, sa);
    }

    @Override
    public void bind(Object effect) {
        // Assumes the list only hands this holder EqualizerEffect items; anything else throws
        // ClassCastException.
        bindEffect((EqualizerEffect) effect);
    }

    public void bindEffect(final EqualizerEffect effect) {
        super.bindEffect(effect);

        EqSettings eqState = effect.getState();

        bindEnableSwitch(v -> effect.reset(), effect);

        // Init the UI elements
        for (LabelledSeekBar slider : controls.bandSliders) {
            // Listeners from a previous bind are removed before the views are set from eqState.
            // Otherwise, setting those values could push them into the previously bound effect or
            // back into this one.
            slider.setOnChangeListener(null);
        }
        controls.volumeSlider.setOnChangeListener(null);
        controls.presetSpinner.setOnItemSelectedListener(null);
        controls.bind(eqState, effect.getGain());

        // An inactive effect still shows its values, but edits are not forwarded.
        if (effect.isActive()) {
            for (int i = 0; i < controls.bandSliders.length; i++) {
                // Copied to a final local so each slider's lambda keeps its own band; slider 2,
                // for example, always calls setBandGain(2, value).
                final int bandIndex = i;
                controls.bandSliders[i].setOnChangeListener(
                        (seekBar, value, fromUser) -> effect.setBandGain(bandIndex, value));
            }
            controls.volumeSlider.setOnChangeListener(
                    (seekBar, value, fromUser) -> effect.setGain(value));

            controls.presetSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The spinner position is passed straight on as the preset index, so the
                    // spinner entries must match the presets' order.
                    effect.resetBands(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
    }
}
