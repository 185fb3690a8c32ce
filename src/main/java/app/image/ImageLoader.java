/*
 * Two entry points start a Glide request bound to the given context. The plain one draws into the
 * view. The callback one decodes to a Bitmap and also reports success or failure to the caller.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartetec.speedadjuster.albumart.AudioArtKey;

import app.effects.params.MediaItem;

/** Loads artwork (a Uri, a url or a media item) into an image view through Glide, showing fallback meanwhile and on failure. */
public final class ImageLoader {

    public interface ImageLoadCallback {
        void onLoadFailed();

        void onLoaded(Bitmap bitmap);
    }

    private ImageLoader() {
    }

    public static void load(Context context, Object model, ImageView view, int fallback) {
        // A media item is loaded as its art key, the model AudioCoverModule registers a loader for.
        Object key = model instanceof MediaItem ? AudioArtKey.fromSource((MediaItem) model) : model;
        Glide.with(context).load(key).placeholder(fallback).error(fallback).into(view);
    }

    /**
     * Unlike the plain load, the model is passed as it is, so a media item is not turned into its
     * art key here.
     */
    public static void load(Context context, Object model, ImageView view, int fallback, ImageLoadCallback callback) {
        Glide.with(context).asBitmap().load(model).placeholder(fallback).error(fallback)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object failedModel, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        callback.onLoadFailed();
                        // Returning false lets Glide go on and show the error drawable in the view
                        // after the callback.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object readyModel, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        callback.onLoaded(resource);
                        // False lets Glide still set the bitmap into the view; the callback only
                        // observes it.
                        return false;
                    }
                }).into(view);
    }
}
