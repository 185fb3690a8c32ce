/*
 * Represents one list entry as RoomProjectRepository uses it: its own UUID, the owning list's
 * UUID, the song version it points to, and an ordering value.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId2;

import java.util.UUID;

class OperationRecord {

    private final UUID uuid;
    private final UUID parentUuid;
    private final UniqueId2 version;
    /**
     * Either the negated current time for the default list, or a 1-based position for other lists.
     */
    private final long timestamp;

    OperationRecord(final UUID uuid,
                    final UUID parentUuid,
                    final UniqueId2 version,
                    final long timestamp) {
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.version = version;
        this.timestamp = timestamp;
    }

    UUID getParentUuid() {
        return parentUuid;
    }

    long getTimestamp() {
        return timestamp;
    }

    UniqueId2 getVersion() {
        return version;
    }

    UUID getUuid() {
        return uuid;
    }
}
