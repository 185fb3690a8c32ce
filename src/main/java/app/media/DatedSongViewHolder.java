/*
 * Row view holder for dated song items, plus the adapter factory that inflates song_view for it.
 * The artwork view of that layout is hidden at construction, so these rows show text only.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

/**
 * Selectable row of a recent file: its name and its album and date.
 */
class DatedSongViewHolder extends ThemedItemAdapter.SelectableViewHolder {
    private final TextView titleView;
    private final TextView subtitleView;

    DatedSongViewHolder(View view, int itemBackgroundId) {
        super(view, itemBackgroundId);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        view.findViewById(R.id.artwork).setVisibility(View.GONE);
    }

    @Override
    public void bind(Object item) {
        // Items of this adapter must be SongItemWithDate; any other type throws ClassCastException
        // here.
        SongRepository.SongItemWithDate file = (SongRepository.SongItemWithDate) item;
        super.bind(file);
        // alternateText fills the title line and tooltip the subtitle line.
        titleView.setText(file.alternateText);
        subtitleView.setText(file.tooltip);
    }

    public static class DatedSongViewHolderFactory extends ThemedItemAdapter {

        public DatedSongViewHolderFactory(Context context, int type) {
            super(context, type);
        }

        @Override
        public SelectableViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // Passes the factory's itemBackgroundRes so every row gets the background the adapter
            // was themed with.
            return new DatedSongViewHolder(inflater.inflate(R.layout.song_view, parent, false), itemBackgroundRes);
        }
    }
}
