/*
 * Binds an artist row, with the name in the label view and a line of album and track counts in the
 * detail view. The nested ArtistItemDelegate inflates the artist layout and keys each row by
 * artist id.
 */
package app.media;

import app.list.BaseViewHolder;
import app.list.SingleTypeItemBinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import java.util.Locale;

class ArtistViewHolder extends BaseViewHolder {

    private final TextView textName;
    private final TextView textDetails;

    ArtistViewHolder(View itemView) {
        super(itemView);

        textName = itemView.findViewById(R.id.label);
        textDetails = itemView.findViewById(R.id.detail);
    }

    @Override
    public void bind(Object item) {
        bind((SongRepository.ArtistRow) item);
    }

    public void bind(SongRepository.ArtistRow artist) {
        textName.setText(artist.name);
        // For example, albumCount 3 and trackCount 27 give "3 Albums - 27 Tracks", with digits in
        // the default locale.
        textDetails.setText(String.format(Locale.getDefault(), "%d Albums - %d Tracks", artist.albumCount, artist.trackCount));
    }

    public static class ArtistItemDelegate extends SingleTypeItemBinder {

        protected ArtistItemDelegate(int typeId) {
            super(typeId);
        }

        @Override
        public Object getItemKey(Object item) {
            // The key is the artist id, so identity across list updates follows the id and not the
            // displayed name.
            return getItemId((SongRepository.ArtistRow) item);
        }

        @Override
        public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_browser_artist, parent, false);
            return new ArtistViewHolder(view);
        }

        public Long getItemId(SongRepository.ArtistRow artist) {
            return artist.id;
        }
    }
}
