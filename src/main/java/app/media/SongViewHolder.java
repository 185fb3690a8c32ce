/*
 * Row view holder for saved songs, and its factory. The factory carries the share callback into
 * each holder it inflates. bind loads the song's artwork through ImageLoader and wires a tap on it
 * to that callback. It uses the same song_view layout as the dated rows, but keeps the artwork
 * visible.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import java.util.function.Consumer;

import app.image.ImageLoader;

/**
 * Selectable row of a song the app saved: title, file name and artwork. The artwork shares the song.
 */
class SongViewHolder extends ThemedItemAdapter.SelectableViewHolder {
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView artworkView;
    private final Consumer<SongRepository.SongRow> onShare;

    SongViewHolder(View view, int itemBackgroundId, Consumer<SongRepository.SongRow> onShare) {
        super(view, itemBackgroundId);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        artworkView = view.findViewById(R.id.artwork);
        // The artwork acts as a share button, so its content description names the share action
        // for accessibility services.
        artworkView.setContentDescription(view.getContext().getString(R.string.share_with));
        this.onShare = onShare;
    }

    @Override
    public void bind(Object item) {
        SongRepository.SongRow song = (SongRepository.SongRow) item;
        super.bind(song);
        titleView.setText(song.alternateText);
        subtitleView.setText(song.tooltip);
        // While loading, or when it fails, the audio-file icon shows; if artwork is a media item,
        // ImageLoader loads it by its art key.
        ImageLoader.load(itemView.getContext(), song.artwork, artworkView, R.drawable.ic_audio_file);
        // The listener is set anew on each bind, so a recycled holder shares the song it now
        // shows, not the previous one.
        artworkView.setOnClickListener(v -> onShare.accept(song));
    }

    public static class SongViewHolderFactory extends ThemedItemAdapter {
        private final Consumer<SongRepository.SongRow> onShare;

        public SongViewHolderFactory(Context context, int type, Consumer<SongRepository.SongRow> onShare) {
            super(context, type);
            // Kept so every holder this factory creates reports shares to the same consumer.
            this.onShare = onShare;
        }

        @Override
        public SelectableViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new SongViewHolder(inflater.inflate(R.layout.song_view, parent, false), itemBackgroundRes, onShare);
        }
    }
}
