/*
 * Wraps a native bit-crusher object behind a Java controller interface. The constructor passes an
 * upcast pointer to the base class and keeps the raw pointer here. Every accessor sends that
 * pointer and this wrapper to a JNI call, and delete releases the native object once, only when
 * this wrapper owns it.
 */
package com.gartetec.speedadjuster.effects;

public class BitCrusher extends NativeAudioEffect implements BitCrusherEffect.BitCrusherController {
  /**
   * Raw native pointer used by every call below; it is zero once delete has run.
   */
  private transient long handle;
  
  public BitCrusher(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.BitCrusher_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        // Ownership is cleared before the native free, so a later delete or finalize cannot free
        // the same object twice.
        owned = false;
        EffectsJNI.delete_BitCrusher(handle);
      }
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        delete();
    }
  
   @Override public void setBitDepth(int bitDepth) {
    EffectsJNI.BitCrusher_setDownSampling(handle, this, bitDepth);
  }
  
   @Override public int getBitDepth() {
    return EffectsJNI.BitCrusher_downSampling(handle, this);
  }
  
   @Override public void setSampleRate(double sampleRate) {
    EffectsJNI.BitCrusher_setBitDepth(handle, this, sampleRate);
  }
  
   @Override public double getSampleRate() {
    return EffectsJNI.BitCrusher_bitDepth(handle, this);
  }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.BitCrusher_setEnabled(handle, this, enabled);
  }
  
   @Override public void reset() {
    EffectsJNI.BitCrusher_resetToDefaults(handle, this);
  }
  
  /**
   * Allocates a new native object and takes ownership of it, so delete or finalization frees it.
   */
  public BitCrusher() {
    this(EffectsJNI.new_BitCrusher(), true);
  }
  
}
