/*
 * Row holder for pitch and tempo. It extends BaseEffectViewHolder directly and hands its sliders
 * to a ControlsPanel built on the same row view.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;
import M3.ControlsPanel;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

class TimeStretcherViewHolder extends BaseEffectViewHolder {
    final ControlsPanel sliderBinder;

    TimeStretcherViewHolder(LayoutInflater inflater, ViewGroup parent, DragStartListener clickListener, SpeedAdapters eventHandler) {
        super(inflater.inflate(R.layout.time_stretcher_entry, parent, false), clickListener, eventHandler);
        sliderBinder = new ControlsPanel(itemView);
    }

    @Override
    public void bind(Object item) {
        bindTimeStretcher((PitchTempoEffect) item);
    }

    /**
     * Runs the base binding first, then the enable switch with no click listener, so the enable
     * row keeps its visibility, and finally the sliders.
     */
    public void bindTimeStretcher(PitchTempoEffect effect) {
        super.bindEffect(effect);
        bindEnableSwitch(null, effect);
        sliderBinder.bind(effect);
    }
}
