package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.UUID;

/**
 * One row of Playlists: a playlist's id, its title and the id of the system playlist it came
 * from, if any.
 */
class PlaylistEntity {

    private final UUID uuid;
    private final String title;
    /**
     * Boxed Long: null when the playlist was not taken from a system playlist.
     */
    private final Long systemPlaylistId;

    PlaylistEntity(final UUID uuid, final String title, final Long systemPlaylistId) {
        this.uuid = uuid;
        this.title = title;
        this.systemPlaylistId = systemPlaylistId;
    }

    UUID getUuid() {
        return uuid;
    }

    String getTitle() {
        return title;
    }

    Long getSystemPlaylistId() {
        return systemPlaylistId;
    }
}
