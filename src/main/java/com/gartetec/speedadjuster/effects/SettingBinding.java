/*
 * Contract for one control on an effect panel: bind attaches it to an effect, and unbind detaches
 * it before rebinding.
 */
package com.gartetec.speedadjuster.effects;

interface SettingBinding {
    void unbind();

    void bind(BaseEffect baseEffect);
}
