/*
 * Java side of a native ring modulator reached through EffectsJNI, forwarding each call with
 * nativeHandle and this. Interface names map onto differently named native calls: getDepth and
 * setDepth use the modulation-frequency functions, while getFrequency and setFrequency use the
 * distortion functions. delete frees the native object only when this instance owns it.
 */
package com.gartetec.speedadjuster.effects;

public class RingModulator extends NativeAudioEffect implements RingModulatorEffect.RingModulatorParams {
    /**
     * Zero after delete; transient, so it is skipped by Java serialization.
     */
    private transient long nativeHandle;

    /**
     * z tells whether this object owns the native one. The parent receives the upcast handle.
     */
    public RingModulator(long j, boolean z) {
        super(EffectsJNI.RingModulator_SWIGUpcast(j), z);
        this.nativeHandle = j;
    }

    @Override
    public double getDepth() {
        return EffectsJNI.RingModulator_modulationFrequency(this.nativeHandle, this);
    }

    @Override
    public double getFrequency() {
        return EffectsJNI.RingModulator_distortion(this.nativeHandle, this);
    }

    @Override
    public void reset() {
        EffectsJNI.RingModulator_resetToDefaults(this.nativeHandle, this);
    }

    @Override
    public void setEnabled(boolean z) {
        EffectsJNI.RingModulator_setEnabled(this.nativeHandle, this, z);
    }

    @Override
    public void setDepth(double d) {
        EffectsJNI.RingModulator_setModulationFrequency(this.nativeHandle, this, d);
    }

    @Override
    public void setFrequency(double d) {
        EffectsJNI.RingModulator_setDistortion(this.nativeHandle, this, d);
    }

    @Override
    public synchronized void delete() {
        if (this.nativeHandle != 0) {
            if (this.owned) {
                this.owned = false;
                EffectsJNI.delete_RingModulator(this.nativeHandle);
            }
            this.nativeHandle = 0L;
        }
        super.delete();
    }

    @Override
    protected void finalize() {
        delete();
    }

    public RingModulator() {
        // Creates a new native ring modulator and takes ownership of it.
        this(EffectsJNI.new_RingModulator(), true);
    }
}
