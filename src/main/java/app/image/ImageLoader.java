package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Loads artwork (a URL, URI or model Glide knows) into an ImageView, showing the placeholder meanwhile and on failure. */
public final class ImageLoader {
    public interface ImageLoadCallback {
        void onLoadFailed();

        void onLoaded(Bitmap bitmap);
    }

    private ImageLoader() {
    }

    public static void load(Context context, Object model, ImageView view, int placeholder) {
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load(Context context, Object model, ImageView view, int placeholder, ImageLoadCallback callback) {
        Glide.with(context).asBitmap().load(model).placeholder(placeholder).error(placeholder)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object m, Target<Bitmap> target, boolean isFirstResource) {
                        callback.onLoadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object m, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onLoaded(resource);
                        return false;
                    }
                })
                .into(view);
    }
}
