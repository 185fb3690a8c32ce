/*
 * Records one stem-set request: its uuid, the source audio file and the requested Mixdown.Quality,
 * all fixed at construction and passed to ProjectDao2.insertStemSet.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;

import java.util.UUID;

class StemRequest {
    private final Mixdown.Quality stemType;

    private final UniqueId audioFileId;

    private final UUID uuid;

    /**
     * The arguments come in the order uuid, audio file, then stem type.
     */
    StemRequest(UUID uuid, UniqueId audioFileId, Mixdown.Quality stemType) {
        this.uuid = uuid;
        this.audioFileId = audioFileId;
        this.stemType = stemType;
    }

    public Mixdown.Quality getStemType() {
        return this.stemType;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public UniqueId getAudioFileId() {
        return this.audioFileId;
    }
}
