/*
 * Maps the play state to one of two drawables and passes it to the callback. It keeps no state, so
 * each call fetches the drawable anew.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.gartetec.speedadjuster.R;

/** Hands its callback the pause icon while playing and the play icon otherwise. */
public class ArtworkPanel {
    public interface ArtworkCallback {
        void setArtwork(Drawable drawable);
    }

    private final Context context;
    private final ArtworkCallback callback;

    public ArtworkPanel(Context context, ArtworkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setPlaying(boolean playing) {
        callback.setArtwork(AppCompatResources.getDrawable(context,
                playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp));
    }

    /**
     * Same as setPlaying; the flag is taken as the playing state.
     */
    public void setActive(boolean playing) {
        setPlaying(playing);
    }
}
