/*
 * Binds an equalizer layout to five band sliders, a volume slider and a preset spinner, labelling
 * each band by its frequency and each preset by a localized name. The constructor looks up the
 * views once, and bind then pushes stored settings onto them. Spinner positions follow the order
 * of EqPreset.PRESETS, which bind relies on when it selects a preset by index.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EqPreset;
import app.effects.params.EqSettings;

import util.ListMapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ui.LabelledSeekBar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class EqualizerView {

    final LabelledSeekBar[] bandSliders;
    final LabelledSeekBar volumeSlider;
    final Spinner presetSpinner;

    /**
     * Maps built-in preset names to string resources. Lookups are exact and case-sensitive, and
     * localizedPreset returns any unlisted name unchanged.
     */
    private static final Map<String, Integer> presetNames = new HashMap<>();

    static {
        presetNames.put("Normal", R.string.equalizer_normal);
        presetNames.put("Classical", R.string.equalizer_classical);
        presetNames.put("Dance", R.string.equalizer_dance);
        presetNames.put("Flat", R.string.equalizer_flat);
        presetNames.put("Folk", R.string.equalizer_folk);
        presetNames.put("Heavy Metal", R.string.equalizer_heavy_metal);
        presetNames.put("Hip Hop", R.string.equalizer_hip_hop);
        presetNames.put("Jazz", R.string.equalizer_jazz);
        presetNames.put("Pop", R.string.equalizer_pop);
        presetNames.put("Rock", R.string.equalizer_rock);
        presetNames.put("Custom", R.string.equalizer_custom);
    }

    EqualizerView(View parent) {
        final ViewGroup layout = parent.findViewById(R.id.equalizer_layout);
        this.bandSliders = new LabelledSeekBar[5];
        for (int i = 0; i < bandSliders.length; ++i) {
            // Assumes the first five children of the layout are band sliders, in the same order as
            // EqSettings.BAND_FREQUENCIES.
            bandSliders[i] = (LabelledSeekBar) layout.getChildAt(i);
            int f = EqSettings.BAND_FREQUENCIES[i];
            // Frequencies of 1000 and up are shown in kHz with one decimal, so 14000 becomes 14.0.
            // Lower ones stay whole hertz, so 60 becomes 60.
            if (f >= 1000)
                bandSliders[i].setLabel(String.format(Locale.getDefault(), "%.1f%s", f / 1000f, layout.getContext().getString(R.string.unit_khz)));
            else
                bandSliders[i].setLabel(String.format(Locale.getDefault(), "%d%s", f, layout.getContext().getString(R.string.unit_hz)));
        }

        // The volume slider follows the band sliders in the layout
        volumeSlider = (LabelledSeekBar) layout.getChildAt(bandSliders.length);
        // Assigned before the adapter is built, because presetLabel reads this spinner's context.
        presetSpinner = layout.findViewById(R.id.equalizer_preset);

        presetSpinner.setAdapter(new ArrayAdapter<>(layout.getContext(), android.R.layout.simple_dropdown_item_1line, ListMapper.map(Arrays.asList(EqPreset.PRESETS), this::presetLabel)));
    }

    private String presetLabel(EqPreset eqPreset) {
        return localizedPreset(presetSpinner.getContext(), eqPreset.getName());
    }

    private String localizedPreset(Context context, String preset) {
        if (presetNames.containsKey(preset)) {
            //noinspection ConstantConditions
            return context.getString(presetNames.get(preset));
        }
        return preset;
    }

    public void bind(EqSettings settings, double volumeGain) {
        // gains needs at least five entries, one per band slider.
        double[] gains = settings.getGains();
        for (int i = 0; i < bandSliders.length; ++i) {
            bandSliders[i].setValue(gains[i]);
        }
        volumeSlider.setValue(volumeGain);
        // A negative preset index selects the entry at CUSTOM_INDEX instead.
        if (settings.getPreset() >= 0) {
            presetSpinner.setSelection(settings.getPreset());
        } else {
            presetSpinner.setSelection(EqPreset.CUSTOM_INDEX);
        }
    }
}
