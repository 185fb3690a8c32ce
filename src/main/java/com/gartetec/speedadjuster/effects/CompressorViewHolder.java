/*
 * Row holder for a compressor effect. It inflates the compressor layout, gives ControlPanel a
 * reset action and binds six seek bars, each to one getter and setter pair of CompressorEffect.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

public class CompressorViewHolder extends ControlPanel {
    CompressorViewHolder(LayoutInflater inflater, ViewGroup parent, BaseEffectViewHolder.DragStartListener clickListener, SpeedAdapters eventHandler) {
        // The last argument resets the compressor. Because of the casts here and below, this
        // holder must only be bound to a CompressorEffect; anything else throws a
        // ClassCastException.
        super(inflater.inflate(R.layout.compressor_entry, parent, false), clickListener, eventHandler, t -> ((CompressorEffect) t).reset());
        // Each SeekBarBinding links a seek bar id with one read lambda and one write lambda.
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_threshold, t -> ((CompressorEffect) t).getThreshold(), (t, v) -> ((CompressorEffect) t).setThreshold(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_ratio, t -> ((CompressorEffect) t).getRatio(), (t, v) -> ((CompressorEffect) t).setRatio(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_makeup_gain, t -> ((CompressorEffect) t).getMakeupGain(), (t, v) -> ((CompressorEffect) t).setMakeupGain(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_attack, t -> ((CompressorEffect) t).getAttack(), (t, v) -> ((CompressorEffect) t).setAttack(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_release, t -> ((CompressorEffect) t).getRelease(), (t, v) -> ((CompressorEffect) t).setRelease(v)));
        addBinding(new SeekBarBinding(itemView, R.id.seek_bar_knee, t -> ((CompressorEffect) t).getKnee(), (t, v) -> ((CompressorEffect) t).setKnee(v)));
    }
}
