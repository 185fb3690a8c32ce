/*
 * Declares the playlist storage operations, several returning raw List, LiveData or Flowable
 * types. In the shown code, backup reads getAllPlaylists, and restore calls deletePlaylists,
 * insertPlaylist and insertEntry.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId2;

import java.util.List;
import java.util.UUID;

public interface PlaylistDao {
    void renamePlaylist(UUID id, String title);

    List getAllPlaylists();

    androidx.lifecycle.LiveData getAllPlaylistsLive();

    /**
     * Restore passes the uuids of every playlist in the backup in one list.
     */
    void deletePlaylists(List<UUID> ids);

    io.reactivex.rxjava3.core.Flowable observePlaylist(UUID id);

    OperationRow getPlaylist(final UUID id);

    List getEntries(final UUID id);

    io.reactivex.rxjava3.core.Flowable observeEntries(final UUID id);

    void insertPlaylist(PlaylistEntity playlistEntity);

    long getPosition(UUID id, UUID uuid);

    String getTitle(UUID id);

    long getMaxPosition(UUID id);

    void updateRange(UUID id, long start, long end);

    void insertEntry(OperationRecord operationRecord);

    void updateLastPlayed(UUID id, long time);

    int deleteEntries(UUID id, List<UUID> ids);

    UUID findEntryId(UUID id, UniqueId2 version);
}
