/*
 * Inflates the equalizer layout, binds five sliders to a ReverbEffect, and resets the effect on
 * click. The sliders map as follows: low to dry level, mid to width, high to room size, makeup to
 * wet level, and sharpness to damping. Every lambda casts, so the panel must be bound to a
 * ReverbEffect.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

public class EqualizerPanel extends ControlPanel {

    /**
     * This constructor is package-private, unlike the public constructors of the other panels, so
     * only this package can create the panel.
     */
    EqualizerPanel(LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.equalizer_panel, parent, false), dragListener, adapters,
                item -> ((ReverbEffect) item).reset());

        final View view = itemView;
        addBinding(new SeekBarBinding(view,
                R.id.equalizerLow,
                (item) -> ((ReverbEffect) item).getDryLevel(),
                (item, value) -> ((ReverbEffect) item).setDryLevel(value)));
        addBinding(new SeekBarBinding(view,
                R.id.equalizerMid,
                (item) -> ((ReverbEffect) item).getWidth(),
                (item, value) -> ((ReverbEffect) item).setWidth(value)));
        addBinding(new SeekBarBinding(view,
                R.id.equalizerHigh,
                (item) -> ((ReverbEffect) item).getRoomSize(),
                (item, value) -> ((ReverbEffect) item).setRoomSize(value)));
        addBinding(new SeekBarBinding(view,
                R.id.equalizerMakeup,
                (item) -> ((ReverbEffect) item).getWetLevel(),
                (item, value) -> ((ReverbEffect) item).setWetLevel(value)));
        addBinding(new SeekBarBinding(view,
                R.id.equalizerSharpness,
                (item) -> ((ReverbEffect) item).getDamping(),
                (item, value) -> ((ReverbEffect) item).setDamping(value)));
    }
}
