package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.gartetec.speedadjuster.R;

/** The play/pause icon of a player control: hands the icon for the current state to the callback. */
public class ArtworkPanel {

    public interface ArtworkCallback {
        void onArtwork(Drawable drawable);
    }

    private final Context context;
    private final ArtworkCallback callback;

    public ArtworkPanel(Context context, ArtworkCallback callback) {
        this.context = context;
        this.callback = callback;
        setActive(false);
    }

    /** Active (playing) shows the pause icon, otherwise the play icon. */
    public void setActive(boolean active) {
        callback.onArtwork(ContextCompat.getDrawable(context, active ? R.drawable.ic_pause : R.drawable.ic_play_arrow));
    }

    public void setPlaying(boolean playing) {
        setActive(playing);
    }
}
