/*
 * Inflates the filter seek-bar layout, binds resonance and cutoff sliders to a FilterEffect, and
 * resets the effect on click. The isFirstInChain flag only chooses which of two titles the panel
 * shows.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ui.EffectPanel;

public class GainPanel extends ControlPanel {

    public GainPanel(boolean isFirstInChain, LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.filter_seek_bar_panel, parent, false), dragListener, adapters,
                item -> ((FilterEffect) item).reset());
        // The cast requires the root of filter_seek_bar_panel to be an EffectPanel; any other root
        // throws ClassCastException here.
        EffectPanel view = (EffectPanel) itemView;
        view.setTitle(isFirstInChain ? R.string.filter_preset_first_title : R.string.filter_preset_second_title);
        addBinding(new SeekBarBinding(view,
                R.id.filterResonance,
                (item) -> ((FilterEffect) item).getResonance(),
                (item, value) -> ((FilterEffect) item).setResonance(value)));
        addBinding(new SeekBarBinding(view,
                R.id.filterCutoff,
                (item) -> ((FilterEffect) item).getCutoff(),
                (item, value) -> ((FilterEffect) item).setCutoff(value)));
    }
}
