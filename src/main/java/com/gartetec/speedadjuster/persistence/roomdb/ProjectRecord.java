package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

/**
 * Immutable snapshot of one processing entry: its position, state version, media key, lifecycle
 * times, speed and pause and completion flags.
 */
class ProjectRecord {

    private final UUID uuid;
    private final int index;
    private final UniqueId2 state;
    private final UniqueId key;
    /**
     * All timestamps are kept as raw longs, exactly as stored; nothing here checks their order or
     * units.
     */
    private final long createdAt;
    private final long startedAt;
    private final long endedAt;
    private final long queuedAt;
    private final long scheduledAt;
    /**
     * Speed is stored as given; no range is enforced here.
     */
    private final double speed;
    private final boolean paused;
    private final boolean complete;

    ProjectRecord(final UUID uuid,
                      final int index,
                      final UniqueId2 state,
                      final UniqueId key,
                      final long createdAt,
                      final long startedAt,
                      final long endedAt,
                      final long queuedAt,
                      final long scheduledAt,
                      final double speed,
                      final boolean paused,
                      final boolean complete) {
        this.uuid = uuid;
        this.index = index;
        this.state = state;
        this.key = key;
        this.createdAt = createdAt;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.queuedAt = queuedAt;
        this.scheduledAt = scheduledAt;
        this.speed = speed;
        this.paused = paused;
        this.complete = complete;
    }

    public long getQueuedAt() {
        return queuedAt;
    }

    public long getScheduledAt() {
        return scheduledAt;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getIndex() {
        return index;
    }

    public UniqueId2 getState() {
        return state;
    }

    public boolean isComplete() {
        return complete;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public UniqueId getKey() {
        return key;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public UUID getUuid() {
        return uuid;
    }
}
