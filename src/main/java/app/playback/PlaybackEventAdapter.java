/*
 * Bridges a raw Consumer to the playback controller: each PlaybackHistory it receives is passed,
 * together with the stored controller and listener, to PlaybackController2.publishHistory.
 */
package app.playback;

import com.gartetec.speedadjuster.playback.PlaybackController2;
import com.gartetec.speedadjuster.playback.PlaybackHistory;


import java.util.function.Consumer;

public final class PlaybackEventAdapter implements Consumer {
    public final PlaybackController2 playback;
    public final Consumer listener;

    public PlaybackEventAdapter(PlaybackController2 playback, Consumer listener) {
        this.playback = playback;
        this.listener = listener;
    }

    @Override
    public final void accept(Object p1) {
        // The cast throws ClassCastException for any argument that is not a PlaybackHistory.
        PlaybackController2.publishHistory(playback, listener, (PlaybackHistory) p1);
    }

    public Consumer andThen(Consumer consumer) {
        // Delegates to the interface default, so the returned consumer runs this adapter first,
        // then the given one.
        return Consumer.super.andThen(consumer);
    }
}
