/*
 * Describes one separated stem of an audio file: its uuid, the audio file it belongs to, its
 * Mixdown.StemType and an integer index, all fixed at construction; lists of these go to
 * ProjectDao2.insertStems.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;

import java.util.UUID;

class StemEntry {

    private final int index;

    private final Mixdown.StemType kind;

    private final UniqueId audioFileId;

    private final UUID uuid;

    StemEntry(UniqueId audioFileId, UUID uuid, Mixdown.StemType kind, int index) {
        this.uuid = uuid;
        this.kind = kind;
        this.audioFileId = audioFileId;
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public UniqueId getAudioFileId() {
        return this.audioFileId;
    }

    public Mixdown.StemType getKind() {
        return this.kind;
    }
}
