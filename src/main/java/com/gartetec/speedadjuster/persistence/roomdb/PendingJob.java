/*
 * Holds one queued job's identifier, name, media key, quality options and a count; the count is
 * the only mutable field, so it may change after construction.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Quality;
import app.effects.params.UniqueId;

import java.util.UUID;

class PendingJob {

    final UUID uuid;
    final String name;
    final UniqueId key;
    int count;
    final Quality options;

    PendingJob(final UUID uuid,
                   final String name,
                   final UniqueId key,
                   final int count,
                   final Quality options) {
        this.uuid = uuid;
        this.name = name;
        this.key = key;
        this.count = count;
        this.options = options;
    }
}
