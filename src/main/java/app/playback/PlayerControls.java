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
    void setSegment(int index, double time);

    void setMarkers(LabelText... markers);

    void seekTo(double time);

    void stop();

    void pause();

    void resume();

    void toggleLoop();

    /**
     * Moves one marker to the requested time.
     */
    void setMarkerTime(int markerIndex, double requestedTime);

    void setSpeed(double speed);

    void previousMarker();

    void setAutoPlay(boolean autoPlay);

    /**
     * Returns whether the song was added from the given file at the given start time.
     */
    boolean addSong(TimelineItem track, String filePath, double trackStartTime);

    void setLoopEnabled(boolean enabled);

    void removeSong(TimelineItem track);

    void selectTrack(int index);

    void queueSegment(TimelineItem track, double time);

    void skipNext();

    void setTrackSpeed(int trackIndex, double speed);

    void setPitch(double pitch);

    void skipPrevious();

    void setRepeat(int repeat);

    void play();

    void setVolume(double volume);

    void nextMarker();

    void setPlaylist(List playlist);

    void clearLoop();

    void reset();

    void setPlaybackRate(float rate);

    void setIndex(int index);

    /**
     * Seeks relative to the current position, in seconds.
     */
    void seekRelative(double deltaSeconds);

    /**
     * The loop runs between two markers given by index.
     */
    void setLoopRange(int startMarker, int endMarker);

    void prepareNext();

    void setQueueIndex(int queueIndex);

    void requestSnapshot();

    void toggleShuffle();

    void setEffectAmount(int effectIndex, double value);

    void removeSegments(List segments);

    /**
     * Integer parameters here accept null.
     */
    void setSelectedIndex(Integer index);

    void setCurrent(Integer selectedIndex);

    void refresh();

    void setEffect(EffectType effect);

    void playSong(TimelineItem track);

    void setCount(int count);

    void setStart(double start);

    void setEnd(double end);

    void addToQueue(TimelineItem track);

    void setGain(int trackIndex, float gain);

    void unload();

    void setMarkerValue(int value, double time);

    void clearMarkers();
}
