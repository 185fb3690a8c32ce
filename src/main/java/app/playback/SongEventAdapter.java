/*
 * Bridges a raw Consumer to the playback controller, forwarding each UndoData it receives to
 * PlaybackController2.dispatchEvent with the stored controller.
 */
package app.playback;

import app.effects.params.UndoData;

import com.gartetec.speedadjuster.playback.PlaybackController2;


import java.util.function.Consumer;

public final class SongEventAdapter implements Consumer {
    public final PlaybackController2 playback;

    public SongEventAdapter(PlaybackController2 playback) {
        this.playback = playback;
    }

    @Override
    public final void accept(Object p1) {
        // The cast throws ClassCastException for any argument that is not an UndoData.
        PlaybackController2.dispatchEvent(playback, (UndoData) p1);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
