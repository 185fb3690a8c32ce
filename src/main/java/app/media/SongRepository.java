/*
 * Gives UI code live-data queries over MediaRepository. Each method forwards to one of its
 * sub-repositories and returns live data of a SongList. The row classes carry one media item's
 * fields, and those extending LabelText pass a path or id, a name and a subtitle to the base
 * constructor.
 */
package app.media;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.effects.params.LabelText;

import java.text.DateFormat;
import java.util.Date;

/**
 * Exposes a set of helper methods that allow the UI to query different track groupings through
 * the {@link MediaRepository}.
 */
public class SongRepository {
    private final MediaRepository resolver;

    SongRepository(Context context) {
        // Each SongRepository builds its own MediaRepository on the context's content resolver.
        resolver = new MediaRepository(context.getContentResolver());
    }

    /**
     * The query live data drives the search; its results update as the query value changes.
     */
    LiveData<SongList> sortedAlbums(LiveData query) {
        return resolver.albums.searchAlbums(query);
    }

    LiveData<SongList> sortedSongs(LiveData query) {
        return resolver.tracks.searchTracks(query);
    }

    LiveData<SongList> songsByAlbum(long albumId) {
        return resolver.tracks.tracksByAlbum(albumId);
    }

    LiveData<SongList> songsByArtist(long artistId) {
        return resolver.tracks.tracksByArtist(artistId);
    }

    LiveData<SongList> sortedArtists(LiveData comparator) {
        return resolver.artists.searchArtists(comparator);
    }

    LiveData<SongList> searchSongs(MutableLiveData query) {
        return resolver.upTempoTracks.searchUpTempo(query);
    }

    LiveData<SongList> searchAlbums(MutableLiveData query) {
        return resolver.videos.searchVideos(query);
    }

    static class AlbumRow {
        final long id;
        final String name;
        final String subtitle;
        final int trackCount;
        final String artwork;

        AlbumRow(long id, String name, String subtitle, int trackCount, String artwork) {
            this.id = id;
            this.name = name;
            this.subtitle = subtitle;
            this.trackCount = trackCount;
            this.artwork = artwork;
        }
    }

    static class ArtistRow {
        final long id;
        final String name;
        final int albumCount;
        final int trackCount;

        ArtistRow(long id, String name, int albumCount, int trackCount) {
            this.id = id;
            this.name = name;
            this.albumCount = albumCount;
            this.trackCount = trackCount;
        }
    }

    /**
     * Track row whose subtitle combines its album and a date.
     */
    static class SongItemWithDate extends LabelText {
        SongItemWithDate(String filePath, String id, Date date, String album) {
            super(filePath, id, formatSubtitle(date, album));
        }

        static String formatSubtitle(Date date, String album) {
            // Album "Blue" with a date gives "Blue - " plus the date; a date alone gives just the
            // date. An album alone gives "Blue", and neither gives an empty string.
            if (date != null) {
                // Uses the default date style and locale of the device.
                String dateText = DateFormat.getDateInstance().format(date);
                return album != null ? String.format("%s - %s", album, dateText) : dateText;
            } else if (album != null) {
                return album;
            }

            return "";
        }
    }

    /**
     * Song row that also keeps its numeric id, artwork and mime type, with the album passed to
     * LabelText as the subtitle.
     */
    static class SongRow extends LabelText {
        final long id;
        final String artwork;
        final String mimeType;

        SongRow(String path, long id, String name, String album, String artwork, String mimeType) {
            super(path, name, album);
            this.id = id;
            this.artwork = artwork;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keeps artist and album separately so TrackViewHolder can show either one; the artist is also
     * the LabelText subtitle.
     */
    static class TrackRow extends LabelText {
        final String artist;
        final String album;
        final String artwork;

        TrackRow(String path, String name, String artist, String album, String artwork) {
            super(path, name, artist);
            this.artist = artist;
            this.album = album;
            this.artwork = artwork;
        }
    }

    /**
     * Position-indexed list read by SongListAdapter for positions 0 to getCount() - 1.
     */
    public interface SongList {
        int getCount();
        Object get(int position);
    }
}
