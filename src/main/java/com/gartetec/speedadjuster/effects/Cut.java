/*
 * Wraps a native cut effect whose only Java-side control is enabling it. Like the other wrappers,
 * it frees its native object once, on delete or finalize, and only if it owns it.
 */
package com.gartetec.speedadjuster.effects;

public class Cut extends NativeAudioEffect implements CutEffect.CutController {
  private transient long handle;
  
  public Cut(long cPtr, boolean cMemoryOwn) {
    super(EffectsJNI.Cut_SWIGUpcast(cPtr), cMemoryOwn);
    handle = cPtr;
  }
  
  @Override
  public synchronized void delete() {
    if (handle != 0) {
      // Only free the native object if this wrapper owns it
      if (owned) {
        owned = false;
        EffectsJNI.delete_Cut(handle);
      }
      handle = 0;
    }
    super.delete();
  }
  
    @Override
    protected void finalize() {
        delete();
    }
  
   @Override public void setEnabled(boolean enabled) {
    EffectsJNI.Cut_setEnabled(handle, this, enabled);
  }
  
  /**
   * Allocates and owns a new native object.
   */
  public Cut() {
    this(EffectsJNI.new_Cut(), true);
  }
  
}
