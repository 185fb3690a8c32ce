/*
 * Java side of a native time stretcher reached through EffectsJNI, implementing PitchTempoHandle
 * by forwarding nativeHandle and this to native functions. Interface names map onto differently
 * named native calls: reset calls TimeStretcher_release, auto-snap uses the preserve-formant
 * functions, keep-pitch uses varispeed, tempo lock sets the short window, and pitch lock calls
 * TimeStretcher_setUseR3. Ownership and delete follow the same pattern as Panning and
 * RingModulator.
 */
package com.gartetec.speedadjuster.effects;

public class TimeStretcher extends NativeAudioEffect implements PitchTempoEffect.PitchTempoHandle {
    /**
     * The four limits are read from native code during static initialization, so the native
     * library must be loaded before this class is first used.
     */
    public static final double UPPER_PITCH_LIMIT_CENTS = EffectsJNI.TimeStretcher_UPPER_PITCH_LIMIT_CENTS_get();
    public static final double LOWER_SPEED_LIMIT_PERCENT = EffectsJNI.TimeStretcher_LOWER_SPEED_LIMIT_PERCENT_get();
    public static final double LOWER_PITCH_LIMIT_CENTS = EffectsJNI.TimeStretcher_LOWER_PITCH_LIMIT_CENTS_get();
    public static final double UPPER_SPEED_LIMIT_PERCENT = EffectsJNI.TimeStretcher_UPPER_SPEED_LIMIT_PERCENT_get();
    private transient long nativeHandle;

    public TimeStretcher(long j, boolean z) {
        super(EffectsJNI.TimeStretcher_SWIGUpcast(j), z);
        this.nativeHandle = j;
    }

    @Override
    public double getTempo() {
        return EffectsJNI.TimeStretcher_playbackTempo(this.nativeHandle, this);
    }

    @Override
    public void reset() {
        // This calls the native release function, not a reset-to-defaults function like the
        // panning and ring-modulator wrappers do.
        EffectsJNI.TimeStretcher_release(this.nativeHandle, this);
    }

    @Override
    public void setEnabled(boolean z) {
        EffectsJNI.TimeStretcher_setEnabled(this.nativeHandle, this, z);
    }

    @Override
    public void setTempo(double d) {
        EffectsJNI.TimeStretcher_setPlaybackTempo(this.nativeHandle, this, d);
    }

    @Override
    public double getPitch() {
        return EffectsJNI.TimeStretcher_playbackPitch(this.nativeHandle, this);
    }

    @Override
    public void setPitch(double d) {
        EffectsJNI.TimeStretcher_setPlaybackPitch(this.nativeHandle, this, d);
    }

    @Override
    public void setAutoSnap(boolean z) {
        EffectsJNI.TimeStretcher_setPreserveFormant(this.nativeHandle, this, z);
    }

    @Override
    public void setKeepPitch(boolean z) {
        // The keep-pitch flag is stored as the native varispeed flag, and isKeepPitch reads the
        // same flag back.
        EffectsJNI.TimeStretcher_setVarispeed(this.nativeHandle, this, z);
    }

    @Override
    public boolean isAutoSnap() {
        return EffectsJNI.TimeStretcher_getPreserveFormant(this.nativeHandle, this);
    }

    @Override
    public boolean isKeepPitch() {
        return EffectsJNI.TimeStretcher_varispeed(this.nativeHandle, this);
    }

    @Override
    public void setTempoLocked(boolean z) {
        EffectsJNI.TimeStretcher_setShortWindow(this.nativeHandle, this, z);
    }

    @Override
    public void setPitchLocked(boolean z) {
        EffectsJNI.TimeStretcher_setUseR3(this.nativeHandle, this, z);
    }

    @Override
    public synchronized void delete() {
        if (this.nativeHandle != 0) {
            if (this.owned) {
                this.owned = false;
                EffectsJNI.delete_TimeStretcher(this.nativeHandle);
            }
            this.nativeHandle = 0L;
        }
        super.delete();
    }

    @Override
    protected void finalize() {
        delete();
    }

    public TimeStretcher() {
        // Creates a new native time stretcher and takes ownership of it.
        this(EffectsJNI.new_TimeStretcher(), true);
    }
}
