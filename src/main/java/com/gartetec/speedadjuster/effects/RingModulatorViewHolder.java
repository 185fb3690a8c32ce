/*
 * Row holder for a ring modulator, with a reset action and two seek bars: seek_bar_center drives
 * the frequency and seek_bar_modulation_depth drives the depth.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

public class RingModulatorViewHolder extends ControlPanel {
    public RingModulatorViewHolder(LayoutInflater inflater, ViewGroup parent, BaseEffectViewHolder.DragStartListener clickListener, SpeedAdapters eventHandler) {
        // Only a RingModulatorEffect may be bound here, as every lambda casts to it.
        super(inflater.inflate(R.layout.ring_modulator_entry_2, parent, false), clickListener, eventHandler, t -> ((RingModulatorEffect) t).reset());
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_modulation_depth, t -> ((RingModulatorEffect) t).getDepth(), (t, v) -> ((RingModulatorEffect) t).setDepth(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_center, t -> ((RingModulatorEffect) t).getFrequency(), (t, v) -> ((RingModulatorEffect) t).setFrequency(v)));
    }
}
