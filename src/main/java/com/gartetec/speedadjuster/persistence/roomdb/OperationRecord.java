package com.gartetec.speedadjuster.persistence.roomdb;

import model.VersionId;

import java.util.UUID;

/**
 * One playlist entry: its own id, the playlist it belongs to, the song version and a sort key.
 */
class OperationRecord {

    private final UUID uuid;
    private final UUID parentUuid;
    private final VersionId version;
    /**
     * In the default list this holds a negated time so newest sorts first; elsewhere it holds the
     * 1-based position.
     */
    private final long timestamp;

    OperationRecord(final UUID uuid,
                    final UUID parentUuid,
                    final VersionId version,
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

    VersionId getVersion() {
        return version;
    }

    UUID getUuid() {
        return uuid;
    }
}
