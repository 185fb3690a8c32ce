/*
 * Inflates the delay layout and binds a ping-pong switch and eight sliders to a DelayEffect. It
 * also shows or hides a group of sliders and labels according to the effect's ping-pong flag.
 * Every bind entry point goes through bindDelay, which runs the shared ControlPanel binding and
 * then sets the group's visibility from the bound effect.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.speedadjuster.R;

import java.util.ArrayList;
import java.util.List;

class DelayPanel extends ControlPanel {

    /**
     * Views shown only when ping-pong is on; they are collected in the constructor and toggled
     * together.
     */
    private final List<View> toggleViews = new ArrayList<>();

    public DelayPanel(LayoutInflater layoutInflater, ViewGroup parent, DragStartListener dragListener, SpeedAdapters adapters) {
        super(layoutInflater.inflate(R.layout.delay_panel, parent, false), dragListener, adapters,
                item -> ((DelayEffect) item).reset());

        final View view = itemView;
        // Flipping this switch only calls setPingPong. Visibility changes in setPanelVisible,
        // which only bindDelay calls, so the group updates on the next bind.
        addBinding(new SwitchBinding(view,
                R.id.bbdSwitch,
                (item) -> ((DelayEffect) item).isPingPong(),
                (item, value) -> ((DelayEffect) item).setPingPong(value)));
        addBinding(new SeekBarBinding(view,
                R.id.feedbackSlider,
                (item) -> ((DelayEffect) item).getFeedback(),
                (item, value) -> ((DelayEffect) item).setFeedback(value)));
        addBinding(new SeekBarBinding(view,
                R.id.wetLevelSlider,
                (item) -> ((DelayEffect) item).getWetLevel(),
                (item, value) -> ((DelayEffect) item).setWetLevel(value)));
        addBinding(new SeekBarBinding(view,
                R.id.pingPongSpreadSlider,
                (item) -> ((DelayEffect) item).getSpread(),
                (item, value) -> ((DelayEffect) item).setSpread(value)));
        addBinding(new SeekBarBinding(view,
                R.id.delayTimeSlider,
                (item) -> ((DelayEffect) item).getDelayTime(),
                (item, value) -> ((DelayEffect) item).setDelayTime(value)));
        addBinding(new SeekBarBinding(view,
                R.id.dryLevelSlider,
                (item) -> ((DelayEffect) item).getDryLevel(),
                (item, value) -> ((DelayEffect) item).setDryLevel(value)));
        addBinding(new SeekBarBinding(view,
                R.id.stereoWidthSlider,
                (item) -> ((DelayEffect) item).getStereoWidth(),
                (item, value) -> ((DelayEffect) item).setStereoWidth(value)));
        addBinding(new SeekBarBinding(view,
                R.id.bbdHighCutSlider,
                (item) -> ((DelayEffect) item).getHighCut(),
                (item, value) -> ((DelayEffect) item).setHighCut(value)));
        addBinding(new SeekBarBinding(view,
                R.id.bbdLowCutSlider,
                (item) -> ((DelayEffect) item).getLowCut(),
                (item, value) -> ((DelayEffect) item).setLowCut(value)));
        // Delay time, dry level and stereo width are also bound above, so they stay bound to the
        // effect while hidden.
        toggleViews.add(view.findViewById(R.id.delayTimeSlider));
        toggleViews.add(view.findViewById(R.id.dryLevelSlider));
        toggleViews.add(view.findViewById(R.id.stereoWidthSlider));
        toggleViews.add(view.findViewById(R.id.delayTimeLabel));
        toggleViews.add(view.findViewById(R.id.dryLevelLabel));
    }

    private void setPanelVisible(boolean isPingPong) {
        for (View toggleView : toggleViews) {
            // true shows the group, and false uses GONE rather than INVISIBLE, so hidden views
            // take no layout space.
            toggleView.setVisibility(isPingPong ? View.VISIBLE : View.GONE);
        }
    }

    public void bindDelay(DelayEffect effect) {
        // This calls super directly, because calling this.bindEffect would re-enter bindDelay and
        // recurse without end.
        super.bindEffect(effect);
        setPanelVisible(effect.isPingPong());
    }

    @Override
    public void bindEffect(BaseEffect baseEffect) {
        // Both entry points cast to DelayEffect and share bindDelay, so a panel bound to another
        // effect type throws ClassCastException.
        bindDelay((DelayEffect) baseEffect);
    }

    @Override
    public void bind(Object item) {
        bindDelay((DelayEffect) item);
    }
}
