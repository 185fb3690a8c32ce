/*
 * Exposes a native distortion effect through a Java handle with drive, tone, volume and type
 * controls. Each method forwards the stored native pointer and this wrapper to JNI, with values
 * passed through unchanged. delete frees the native object once, only when owned, and finalize
 * calls delete as a fallback.
 */
package com.gartetec.speedadjuster.effects;

public class Distortion extends NativeAudioEffect implements DistortionEffect.DistortionHandle {
  /**
   * Native pointer for the distortion object; zero after delete.
   */
  private transient long handle;
  
  public Distortion(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.Distortion_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        owned = false;
        // Reached only for an owned wrapper with a live handle, and ownership is already cleared,
        // so this runs at most once.
        EffectsJNI.delete_Distortion(handle);
      }
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        delete();
    }
  
   @Override public void setDrive(double drive) {
    EffectsJNI.Distortion_setGain(handle, this, drive);
  }
  
   @Override public double getDrive() {
    return EffectsJNI.Distortion_getGain(handle, this);
  }
  
   @Override public void setTone(double warmth) {
    EffectsJNI.Distortion_setTone(handle, this, warmth);
  }
  
   @Override public double getTone() {
    return EffectsJNI.Distortion_getTone(handle, this);
  }
  
   @Override public void setVolume(double master) {
    EffectsJNI.Distortion_setVolume(handle, this, master);
  }
  
   @Override public double getVolume() {
    return EffectsJNI.Distortion_getVolume(handle, this);
  }
  
   /**
    * The type crosses JNI as a plain int ordinal, with no bounds check on the Java side; callers
    * convert to and from any enum themselves.
    */
   @Override public void setTypeOrdinal(int distortionTypeOrdinal) {
    EffectsJNI.Distortion_setDistortionType(handle, this, distortionTypeOrdinal);
  }
  
   @Override public int getTypeOrdinal() {
    return EffectsJNI.Distortion_getDistortionType(handle, this);
  }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.Distortion_setEnabled(handle, this, enabled);
  }
  
   @Override public void reset() {
    EffectsJNI.Distortion_resetToDefaults(handle, this);
  }
  
  /**
   * Allocates a native distortion object and owns it.
   */
  public Distortion() {
    this(EffectsJNI.new_Distortion(), true);
  }
  
}
