/*
 * Declares the commands a player screen can issue: play, seek and scrub, loop range, markers,
 * per-track mixing and trimming, effects, zoom, undo and redo, and opening the load and save
 * settings; it also carries the ValueCallback contract.
 */
package app.playback;

import app.effects.EffectType;
import app.effects.params.LabelText;
import app.effects.params.TimelineItem;
import app.resources.ValueCallback;

import java.util.List;

public interface PlayerControls extends ValueCallback {
    /**
     * Per-track setters take the track index first; the unprefixed setTrimStart, setTrimEnd,
     * setFadeIn and setFadeOut take only a number of seconds.
     */
    void setTrackTrimEnd(int trackIndex, double trimEnd);

    /**
     * Varargs, so it may be called with no markers at all.
     */
    void setMarkers(LabelText... markers);

    /**
     * Absolute time, unlike seekBy and scrubBy, which take an offset from the current position.
     */
    void seekTo(double time);

    void clearMarkers();

    void toggleLoop();

    void cycleRepeatMode();

    void redo();

    void setTrackTrimStart(int trackIndex, double trimStart);

    void setTrimStart(double seconds);

    void nextMarker();

    void setEditMarkersEnabled(boolean enabled);

    /**
     * Renames and moves a marker; returns false when the position is rejected.
     */
    boolean updateMarker(TimelineItem marker, String name, double position);

    void setLoopEnabled(boolean enabled);

    void setLoopStart(TimelineItem marker);

    void toggleMute(int trackIndex);

    void moveMarker(TimelineItem marker, double position);

    void undo();

    void setTrackOffset(int trackIndex, double offset);

    void seekBy(double offset);

    void openSaveSettings();

    void duplicateTrack(int trackIndex);

    void toggleCountIn();

    void setTrimEnd(double seconds);

    void toggleReverse();

    /**
     * Raw List, so element types are not checked at compile time.
     */
    void removeEffects(List effects);

    void togglePlay();

    void previousMarker();

    void zoom(float scale);

    void removeTrack(int trackIndex);

    void setFadeOut(double seconds);

    void moveEffect(int from, int to);

    void resetMixer();

    void toggleSolo(int trackIndex);

    void requestSnapshot();

    void addMarker();

    void setTrackFadeOut(int trackIndex, double fadeOut);

    void removeSegments(List segments);

    /**
     * Takes a boxed Integer, so null is a legal argument here and for setLoopEndIndex.
     */
    void setLoopStartIndex(Integer index);

    void setLoopEndIndex(Integer index);

    void endScrub();

    void addEffect(EffectType effectType);

    void seekToMarker(TimelineItem marker);

    /**
     * Takes whole seconds as an int, unlike seekBy, which takes a double offset.
     */
    void skipBack(int seconds);

    void setFadeIn(double seconds);

    void scrubBy(double offset);

    void setLoopEnd(TimelineItem marker);

    void setGain(int trackIndex, float gain);

    void zoomToFit();

    void setTrackFadeIn(int trackIndex, double fadeIn);

    void openLoadSettings();
}
