/*
 * Shows one album row (title, subtitle, track count and cover) and colors its text strips from the
 * cover art. bind fills in the text, resets the strips to a dark grey, then asks ImageLoader for
 * the cover. The load callback either takes a Palette color from the loaded bitmap or falls back
 * to the same grey, and both paths go through applyColor. The nested AlbumItemDelegate inflates
 * the row layout and keys each album by its id, so the list can match items across updates.
 */
package app.media;

import app.list.BaseViewHolder;
import app.list.SingleTypeItemBinder;

import androidx.palette.graphics.Palette;

import app.image.ImageLoader;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import java.util.Locale;

class AlbumViewHolder extends BaseViewHolder {

    private final TextView textTitle;
    private final TextView textArtist;
    private final TextView textTracks;
    private final ImageView imageCover;

    AlbumViewHolder(View itemView) {
        super(itemView);

        textTitle = itemView.findViewById(R.id.label);
        textArtist = itemView.findViewById(R.id.detail);
        textTracks = itemView.findViewById(R.id.tracks);
        imageCover = itemView.findViewById(R.id.album_art);

        // Forced visible, so the row shows the cover or its placeholder whatever visibility the
        // layout sets.
        imageCover.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the anonymous ImageLoader callback recolor this holder through the private tint method.
     */
    static void applyColor(AlbumViewHolder holder, int color) {
        holder.tint(color);
    }

    /**
     * Paints all three text strips with one background color. Each text color comes from
     * ColorUtils.themeColor, chosen by whether that background counts as light, so dark and light
     * strips get different text colors.
     */
    private void tint(int color) {
        textTitle.setBackgroundColor(color);
        textArtist.setBackgroundColor(color);
        textTracks.setBackgroundColor(color);

        textTitle.setTextColor(ColorUtils.themeColor(textTitle.getContext(), !ColorUtils.isLightColor(color)));
        textArtist.setTextColor(ColorUtils.themeColor(textArtist.getContext(), !ColorUtils.isLightColor(color)));
        textTracks.setTextColor(ColorUtils.themeColor(textArtist.getContext(), !ColorUtils.isLightColor(color)));
    }

    @Override
    public void bind(Object item) {
        bind((SongRepository.AlbumRow) item);
    }

    public void bind(SongRepository.AlbumRow album) {
        textTitle.setText(album.name);
        textArtist.setText(album.subtitle);
        // Uses the default locale, e.g. a trackCount of 12 gives "12 tracks".
        textTracks.setText(String.format(Locale.getDefault(), "%d tracks", album.trackCount));

        // Reset before loading starts, because a reused holder would otherwise keep the previous
        // album's palette color until, or unless, the new cover arrives.
        tint(0xff424242);

        ImageLoader.load(itemView.getContext(), album.artwork, imageCover, R.drawable.ic_audio_file, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadFailed() {
                applyColor(AlbumViewHolder.this, 0xff424242);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {

                    // Palette runs synchronously on the bitmap inside this callback, and
                    // resolveColor gets the same grey as its fallback argument.
                    Palette s = Palette.from(bitmap).generate();
                    int bgColor = ColorUtils.resolveColor(s, 0xff424242);

                    applyColor(AlbumViewHolder.this, bgColor);
                } else {

                    // A null bitmap is handled as a failure, so the strips end up in the default
                    // grey.
                    onLoadFailed();
                }
            }
        });
    }

    public static class AlbumItemDelegate extends SingleTypeItemBinder {

        protected AlbumItemDelegate(int typeId) {
            super(typeId);
        }

        @Override
        public Object getItemKey(Object item) {
            // The key is the album id, so two rows with the same id are treated as the same item.
            return getItemId((SongRepository.AlbumRow) item);
        }

        @Override
        public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // attachToRoot is false: the parent only supplies layout params, and the list attaches
            // the view itself.
            View view = inflater.inflate(R.layout.item_browser, parent, false);
            return new AlbumViewHolder(view);
        }

        public Long getItemId(SongRepository.AlbumRow album) {
            return album.id;
        }
    }
}
