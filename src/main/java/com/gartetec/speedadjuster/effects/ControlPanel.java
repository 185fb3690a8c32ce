/*
 * Base view holder for effect panels built from a list of SettingBindings. Subclasses add bindings
 * in their constructors. bindEffect unbinds all of them before binding them to the new effect, so
 * a recycled view does not keep writing to its previous effect. An optional ClickHandler is wired
 * through the enable switch.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

abstract class ControlPanel extends BaseEffectViewHolder {

    private final List<SettingBinding> bindings = new ArrayList<>();
    private final ClickHandler clickHandler;

    ControlPanel(View view, DragStartListener dragListener, SpeedAdapters adapters, ClickHandler clickHandler) {
        super(view, dragListener, adapters);
        this.clickHandler = clickHandler;
    }

    private void onItemClick(BaseEffect baseEffect, View view) {
        clickHandler.handle(baseEffect);
    }

    @Override
    public void bindEffect(BaseEffect baseEffect) {
        super.bindEffect(baseEffect);
        // Listeners are cleared first, so the values set while binding cannot fire callbacks into
        // the previously bound effect.
        for (SettingBinding binding : bindings) {
            binding.unbind();
        }
        // A null handler yields a null listener, which is passed on to bindEnableSwitch.
        View.OnClickListener clickListener = clickHandler != null ? view -> onItemClick(baseEffect, view) : null;
        bindEnableSwitch(clickListener, baseEffect);
        for (SettingBinding binding : bindings) {
            binding.bind(baseEffect);
        }
    }

    @Override
    public void bind(Object item) {
        bindEffect((BaseEffect) item);
    }

    protected void addBinding(SettingBinding binding) {
        bindings.add(binding);
    }

    /**
     * The handler receives the effect as Object, and each panel's lambda casts it to its own
     * effect type.
     */
    interface ClickHandler {
        void handle(Object item);
    }
}
