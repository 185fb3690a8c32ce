package app.library.list;

import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import playback.service.ErrorCode;

/**
 * What the queue asks of the player: load a song (optionally with its position, pitch/tempo,
 * timeline and play state), report a failure, and whether a skip back goes to the song start.
 */
public interface QueueCallbacks {
    void selectSong(Mixdown song);

    void reportError(ErrorCode reason, Exception error);

    void startPlayback(Mixdown item, Double progress, PitchTempo pitch, Timeline effects, Boolean isPlaying);

    /**
     * True when the skip back is handled by going to the song start. False lets the queue move to
     * the previous entry.
     */
    boolean canSkipBack(long skipBackThresholdMs);
}
