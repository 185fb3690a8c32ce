/*
 * Wraps a native reverb, passing room size, damping, dry level, wet level and width straight
 * through EffectsJNI as float, so getters return the native value rather than a cached one. reset
 * restores native defaults in place without replacing the object.
 */
package com.gartetec.speedadjuster.effects;

public class Freeverb extends NativeAudioEffect implements ReverbEffect.ReverbHandle {
    private transient long cPtr;

    public Freeverb(long cPtr, boolean cMemoryOwn) {
        super(EffectsJNI.Freeverb_SWIGUpcast(cPtr), cMemoryOwn);
        this.cPtr = cPtr;
    }

    public Freeverb() {
        this(EffectsJNI.new_Freeverb(), true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        EffectsJNI.Freeverb_setEnabled(cPtr, this, enabled);
    }

    @Override
    public void reset() {
        EffectsJNI.Freeverb_resetToDefaults(cPtr, this);
    }

    @Override
    public void setRoomSize(float roomSize) {
        EffectsJNI.Freeverb_setRoomSize(cPtr, this, roomSize);
    }

    @Override
    public float getRoomSize() {
        return EffectsJNI.Freeverb_roomSize(cPtr, this);
    }

    @Override
    public void setDamping(float damping) {
        EffectsJNI.Freeverb_setDamping(cPtr, this, damping);
    }

    @Override
    public float getDamping() {
        return EffectsJNI.Freeverb_damping(cPtr, this);
    }

    @Override
    public void setDryLevel(float drylevel) {
        EffectsJNI.Freeverb_setDryLevel(cPtr, this, drylevel);
    }

    @Override
    public float getDryLevel() {
        return EffectsJNI.Freeverb_dryLevel(cPtr, this);
    }

    @Override
    public void setWetLevel(float wetLevel) {
        EffectsJNI.Freeverb_setWetLevel(cPtr, this, wetLevel);
    }

    @Override
    public float getWetLevel() {
        return EffectsJNI.Freeverb_wetLevel(cPtr, this);
    }

    /**
     * Width maps to the native room width.
     */
    @Override
    public void setWidth(float width) {
        EffectsJNI.Freeverb_setRoomWidth(cPtr, this, width);
    }

    @Override
    public float getWidth() {
        return EffectsJNI.Freeverb_roomWidth(cPtr, this);
    }

    @Override
    public synchronized void delete() {
        if (cPtr != 0) {
            if (owned) {
                owned = false;
                EffectsJNI.delete_Freeverb(cPtr);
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
