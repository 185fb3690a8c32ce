package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.gartetec.speedadjuster.R;

<<<<<<< HEAD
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
=======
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
>>>>>>> start
    }
}
