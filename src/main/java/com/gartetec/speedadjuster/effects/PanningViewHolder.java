/*
 * Row holder for a panning effect. ControlPanel gets a reset action and four seek bars, for pan,
 * rate, balance and depth, each read and written through PanningEffect.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

class PanningViewHolder extends ControlPanel {

    public PanningViewHolder(LayoutInflater inflater, ViewGroup parent, BaseEffectViewHolder.DragStartListener clickListener, SpeedAdapters eventHandler) {
        // The casts here and in every binding require that only a PanningEffect is bound to this
        // holder; anything else throws a ClassCastException.
        super(inflater.inflate(R.layout.panning_entry, parent, false), clickListener, eventHandler, t -> ((PanningEffect) t).reset());
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_pan, t -> ((PanningEffect) t).getPan(), (t, v) -> ((PanningEffect) t).setPan(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_rate, t -> ((PanningEffect) t).getRate(), (t, v) -> ((PanningEffect) t).setRate(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_balance, t -> ((PanningEffect) t).getBalance(), (t, v) -> ((PanningEffect) t).setBalance(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_depth, t -> ((PanningEffect) t).getDepth(), (t, v) -> ((PanningEffect) t).setDepth(v)));
    }

}
