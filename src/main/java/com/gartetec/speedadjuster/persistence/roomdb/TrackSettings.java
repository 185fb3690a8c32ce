/*
 * Holds per-track mixer settings: a uuid, the audio file, a UniqueId2 category, a tempo as a
 * double, and enabled and looped flags, all fixed at construction; lists of these go to
 * ProjectDao2.insertStemMixerSettings.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

class TrackSettings {
    private final UUID uuid;
    private final UniqueId audioFileId;
    private final UniqueId2 category;
    private final double tempo;
    private final boolean enabled;
    private final boolean looped;

    /**
     * The arguments follow the field order; tempo and the two flags are primitives, so only the
     * three id arguments can be null.
     */
    TrackSettings(UUID uuid, UniqueId audioFileId, UniqueId2 category, double tempo, boolean enabled, boolean looped) {
        this.uuid = uuid;
        this.audioFileId = audioFileId;
        this.category = category;
        this.tempo = tempo;
        this.enabled = enabled;
        this.looped = looped;
    }

    public double getTempo() {
        return this.tempo;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLooped() {
        return this.looped;
    }

    public UniqueId2 getCategory() {
        return this.category;
    }

    public UniqueId getAudioFileId() {
        return this.audioFileId;
    }
}
