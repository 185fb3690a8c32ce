/*
 * Offers a touch hook that fires on the first finger down of each gesture, and a helper that loads
 * a media item's image into an ImageView.
 */
package app.resources;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.gartetec.speedadjuster.R;

import app.effects.params.MediaItem;

import app.image.ImageLoader;

/**
 * Touch-related helpers used across UI components.
 */
public abstract class TouchHelper {
    public static void setOnTouchCallback(View view, OnTouchCallback callback) {
        view.setOnTouchListener((v, e) -> {
            // Only ACTION_DOWN is consumed; later events return false and go on to the view's own
            // handling.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                callback.onTouch(v);
                return true;
            }
            return false;
        });
    }

    public static void loadImage(ImageView imageView, MediaItem object) {
        ImageLoader.load(imageView.getContext(), object, imageView, R.drawable.ic_audio_file);
    }

    public interface OnTouchCallback {
        void onTouch(View view);
    }
}
