/*
 * Wraps a native center-extract object as an isolation handle, exposing three on/off bands and a
 * level. Each method passes the stored native pointer and this wrapper to a JNI call. Values are
 * read from native code on every call and never cached in Java. delete frees the native side only
 * when this wrapper owns it, and finalize calls delete.
 */
package com.gartetec.speedadjuster.effects;

public class CenterExtract extends NativeAudioEffect implements IsolationEffect.IsolationHandle {
  /**
   * Raw native pointer, as opposed to the upcast pointer given to the base class; zero after
   * delete.
   */
  private transient long handle;
  
  public CenterExtract(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.CenterExtract_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    // A zero handle means this wrapper was already deleted, so a second call skips the native free
    // but still reaches super.delete.
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        // Clearing ownership first keeps a later finalize from freeing the object again.
        owned = false;
        EffectsJNI.delete_CenterExtract(handle);
      }
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        delete();
    }
  
   @Override public void setMidBand(boolean centerOn) {
    EffectsJNI.CenterExtract_setOutputCenter(handle, this, centerOn);
  }
  
   @Override public boolean isMidBand() {
    return EffectsJNI.CenterExtract_outputCenter(handle, this);
  }
  
   @Override public void setHighBand(boolean sidesOn) {
    EffectsJNI.CenterExtract_setOutputSides(handle, this, sidesOn);
  }
  
   @Override public boolean isHighBand() {
    return EffectsJNI.CenterExtract_outputSides(handle, this);
  }
  
   @Override public void setLowBand(boolean bassOn) {
    EffectsJNI.CenterExtract_setOutputBass(handle, this, bassOn);
  }
  
   @Override public boolean isLowBand() {
    return EffectsJNI.CenterExtract_outputBass(handle, this);
  }
  
  @Override public void setLevel(double bassCutFrequency) {
    EffectsJNI.CenterExtract_setBassCutFrequency(handle, this, bassCutFrequency);
  }
  
   @Override public double getLevel() {
    return EffectsJNI.CenterExtract_bassCutFrequency(handle, this);
  }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.CenterExtract_setEnabled(handle, this, enabled);
  }
  
   @Override public void reset() {
    EffectsJNI.CenterExtract_resetToDefaults(handle, this);
  }
  
  /**
   * Creates and owns a fresh native object; the two-argument constructor can instead wrap an
   * existing pointer without ownership.
   */
  public CenterExtract() {
    this(EffectsJNI.new_CenterExtract(), true);
  }
  
}
