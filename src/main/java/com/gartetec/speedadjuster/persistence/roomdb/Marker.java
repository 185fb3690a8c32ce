package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId2;

import java.util.UUID;

/**
 * One row of Markers: a labelled position in a song; the key is the pair (uuid, songId).
 */
class Marker {

    private final UUID uuid;
    private final UniqueId2 songId;
    private final String label;
    /**
     * Milliseconds as a double, so a position may hold fractions of a millisecond.
     */
    private final double positionMillis;

    /**
     * All fields are final; a changed label or position needs a new Marker.
     */
    Marker(final UUID uuid,
           final UniqueId2 songId,
           final String label,
           final double positionMillis) {
        this.uuid = uuid;
        this.songId = songId;
        this.label = label;
        this.positionMillis = positionMillis;
    }

    UUID getUuid() {
        return uuid;
    }

    UniqueId2 getSongId() {
        return songId;
    }

    String getLabel() {
        return label;
    }

    double getPositionMillis() {
        return positionMillis;
    }
}
