/*
 * Exposes the device's audio tracks, artists, albums, a path-filtered set of tracks and videos as
 * LiveData lists backed by media store cursors. Each inner source pairs a query method, which
 * builds a selection, projection and sort order and hands them to a CursorLiveData loader, with a
 * factory that wraps each resulting cursor in a SongList whose get reads one row by position. The
 * searchable lists take a LiveData of search text; the per-album and per-artist track lists take
 * none and get their loader id from loaderIdFor, the only mutable state the sources share through
 * the repository.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

 class MediaRepository {

    /**
     * Shared by every inner source through resolverOf.
     */
    private final ContentResolver resolver;

    /**
     * Next id handed out by loaderIdFor; assigned ids start at 10, above the fixed ids (at most 9)
     * that the search queries in this file pass.
     */
    private int nextLoaderId = 10;

    /**
     * Maps a "group-id" key to the loader id already given to it, so the same album or artist
     * reuses its id.
     */
    private final Map idsByKey = new HashMap<>();


    final TrackSource tracks;
    final ArtistSource artists;
    final AlbumSource albums;
    final UpTempoSource upTempoTracks;
    final VideoSource videos;

    MediaRepository(ContentResolver resolver) {
        this.resolver = resolver;
        tracks = new TrackSource();
        artists = new ArtistSource();
        albums = new AlbumSource();
        upTempoTracks = new UpTempoSource();
        videos = new VideoSource();
    }

    /**
     * Lets the inner classes reach the resolver of their enclosing repository.
     */
    static ContentResolver resolverOf(MediaRepository repository) {
        return repository.resolver;
    }

    static Uri albumArtUri(long albumId) {
        return buildAlbumArtUri(albumId);
    }

    /**
     * Appends the album id to the album-art content URI, so album 7 gives that base URI with /7
     * appended.
     */
    private static Uri buildAlbumArtUri(long j) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), j);
    }

    /**
     * Returns a stable id per (group, id) pair, assigning a new one on first sight. Starting
     * fresh, (6, 42) gets 10, then (5, 42) gets 11 because the key differs, and calling (6, 42)
     * again returns 10. Ids are never released, so each distinct pair keeps its id for the life of
     * the repository.
     */
    int loaderIdFor(int group, long id) {
        String key = group + "-" + id;
        Integer existing = (Integer) idsByKey.get(key);
        if (existing != null) {
            return existing.intValue();
        }
        int assigned = nextLoaderId;
        nextLoaderId = assigned + 1;
        idsByKey.put(key, Integer.valueOf(assigned));
        return assigned;
    }

     /**
      * Track lists: a searchable list of all tracks plus fixed lists filtered by album or artist.
      */
     class TrackSource {

        /**
         * The lambda ignores the search string it receives and no search LiveData is given, so the
         * selection is fixed when the list is created.
         */
        private LiveData pagedTracks(
                ContentResolver resolver,
                int loaderId,
                String selection,
                String[] selectionArgs,
                String sortOrder
        ) {
            CursorLiveData source = new CursorLiveData(
                    resolver,
                    null,
                    (loader, search) -> loader.execute(
                            loaderId,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"title",
                                    MediaStore.MediaColumns._ID,
                                    "artist",
                                    "album",
                                    "artist_id",
                                    "album_id"},
                            selection,
                            selectionArgs,
                            sortOrder
                    )
            );
            // Transformations.map calls trackFactory on each value the source emits, so observers
            // get a SongList rather than a raw Cursor.
            return Transformations.map(source, value -> trackFactory((Cursor) value));
        }

        /**
         * Rows are read lazily: each get moves the one shared cursor to the position and reads
         * columns by name, so the cursor position after a call is that of the last row read.
         */
        private SongRepository.SongList trackFactory(Cursor cursor) {
            return new SongRepository.SongList() {
                @Override
                public SongRepository.TrackRow get(int position) {
                    cursor.moveToPosition(position);
                    // The item URI is rebuilt from _ID on the audio collection, so _ID 42 gives
                    // the collection URI with /42 appended.
                    Uri trackUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    );

                    int titleCol = cursor.getColumnIndex("title");
                    int artistCol = cursor.getColumnIndex("artist");
                    int albumCol = cursor.getColumnIndex("album");
                    int albumIdCol = cursor.getColumnIndex("album_id");

                    String songTitle = cursor.getString(titleCol);
                    String artistName = cursor.getString(artistCol);
                    String albumName = cursor.getString(albumCol);
                    // The album id is used only to build the row's album-art URI.
                    long albumId = cursor.getLong(albumIdCol);

                    return new SongRepository.TrackRow(
                            trackUri.toString(),
                            songTitle,
                            artistName,
                            albumName,
                            albumArtUri(albumId).toString()
                    );
                }

                @Override
                public int getCount() {
                    // A null or closed cursor reports zero rows, so the list shows as empty
                    // instead of failing.
                    if (cursor == null || cursor.isClosed()) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            };
        }

        /**
         * Without search text the selection and arguments stay null and every audio row is
         * returned, sorted by title. With text such as "rock", the format turns %% into a literal
         * percent and gives "%rock%", bound twice so it matches the title or the artist anywhere
         * in the string.
         */
        private void applyTrackQuery(CursorLiveData.QueryStarter loader, String search) {
            String selection = null;
            String[] selectionArgs = null;
            if (search != null && !search.isEmpty()) {
                String like = String.format("%%%s%%", search);
                selection = MediaStore.MediaColumns.TITLE + " LIKE ? OR " +
                        MediaStore.MediaColumns.ARTIST + " LIKE ? ";
                selectionArgs = new String[]{like, like};
            }

            loader.execute(
                    1,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.MediaColumns.TITLE,
                            MediaStore.MediaColumns._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ALBUM_ID},
                    selection,
                    selectionArgs,
                    MediaStore.MediaColumns.TITLE
            );
        }

        /**
         * The CursorLiveData hands its search text to applyTrackQuery through the lambda; each
         * cursor it yields is mapped to a SongList by trackFactory.
         */
        LiveData searchTracks(LiveData searchField) {
            TrackSource context = this;
            CursorLiveData source = new CursorLiveData(
                    resolverOf(MediaRepository.this),
                    searchField,
                    (loader, search) -> context.applyTrackQuery(loader, search)
            );

            return Transformations.map(source, cursor -> trackFactory((Cursor) cursor));
        }

         /**
          * Tracks of one album ordered by the TRACK column; the loader id comes from loaderIdFor
          * with group 6, so repeated calls for the same album share one id.
          */
         LiveData tracksByAlbum(long albumId) {
            int loaderId = loaderIdFor(6, albumId);
            return pagedTracks(
                    resolverOf(MediaRepository.this),
                    loaderId,
                    "album_id=?",
                    new String[]{String.valueOf(albumId)},
                    MediaStore.Audio.Media.TRACK
            );
        }

         /**
          * Tracks of one artist ordered by title; the loader id comes from loaderIdFor with group
          * 5, kept apart from album ids by the group part of the key.
          */
         LiveData tracksByArtist(long artistId) {
            int loaderId = loaderIdFor(5, artistId);
            return pagedTracks(
                    resolverOf(MediaRepository.this),
                    loaderId,
                    "artist_id=?",
                    new String[]{String.valueOf(artistId)},
                    MediaStore.MediaColumns.TITLE
            );
        }
    }

     /**
      * Artist list, searchable by artist name.
      */
     class ArtistSource {

        /**
         * Each row gives the artist id, name, album count and track count, read by the column
         * names applyArtistQuery projects.
         */
        private SongRepository.SongList artistFactory(Cursor cursor) {
            return new SongRepository.SongList() {
                @Override
                public SongRepository.ArtistRow get(int position) {
                    cursor.moveToPosition(position);
                    int idCol = cursor.getColumnIndex("_id");
                    int nameCol = cursor.getColumnIndex("artist");
                    int albumsCol = cursor.getColumnIndex("number_of_albums");
                    int tracksCol = cursor.getColumnIndex("number_of_tracks");

                    long artistId = cursor.getLong(idCol);
                    String artistName = cursor.getString(nameCol);
                    int albumCount = cursor.getInt(albumsCol);
                    int trackCount = cursor.getInt(tracksCol);

                    return new SongRepository.ArtistRow(
                            artistId,
                            artistName,
                            albumCount,
                            trackCount
                    );
                }

                @Override
                public int getCount() {
                    if (cursor == null || cursor.isClosed()) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            };
        }

        /**
         * Search text such as "jazz" becomes "%jazz%" matched against the artist name only; null
         * or empty text returns all artists in the provider's default artist order.
         */
        private void applyArtistQuery(CursorLiveData.QueryStarter loader, String search) {
            String selection = null;
            String[] selectionArgs = null;
            if (search != null && !search.isEmpty()) {
                String like = String.format("%%%s%%", search);
                selection = "artist LIKE ?";
                selectionArgs = new String[]{like};
            }

            loader.execute(
                    2,
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS},
                    selection,
                    selectionArgs,
                    MediaStore.Audio.Artists.DEFAULT_SORT_ORDER
            );
        }

        /**
         * Maps each cursor from applyArtistQuery to a SongList through artistFactory.
         */
        LiveData searchArtists(LiveData searchField) {
            ArtistSource context = this;
            CursorLiveData source = new CursorLiveData(
                    resolverOf(MediaRepository.this),
                    searchField,
                    (loader, search) -> context.applyArtistQuery(loader, search)
            );
            return Transformations.map(source, value -> artistFactory((Cursor) value));
        }
    }

     /**
      * Album list, searchable by album or artist name.
      */
     class AlbumSource {

        /**
         * Each row gives album id, name, artist, the song count from numsongs, and an album-art
         * URI built from the album id.
         */
        private SongRepository.SongList albumFactory(Cursor cursor) {
            return new SongRepository.SongList() {
                @Override
                public SongRepository.AlbumRow get(int position) {
                    cursor.moveToPosition(position);
                    int idCol = cursor.getColumnIndex("_id");
                    int nameCol = cursor.getColumnIndex("album");
                    int artistCol = cursor.getColumnIndex("artist");
                    int countCol = cursor.getColumnIndex("numsongs");

                    long albumId = cursor.getLong(idCol);
                    String albumName = cursor.getString(nameCol);
                    String artistName = cursor.getString(artistCol);
                    int songCount = cursor.getInt(countCol);

                    return new SongRepository.AlbumRow(
                            albumId,
                            albumName,
                            artistName,
                            songCount,
                            albumArtUri(albumId).toString()
                    );
                }

                @Override
                public int getCount() {
                    if (cursor == null || cursor.isClosed()) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            };
        }

        /**
         * One pattern is bound twice so it matches either the album or the artist column; null or
         * empty search returns all albums in the default album order.
         */
        private void applyAlbumQuery(CursorLiveData.QueryStarter loader, String search) {
            String selection = null;
            String[] selectionArgs = null;
            if (search != null && !search.isEmpty()) {
                String like = String.format("%%%s%%", search);
                selection = "album LIKE ? OR artist LIKE ?";
                selectionArgs = new String[]{like, like};
            }

            loader.execute(
                    3,
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID,
                            MediaStore.Audio.Albums.ALBUM,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                    selection,
                    selectionArgs,
                    MediaStore.Audio.Albums.DEFAULT_SORT_ORDER
            );
        }

        /**
         * Maps each cursor from applyAlbumQuery to a SongList through albumFactory.
         */
        LiveData searchAlbums(LiveData searchField) {
            AlbumSource context = this;
            CursorLiveData source = new CursorLiveData(
                    resolverOf(MediaRepository.this),
                    searchField,
                    (loader, search) -> context.applyAlbumQuery(loader, search)
            );
            return Transformations.map(source, value -> albumFactory((Cursor) value));
        }
    }

     /**
      * Tracks whose file path contains UpTempo, newest first, optionally narrowed by title or
      * artist.
      */
     class UpTempoSource {

        /**
         * The _ID column is read twice: once to build the audio item URI and once as the row's
         * numeric id.
         */
        private SongRepository.SongList upTempoFactory(Cursor cursor) {
            return new SongRepository.SongList() {
                @Override
                public SongRepository.SongRow get(int position) {
                    cursor.moveToPosition(position);
                    Uri trackUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    );
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                    return new SongRepository.SongRow(
                            trackUri.toString(),
                            cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
                            albumArtUri(albumId).toString(),
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                    );
                }

                @Override
                public int getCount() {
                    if (cursor == null || cursor.isClosed()) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            };
        }

        /**
         * The path filter on DATA is always present. With search text the title-or-artist test
         * sits in parentheses so the path filter applies to both; for "x" the arguments are
         * "%UpTempo%", "%x%", "%x%". Rows are ordered by DATE_MODIFIED descending.
         */
        private void applyUpTempoQuery(CursorLiveData.QueryStarter loader, String search) {
            String selection;
            String[] selectionArgs;
            if (search == null || search.isEmpty()) {
                selection = MediaStore.MediaColumns.DATA + " like ? ";
                selectionArgs = new String[]{"%UpTempo%"};
            } else {
                String like = String.format("%%%s%%", search);
                selection = MediaStore.MediaColumns.DATA + " like ? AND (" +
                        MediaStore.MediaColumns.TITLE + " LIKE ? OR " +
                        MediaStore.MediaColumns.ARTIST + " LIKE ? )";
                selectionArgs = new String[]{"%UpTempo%", like, like};
            }

            loader.execute(
                    8,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.DATE_MODIFIED,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.MediaColumns.MIME_TYPE},
                    selection,
                    selectionArgs,
                    String.format("%s DESC", MediaStore.MediaColumns.DATE_MODIFIED)
            );
        }

        /**
         * Maps each cursor from applyUpTempoQuery to a SongList through upTempoFactory.
         */
        LiveData searchUpTempo(LiveData searchField) {
            UpTempoSource context = this;
            CursorLiveData source = new CursorLiveData(
                    resolverOf(MediaRepository.this),
                    searchField,
                    (loader, search) -> context.applyUpTempoQuery(loader, search)
            );
            return Transformations.map(source, value -> upTempoFactory((Cursor) value));
        }
    }

     /**
      * Video list, newest first, searchable by title or artist.
      */
     class VideoSource {

        /**
         * Each row gives the video item URI, title, album and modification date.
         */
        private SongRepository.SongList videoFactory(Cursor cursor) {
            return new SongRepository.SongList() {
                @Override
                public SongRepository.SongItemWithDate get(int position) {
                    cursor.moveToPosition(position);
                    long videoIdValue = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri videoUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            videoIdValue
                    );

                    int titleCol = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                    int albumCol = cursor.getColumnIndex("album");
                    int dateCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);

                    String titleValue = cursor.getString(titleCol);
                    String albumValue = cursor.getString(albumCol);
                    String dateSeconds = cursor.getString(dateCol);

                    // DATE_MODIFIED holds seconds, so it is multiplied by 1000 for Calendar: "60"
                    // becomes 60000 ms. A null value, or text that fails to parse, leaves the date
                    // null instead of failing the row.
                    Date dateValue = null;
                    if (dateSeconds != null) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(Long.parseLong(dateSeconds) * 1000L);
                            dateValue = calendar.getTime();
                        } catch (Exception ignored) {
                            // An unparsable date is left empty.
                        }
                    }

                    return new SongRepository.SongItemWithDate(
                            videoUri.toString(),
                            titleValue,
                            dateValue,
                            albumValue
                    );
                }

                @Override
                public int getCount() {
                    if (cursor == null || cursor.isClosed()) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            };
        }

        /**
         * Uses the same title-or-artist pattern as the track search, run against the video
         * collection and ordered by DATE_MODIFIED descending; null or empty text returns every
         * video.
         */
        private void applyVideoQuery(CursorLiveData.QueryStarter loader, String search) {
            String selection = null;
            String[] selectionArgs = null;
            if (search != null && !search.isEmpty()) {
                String like = String.format("%%%s%%", search);
                selection = MediaStore.MediaColumns.TITLE + " LIKE ? OR " +
                        MediaStore.MediaColumns.ARTIST + " LIKE ? ";
                selectionArgs = new String[]{like, like};
            }

            loader.execute(
                    9,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.MediaColumns.TITLE,
                            BaseColumns._ID,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.ALBUM
                    },
                    selection,
                    selectionArgs,
                    String.format("%s DESC", MediaStore.Video.Media.DATE_MODIFIED)
            );
        }

        /**
         * Maps each cursor from applyVideoQuery to a SongList through videoFactory.
         */
        LiveData searchVideos(LiveData searchField) {
            VideoSource context = this;
            CursorLiveData source = new CursorLiveData(
                    resolverOf(MediaRepository.this),
                    searchField,
                    (loader, search) -> context.applyVideoQuery(loader, search)
            );
            return Transformations.map(source, value -> videoFactory((Cursor) value));
        }
    }
}
