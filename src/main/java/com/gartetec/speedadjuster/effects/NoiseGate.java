/*
 * Wraps a native noise gate exposing enable, reset and a threshold, each forwarded through
 * EffectsJNI with this object's own address.
 */
package com.gartetec.speedadjuster.effects;

public class NoiseGate extends NativeAudioEffect implements NoiseGateEffect.NoiseGateHandle {
    /**
     * Subclass address, kept apart from the base address in NativeAudioEffect because the upcast
     * is computed natively rather than reused.
     */
    private transient long cPtr;

    public NoiseGate(long cPtr, boolean cMemoryOwn) {
        super(EffectsJNI.NoiseGate_SWIGUpcast(cPtr), cMemoryOwn);
        this.cPtr = cPtr;
    }

    public NoiseGate() {
        this(EffectsJNI.new_NoiseGate(), true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        EffectsJNI.NoiseGate_setEnabled(cPtr, this, enabled);
    }

    @Override
    public void reset() {
        EffectsJNI.NoiseGate_resetToDefaults(cPtr, this);
    }

    @Override
    public double getThreshold() {
        return EffectsJNI.NoiseGate_thresholdDb(cPtr, this);
    }

    @Override
    public void setThreshold(double thresholdDb) {
        EffectsJNI.NoiseGate_setThresholdDb(cPtr, this, thresholdDb);
    }

    @Override
    public synchronized void delete() {
        if (cPtr != 0) {
            if (owned) {
                owned = false;
                EffectsJNI.delete_NoiseGate(cPtr);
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
