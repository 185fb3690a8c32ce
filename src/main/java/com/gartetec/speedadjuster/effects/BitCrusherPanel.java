/*
 * Inflates the bit-crusher layout, binds its sample-rate and bit-depth sliders to a
 * BitCrusherEffect, and resets the effect on click. Every lambda casts its item, so the panel must
 * only be bound to BitCrusherEffect instances, or a ClassCastException follows.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

public class BitCrusherPanel extends ControlPanel {
    public BitCrusherPanel(LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.bit_crusher_panel, parent, false), dragListener, adapters,
                item -> ((BitCrusherEffect) item).reset());
        final View view = itemView;
        addBinding(new SeekBarBinding(view,
                R.id.crusherSampleRate,
                (item) -> ((BitCrusherEffect) item).getSampleRate(),
                (item, value) -> ((BitCrusherEffect) item).setSampleRate(value)));
        // Values from this slider pass through setBitDepth, which truncates them to an int.
        addBinding(new SeekBarBinding(view,
                R.id.crusherBitDepth,
                (item) -> ((BitCrusherEffect) item).getBitDepth(),
                (item, value) -> ((BitCrusherEffect) item).setBitDepth(value)));
    }
}
