/*
 * Exposes a native compressor through a Java controller. There are getter and setter pairs for
 * threshold, attack, ratio, knee, release and makeup gain, plus enable and reset. Each call
 * forwards the stored native pointer, this wrapper and the value to JNI, with no range check or
 * unit conversion in Java. The native object lives until delete runs, explicitly or from finalize,
 * and it is freed only if owned.
 */
package com.gartetec.speedadjuster.effects;

public class Compressor extends NativeAudioEffect implements CompressorEffect.CompressorController {
  /**
   * Pointer to the native compressor; zero once deleted.
   */
  private transient long handle;
  
  public Compressor(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.Compressor_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    // The guard makes delete idempotent: only the first call with a non-zero handle can free
    // native memory.
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        // Cleared before the free so that finalize after an explicit delete does nothing native.
        owned = false;
        EffectsJNI.delete_Compressor(handle);
      }
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        // Backstop for wrappers that were never deleted explicitly; it runs on the finalizer
        // thread, which is one reason delete is synchronized.
        delete();
    }
  
   @Override public void setThreshold(double Decibels) {
    EffectsJNI.Compressor_setThresholdDb(handle, this, Decibels);
  }
  
   @Override public double getThreshold() {
    return EffectsJNI.Compressor_thresholdDb(handle, this);
  }
  
   @Override public void setAttack(double Milliseconds) {
    EffectsJNI.Compressor_setAttackMillis(handle, this, Milliseconds);
  }
  
   @Override public double getAttack() {
    return EffectsJNI.Compressor_attackMillis(handle, this);
  }
  
   @Override public void setRatio(double ratio) {
    EffectsJNI.Compressor_setRatio(handle, this, ratio);
  }
  
   @Override public double getRatio() {
    return EffectsJNI.Compressor_ratio(handle, this);
  }
  
   @Override public void setKnee(double Decibels) {
    EffectsJNI.Compressor_setKneeWidthDb(handle, this, Decibels);
  }
  
   @Override public double getKnee() {
    return EffectsJNI.Compressor_kneeWidthDb(handle, this);
  }
  
   @Override public void setRelease(double Milliseconds) {
    EffectsJNI.Compressor_setReleaseMillis(handle, this, Milliseconds);
  }
  
   @Override public double getRelease() {
    return EffectsJNI.Compressor_releaseMillis(handle, this);
  }
  
   @Override public void setMakeupGain(double decibels) {
    EffectsJNI.Compressor_setMakeUpGainDb(handle, this, decibels);
  }
  
   @Override public double getMakeupGain() {
    return EffectsJNI.Compressor_makeUpGainDb(handle, this);
  }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.Compressor_setEnabled(handle, this, enabled);
  }
  
   @Override public void reset() {
    EffectsJNI.Compressor_resetToDefaults(handle, this);
  }
  
  /**
   * Owns the newly allocated native object.
   */
  public Compressor() {
    this(EffectsJNI.new_Compressor(), true);
  }
  
}
