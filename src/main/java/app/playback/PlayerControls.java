package app.playback;

import app.effects.EffectType;
import app.effects.params.LabelText;
import app.effects.params.TimelineItem;
import app.resources.ValueCallback;

import java.util.List;

/**
 * Commands sent to the player; results come back through PlayerListener.
 */
public interface PlayerControls extends ValueCallback {
    void setTrackTrimStart(int trackIndex, double trimStart);

    void setMarkers(LabelText... markers);

    void seekTo(double time);

    void stop();

    void pause();

    void resume();

    void toggleLoop();

    void setTrackLength(int trackIndex, double length);

    void setTrimStart(double seconds);

    void previousMarker();

    void setAutoPlay(boolean autoPlay);

    /**
     * Returns whether the song was added from the given file at the given start time.
     */
    boolean addSong(TimelineItem track, String filePath, double trackStartTime);

    void setLoopEnabled(boolean enabled);

    void setLoopStart(TimelineItem marker);

    void toggleMute(int trackIndex);

    void queueSegment(TimelineItem track, double time);

    void skipNext();

    void setTrackOffset(int trackIndex, double offset);

    void setPitch(double pitch);

    void skipPrevious();

    void setRepeat(int repeat);

    void play();

    void setTrimEnd(double seconds);

    void toggleReverse();

    void setPlaylist(List playlist);

    void clearLoop();

    void reset();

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
     * Integer parameters here accept null.
     */
    void setSelectedIndex(Integer index);

    void setCurrent(Integer selectedIndex);

    void refresh();

    void setEffect(EffectType effect);

    void playSong(TimelineItem track);

    void skipBack(int seconds);

    void setFadeIn(double seconds);

    void setEnd(double end);

    void setLoopEnd(TimelineItem marker);

    void setGain(int trackIndex, float gain);

    void zoomToFit();

    void setTrackFadeIn(int trackIndex, double fadeIn);

    void clearMarkers();
}
