/*
 * Pairs a UUID with a UniqueId key and a text label in one immutable object; the constructor
 * stores them unchecked and each getter returns its field.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;

import java.util.UUID;

class MediaKey {

    private final UUID uuid;
    private final UniqueId key;
    private final String label;

    MediaKey(final UUID uuid,
             final UniqueId key,
             final String label) {
        this.uuid = uuid;
        this.key = key;
        this.label = label;
    }

    public UniqueId getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public UUID getUuid() {
        return uuid;
    }
}
