package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.PitchTempo;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

class SpeedProjectEntity {
    private final UniqueId2 category;
    private final UniqueId audioFileId;
    private final UUID uuid;
    private final UUID parentUuid;
    private final boolean enabled;
    private final PitchTempo settings;
    private final boolean keepPitch;
    private final UUID sessionUuid;
    private final double tempo;
    private final double pitch;
    private final long startMs;
    private final long endMs;
    private final int count;
    private final long createdAt;
    private final String label;
    private final String title;

    SpeedProjectEntity(UniqueId2 category, UniqueId audioFileId, UUID uuid, UUID parentUuid, boolean enabled, String label, boolean keepPitch, double tempo, double pitch, long startMs, long endMs, int count, long createdAt, String title, UUID sessionUuid) {
        this.category = category;
        this.audioFileId = audioFileId;
        this.label = label;
        this.keepPitch = keepPitch;
        this.tempo = tempo;
        this.pitch = pitch;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
        this.createdAt = createdAt;
        this.title = title;
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.enabled = enabled;
        this.sessionUuid = sessionUuid;
        this.settings = new PitchTempo(PitchTempo.parseJson(label), keepPitch);
    }

    UniqueId getCategory() {
        return this.audioFileId;
    }

    String getLabel() {
        return this.label;
    }

    long getStartMs() {
        return this.startMs;
    }

    long getEndMs() {
        return this.endMs;
    }

    public UUID getSessionUuid() {
        return this.sessionUuid;
    }

    long getCreatedAt() {
        return this.createdAt;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public UUID getParentUuid() {
        return this.parentUuid;
    }

    PitchTempo getSettings() {
        return this.settings;
    }

    boolean isKeepPitch() {
        return this.keepPitch;
    }

    int getCount() {
        return this.count;
    }

    String getTitle() {
        return this.title;
    }

    double getPitch() {
        return this.pitch;
    }

    double getTempo() {
        return this.tempo;
    }

    UniqueId2 getCategory2() {
        return this.category;
    }

    SpeedProjectEntity(UniqueId2 category, UniqueId audioFileId, PitchTempo settings, double tempo, double pitch, long startMs, long endMs, UUID uuid, UUID parentUuid, boolean enabled, int count, long createdAt, String title, UUID sessionUuid) {
        this.category = category;
        this.audioFileId = audioFileId;
        this.label = settings.getJson().toString();
        this.count = count;
        this.createdAt = createdAt;
        this.title = title;
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.enabled = enabled;
        this.settings = settings;
        this.keepPitch = settings.isEnabled();
        this.sessionUuid = sessionUuid;
        this.tempo = tempo;
        this.pitch = pitch;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
