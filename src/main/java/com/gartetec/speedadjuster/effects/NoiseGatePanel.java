/*
 * Builds the control row for a noise gate effect. It inflates the row layout, wires the reset
 * action to NoiseGateEffect.reset, and binds the seek bar to the threshold getter and setter.
 */
package com.gartetec.speedadjuster.effects;

import com.gartetec.speedadjuster.R;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class NoiseGatePanel extends ControlPanel {

    public NoiseGatePanel(
            LayoutInflater inflater,
            ViewGroup parent,
            BaseEffectViewHolder.DragStartListener dragStartListener,
            SpeedAdapters speedAdapters
    ) {
        super(
                inflater.inflate(R.layout.row_noise_gate_effect, parent, false),
                dragStartListener,
                speedAdapters,
                item -> ((NoiseGateEffect) item).reset()
        );

        // Both lambdas cast the bound item to NoiseGateEffect, so this panel can only be bound to
        // noise gate effects.
        addBinding(new SeekBarBinding(
                itemView,
                R.id.seekbar,
                item -> ((NoiseGateEffect) item).getThreshold(),
                (item, value) -> ((NoiseGateEffect) item).setThreshold(value)
        ));
    }
}
