package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

/**
 * Immutable snapshot of one MultitrackEntries row: its position, song id, track id, start time,
 * trim start and end, fade-in and fade-out, gain and mute and solo flags.
 */
class ProjectRecord {

    private final UUID uuid;
    private final int index;
    private final UniqueId2 parentId;
    private final UniqueId trackId;
    /**
     * All times are kept as raw longs, exactly as stored; nothing here checks their order or
     * units.
     */
    private final long startTimeMillis;
    private final long trimStartMillis;
    private final long trimEndMillis;
    private final long fadeInMillis;
    private final long fadeOutMillis;
    /**
     * Gain is stored as given; no range is enforced here.
     */
    private final double gainDbs;
    private final boolean mute;
    private final boolean solo;

    ProjectRecord(final UUID uuid,
                      final int index,
                      final UniqueId2 parentId,
                      final UniqueId trackId,
                      final long startTimeMillis,
                      final long trimStartMillis,
                      final long trimEndMillis,
                      final long fadeInMillis,
                      final long fadeOutMillis,
                      final double gainDbs,
                      final boolean mute,
                      final boolean solo) {
        this.uuid = uuid;
        this.index = index;
        this.parentId = parentId;
        this.trackId = trackId;
        this.startTimeMillis = startTimeMillis;
        this.trimStartMillis = trimStartMillis;
        this.trimEndMillis = trimEndMillis;
        this.fadeInMillis = fadeInMillis;
        this.fadeOutMillis = fadeOutMillis;
        this.gainDbs = gainDbs;
        this.mute = mute;
        this.solo = solo;
    }

    public long getFadeInMillis() {
        return fadeInMillis;
    }

    public long getFadeOutMillis() {
        return fadeOutMillis;
    }

    public double getGainDbs() {
        return gainDbs;
    }

    public boolean isMute() {
        return mute;
    }

    public int getIndex() {
        return index;
    }

    public UniqueId2 getParentId() {
        return parentId;
    }

    public boolean isSolo() {
        return solo;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public UniqueId getTrackId() {
        return trackId;
    }

    public long getTrimEndMillis() {
        return trimEndMillis;
    }

    public long getTrimStartMillis() {
        return trimStartMillis;
    }

    public UUID getUuid() {
        return uuid;
    }
}
