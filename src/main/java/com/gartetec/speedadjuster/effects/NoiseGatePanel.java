package com.gartetec.speedadjuster.effects;

import com.gartetec.speedadjuster.R;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Row for a noise gate: a reset action plus one seek bar bound to the threshold.
 */
public class NoiseGatePanel extends ControlPanel<NoiseGateEffect> {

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
                NoiseGateEffect::reset
        );

        // The getter fills the seek bar and the setter writes back through the effect, which
        // notifies its listeners.
        addBinding(new SeekBarBinding<>(
                dragStartListener,
                R.id.seekbar,
                NoiseGateEffect::getThreshold,
                NoiseGateEffect::setThreshold
        ));
    }
}
