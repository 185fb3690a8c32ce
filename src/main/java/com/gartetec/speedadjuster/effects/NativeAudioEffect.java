/*
 * Base wrapper holding the base-class address and ownership flag shared by each effect, along with
 * the active-state calls that work on that address.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.AudioEffect;

public abstract class NativeAudioEffect implements AudioEffect {
    protected transient boolean owned;
    private transient long nativePtr;

    public NativeAudioEffect(long cPtr, boolean cMemoryOwn) {
        owned = cMemoryOwn;
        nativePtr = cPtr;
    }

    public static long getCPtr(NativeAudioEffect obj) {
        // Returns 0 for null, so callers can pass an absent effect as a zero address.
        return (obj == null) ? 0 : obj.nativePtr;
    }

    /**
     * Frees only while owned is still true. The subclasses shown clear it first, so for them this
     * just zeroes the address.
     */
    public synchronized void delete() {
        if (nativePtr != 0) {
            if (owned) {
                owned = false;
                EffectsJNI.delete_NativeAudioEffect(nativePtr);
            }
            nativePtr = 0;
        }
    }

    @Override
    public boolean isActive(long handle) {
        return EffectsJNI.NativeAudioEffect_isActive(nativePtr, this, handle);
    }

    @Override
    public void setActive(long handle, long value) {
        EffectsJNI.NativeAudioEffect_setActive(nativePtr, this, handle, value);
    }

}
