package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.gartetec.speedadjuster.R;

/** Gives the play or the pause icon for the playing state; the callback shows it. */
public class ArtworkPanel {
    public interface ArtworkCallback {
        void onDrawable(Drawable drawable);
    }

    private final Drawable play;
    private final Drawable pause;
    private final ArtworkCallback callback;

    public ArtworkPanel(Context context, ArtworkCallback callback) {
        this.play = AppCompatResources.getDrawable(context, R.drawable.ic_play_24dp);
        this.pause = AppCompatResources.getDrawable(context, R.drawable.ic_pause_24dp);
        this.callback = callback;
        callback.onDrawable(play);
    }

    public void setActive(boolean playing) {
        callback.onDrawable(playing ? pause : play);
    }

    public void setPlaying(boolean playing) {
        setActive(playing);
    }
}
