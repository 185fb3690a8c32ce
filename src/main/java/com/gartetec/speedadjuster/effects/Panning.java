/*
 * Java side of a native panning object reached through EffectsJNI. Each getter and setter passes
 * nativeHandle and this to a native function, and delete frees the native object only when this
 * instance owns it. Interface names map onto differently named native calls: getBalance reads
 * Panning_leftGain, getDepth reads Panning_rightBalance, getPan reads Panning_leftBalance and
 * getRate reads Panning_rightGain, and each setter uses the matching native setter. Check this
 * mapping before changing either side.
 */
package com.gartetec.speedadjuster.effects;

public class Panning extends NativeAudioEffect implements PanningEffect.PanningHandle {
    /**
     * Zero after delete; transient, so it is skipped by Java serialization.
     */
    private transient long nativeHandle;

    /**
     * z tells whether this object owns the native one. The upcast handle goes to the parent, and
     * the raw handle is kept here for the Panning calls.
     */
    public Panning(long j, boolean z) {
        super(EffectsJNI.Panning_SWIGUpcast(j), z);
        this.nativeHandle = j;
    }

    @Override
    public double getBalance() {
        return EffectsJNI.Panning_leftGain(this.nativeHandle, this);
    }

    @Override
    public double getDepth() {
        return EffectsJNI.Panning_rightBalance(this.nativeHandle, this);
    }

    @Override
    public double getPan() {
        return EffectsJNI.Panning_leftBalance(this.nativeHandle, this);
    }

    @Override
    public double getRate() {
        return EffectsJNI.Panning_rightGain(this.nativeHandle, this);
    }

    @Override
    public void reset() {
        EffectsJNI.Panning_resetToDefaults(this.nativeHandle, this);
    }

    @Override
    public void setEnabled(boolean z) {
        EffectsJNI.Panning_setEnabled(this.nativeHandle, this, z);
    }

    @Override
    public void setBalance(double d) {
        EffectsJNI.Panning_setLeftGain(this.nativeHandle, this, d);
    }

    @Override
    public void setDepth(double d) {
        EffectsJNI.Panning_setRightBalance(this.nativeHandle, this, d);
    }

    @Override
    public void setPan(double d) {
        EffectsJNI.Panning_setLeftBalance(this.nativeHandle, this, d);
    }

    @Override
    public void setRate(double d) {
        EffectsJNI.Panning_setRightGain(this.nativeHandle, this, d);
    }

    @Override
    public synchronized void delete() {
        if (this.nativeHandle != 0) {
            if (this.owned) {
                this.owned = false;
                EffectsJNI.delete_Panning(this.nativeHandle);
            }
            this.nativeHandle = 0L;
        }
        super.delete();
    }

    @Override
    protected void finalize() {
        // Frees the native object on garbage collection if delete was not called first.
        delete();
    }

    public Panning() {
        // Creates a new native panning object and takes ownership of it.
        this(EffectsJNI.new_Panning(), true);
    }
}
