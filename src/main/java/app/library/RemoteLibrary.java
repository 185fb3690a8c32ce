/*
 * Declares the remote side of the library. It covers playlist creation, naming, lookup and updates
 * by UUID, plus adding, replacing and removing tracks, building items, scanning folders and
 * per-item RxJava streams. LibraryService calls most of these from queued tasks.
 */
package app.library;

import app.effects.params.MediaItem.UriMediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;


import java.util.List;
import java.util.UUID;

public interface RemoteLibrary {
    io.reactivex.rxjava3.core.Flowable getPlaylist(final UUID playlistId);

    void setName(final UUID playlistId, final String name);

    UUID createId(final String id);

    void removeTracks(final List<UUID> items);

    void replaceTrack(final UUID playlistId, final TrackEntry from, final TrackEntry to);

    ListObservable getRemoteState();

    void scanFolder(final Track3 entry);

    UUID createPlaylist(final String bstrFilterName, final long initialSize,
                 final List<Track2> clips);

    boolean updatePlaylist(final UUID playlistId, final List<UUID> track);

    /**
     * LibraryService treats a non-null TrackEntry as a successful add.
     */
    TrackEntry addByLookup(final UUID playlistId, final UniqueId projectId);

    List getPlaylists();

    Result buildItem(UniqueId spec, List<String> entries,
                     Mixdown.Quality format, List<Mixdown.StemType> playlists);

    io.reactivex.rxjava3.core.Observable openStream(final UriMediaItem item);

    void updateTrack(final TrackEntry entry, final Mixdown mixdown);

    /**
     * LibraryService reads clipUuids from this result to learn which ids a playlist already holds.
     */
    ProjectStore.ExportRequest getPlaylistInfo(final UUID playlistId);

    TrackEntry getTrack(UUID playlistId);
}
