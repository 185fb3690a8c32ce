/*
 * Wraps a native filter that is built as high-pass or low-pass at construction. It then exposes
 * cutoff and resonance, both read from and written to the native object.
 */
package com.gartetec.speedadjuster.effects;

public class HiPassLowPass extends NativeAudioEffect implements FilterEffect.FilterHandle {
    private transient long cPtr;

    public HiPassLowPass(long cPtr, boolean cMemoryOwn) {
        super(EffectsJNI.HiPassLowPass_SWIGUpcast(cPtr), cMemoryOwn);
        this.cPtr = cPtr;
    }

    /**
     * The highPass flag goes only to the native constructor, and the wrapper keeps no copy of it.
     */
    public HiPassLowPass(boolean highPass) {
        this(EffectsJNI.new_HiPassLowPass(highPass), true);
    }

    @Override
    public void setCutoff(double cutoff) {
        EffectsJNI.HiPassLowPass_setCutoff(cPtr, this, cutoff);
    }

    @Override
    public double getCutoff() {
        return EffectsJNI.HiPassLowPass_cutoff(cPtr, this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        EffectsJNI.HiPassLowPass_setEnabled(cPtr, this, enabled);
    }

    @Override
    public void reset() {
        EffectsJNI.HiPassLowPass_resetToDefaults(cPtr, this);
    }

    /**
     * Resonance on this side is the native Qfactor value.
     */
    @Override
    public double getResonance() {
        return EffectsJNI.HiPassLowPass_Qfactor(cPtr, this);
    }

    @Override
    public void setResonance(double resonance) {
        EffectsJNI.HiPassLowPass_setQfactor(cPtr, this, resonance);
    }

    @Override
    public synchronized void delete() {
        if (cPtr != 0) {
            if (owned) {
                owned = false;
                EffectsJNI.delete_HiPassLowPass(cPtr);
            }
            cPtr = 0;
        }
        super.delete();
    }

    @Override
    protected void finalize() {
        delete();
    }
}
