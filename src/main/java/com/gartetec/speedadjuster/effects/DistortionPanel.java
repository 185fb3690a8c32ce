/*
 * Inflates the distortion layout and binds a type spinner and three sliders (drive, tone, level)
 * to a DistortionEffect, resetting the effect on click. Spinner titles are built once in the
 * constructor from DistortionType.values(). Title position i therefore matches enum ordinal i, and
 * the setter maps a chosen position back through the same values() array.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import util.ListMapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

import java.util.Arrays;
import java.util.List;

public class DistortionPanel extends ControlPanel {
    public DistortionPanel(LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.distortion_panel, parent, false), dragListener, adapters,
                item -> ((DistortionEffect) item).reset());
        // The order of values() sets both the title order and the position-to-type mapping, so
        // reordering the enum constants reorders the spinner.
        List<DistortionEffect.DistortionType> types = Arrays.asList(DistortionEffect.DistortionType.values());
        // labelFor runs during construction, which works because it only reads the inflater's
        // context and no panel fields.
        List<String> titles = ListMapper.map(types, t -> labelFor(layoutInflater, t));
        final View view = itemView;
        addBinding(new SpinnerEnumBinding(view,
                R.id.distortionTypeSpinner,
                (item) -> ((DistortionEffect) item).getDistortionType(),
                (item, value) -> ((DistortionEffect) item).setType(DistortionEffect.DistortionType.values()[value]),
                titles));
        addBinding(new SeekBarBinding(view,
                R.id.distortionDrive,
                (item) -> ((DistortionEffect) item).getDrive(),
                (item, value) -> ((DistortionEffect) item).setDrive(value)));
        addBinding(new SeekBarBinding(view,
                R.id.distortionTone,
                (item) -> ((DistortionEffect) item).getTone(),
                (item, value) -> ((DistortionEffect) item).setTone(value)));
        addBinding(new SeekBarBinding(view,
                R.id.distortionLevel,
                (item) -> ((DistortionEffect) item).getVolume(),
                (item, value) -> ((DistortionEffect) item).setVolume(value)));
    }

    private String labelFor(LayoutInflater layoutInflater, DistortionEffect.DistortionType type) {
        return distortionName(layoutInflater.getContext(), type);
    }

    private String distortionName(Context context, DistortionEffect.DistortionType value) {
        // Every enum constant needs a case here. A constant added without one throws
        // IllegalStateException while the titles are built, which happens in the panel
        // constructor.
        switch (value) {
            case hard:
                return context.getString(R.string.distortion_type_hard);
            case overdrive:
                return context.getString(R.string.distortion_type_over);
            case quadratic:
                return context.getString(R.string.distortion_type_quad);
            case tanh_distortion:
                return context.getString(R.string.distortion_type_tanh);
            default:
                throw new IllegalStateException("Unknown distortion type: " + value);
        }
    }
}
