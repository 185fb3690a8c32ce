/*
 * Renders a SongRepository.TrackRow inside a ThemedItemAdapter.SelectableViewHolder, with a title,
 * an artist-or-album subtitle chosen by showArtist, and artwork from ImageLoader. The inner
 * content view takes taps for the preview and hands long presses to the row, so selection still
 * works. The nested factory inflates song_view and passes its showArtist flag and theme background
 * to each holder.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import java.util.Objects;

import app.image.ImageLoader;

/**
 * Selectable view holder for a track row showing its title, subtitle and artwork.
 * Clicking the row content opens an audio preview.
 */
class TrackViewHolder extends ThemedItemAdapter.SelectableViewHolder {
    private final boolean showArtist;
    private final View rowView;
    private final ImageView artworkView;
    private final TextView subtitleView;
    private final TextView titleView;

    TrackViewHolder(View view, boolean showArtist, int itemBackgroundId) {
        super(view, itemBackgroundId);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        this.showArtist = showArtist;

        artworkView = view.findViewById(R.id.artwork);
        // Artwork and content are forced visible whatever the layout's own default is.
        artworkView.setVisibility(View.VISIBLE);
        rowView = view.findViewById(R.id.item_content);
        rowView.setVisibility(View.VISIBLE);
    }

    private void onRowClick(SongRepository.TrackRow track, View view) {
        AudioPreviewDialog.showAudioPreview(
                view.getContext(),
                track.alternateText,
                track.tooltip,
                Uri.parse(track.text),
                track.artwork,
                Objects.requireNonNull(itemView)::performClick);
    }

    @Override
    public void bind(Object item) {
        bindTrack((SongRepository.TrackRow) item);
    }

    public void bindTrack(SongRepository.TrackRow track) {

        // Base selectable binding runs first, before the row's own fields are filled.
        super.bind(track);
        this.titleView.setText(track.alternateText);
        this.subtitleView.setText(
                showArtist
                        ? track.artist
                        : track.album);
        ImageLoader.load(
                itemView.getContext(),
                track.artwork,
                artworkView,
                R.drawable.ic_artist_dark);
        // Reset on every bind so the listener uses the track now shown.
        rowView.setOnClickListener((v) -> onRowClick(track, v));
        // The row content covers the row, so its long press is the row's (which starts selecting).
        rowView.setOnLongClickListener((v) -> itemView.performLongClick());
    }

    /**
     * ViewHolder factory that creates a TrackViewHolder
     */
    public static class TrackViewHolderFactory extends ThemedItemAdapter {
        final boolean showArtist;

        public TrackViewHolderFactory(Context context, int type, boolean showArtist) {
            super(context, type);
            this.showArtist = showArtist;
        }

        @Override
        public SelectableViewHolder createViewHolder(
                LayoutInflater inflater, ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.song_view, parent, false);
            // itemBackgroundRes comes from ThemedItemAdapter's theme setup for this context.
            return new TrackViewHolder(view, showArtist, itemBackgroundRes);
        }
    }
}
