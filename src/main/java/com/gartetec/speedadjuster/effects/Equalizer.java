/*
 * Wraps a native equalizer, forwarding enable, overall gain and per-band gain straight to
 * EffectsJNI with no Java-side state.
 */
package com.gartetec.speedadjuster.effects;

public class Equalizer extends NativeAudioEffect implements EqualizerEffect.EqualizerHandle {
    private transient long cPtr;

    public Equalizer(long cPtr, boolean cMemoryOwn) {
        super(EffectsJNI.Equalizer_SWIGUpcast(cPtr), cMemoryOwn);
        this.cPtr = cPtr;
    }

    public Equalizer() {
        this(EffectsJNI.new_Equalizer(), true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        EffectsJNI.Equalizer_setEnabled(cPtr, this, enabled);
    }

    @Override
    public void setGain(double gain) {
        // setGain maps to the native volume gain, not to a band.
        EffectsJNI.Equalizer_setVolumeGain(cPtr, this, gain);
    }

    @Override
    public void setBandGain(int band, double gainDb) {
        EffectsJNI.Equalizer_setBandGain(cPtr, this, band, gainDb);
    }

    @Override
    public synchronized void delete() {
        // Frees this subclass's own object first and clears owned, so super.delete only zeroes the
        // base address.
        if (cPtr != 0) {
            if (owned) {
                owned = false;
                EffectsJNI.delete_Equalizer(cPtr);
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
