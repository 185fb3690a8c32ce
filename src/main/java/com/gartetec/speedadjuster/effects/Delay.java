/*
 * Exposes a native delay through a Java handle with level, time, filter, ping-pong and spread
 * controls. Each getter and setter is a direct JNI pass-through of the stored pointer, this
 * wrapper and the value. Nothing is cached in Java, so a getter always asks native code. The
 * native object is freed on delete or finalize, and only when this wrapper owns it.
 */
package com.gartetec.speedadjuster.effects;

public class Delay extends NativeAudioEffect implements DelayEffect.DelayHandle {
  /**
   * Native pointer shared by every accessor; zero after delete.
   */
  private transient long handle;
  
  public Delay(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.Delay_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    // A non-zero handle means the native object may still be live; ownership decides whether this
    // wrapper frees it.
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        // Clearing ownership before the native delete stops a repeat call from freeing it twice.
        owned = false;
        EffectsJNI.delete_Delay(handle);
      }
      // Zeroed even when not owned, so this wrapper stops referring to an object another owner
      // manages.
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        // Delegates to delete, so cleanup is the same whether it is triggered explicitly or by the
        // garbage collector.
        delete();
    }
  
  @Override public void setDryLevel(double level) {
    EffectsJNI.Delay_setFeedback2(handle, this, level);
  }
  
   @Override public double getDryLevel() {
    return EffectsJNI.Delay_feedback2(handle, this);
  }
  
   @Override public void setStereoWidth(double level) {
    EffectsJNI.Delay_setMix2(handle, this, level);
  }
  
   @Override public double getStereoWidth() {
    return EffectsJNI.Delay_mix2(handle, this);
  }
  
   @Override public void setDelayTime(double milliseconds) {
    EffectsJNI.Delay_setDelayTime2(handle, this, milliseconds);
  }
  
   @Override public double getDelayTime() {
    return EffectsJNI.Delay_delayTime2(handle, this);
  }
  
   @Override public void setFeedback(double level) {
    EffectsJNI.Delay_setDelayTime(handle, this, level);
  }
  
   @Override public double getFeedback() {
    return EffectsJNI.Delay_delayTime(handle, this);
  }
  
   @Override public void setWetLevel(double level) {
    EffectsJNI.Delay_setFeedback(handle, this, level);
  }
  
   @Override public double getWetLevel() {
    return EffectsJNI.Delay_feedback(handle, this);
  }
  
   @Override public void setHighCut(double level) {
    EffectsJNI.Delay_setHighPass(handle, this, level);
  }
  
   @Override public double getHighCut() {
    return EffectsJNI.Delay_highPass(handle, this);
  }
  
   @Override public void setLowCut(double level) {
    EffectsJNI.Delay_setLowPass(handle, this, level);
  }
  
   @Override public double getLowCut() {
    return EffectsJNI.Delay_lowPass(handle, this);
  }
  
   /**
    * Reads a boolean flag from native code each time it is called.
    */
   @Override public boolean isPingPong() {
    return EffectsJNI.Delay_isStereo(handle, this);
  }
  
   @Override public void setPingPong(boolean pingPong) {
    EffectsJNI.Delay_setStereo(handle, this, pingPong);
  }
  
   @Override public void setSpread(double level) {
    EffectsJNI.Delay_setMix(handle, this, level);
  }
  
   @Override public double getSpread() {
    return EffectsJNI.Delay_mix(handle, this);
  }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.Delay_setEnabled(handle, this, enabled);
  }
  
   @Override public void reset() {
    EffectsJNI.Delay_resetToDefaults(handle, this);
  }
  
  /**
   * Creates a native delay and takes ownership of it.
   */
  public Delay() {
    this(EffectsJNI.new_Delay(), true);
  }
  
}
