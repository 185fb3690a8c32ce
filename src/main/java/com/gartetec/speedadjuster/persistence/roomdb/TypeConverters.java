/*
 * Converts ids and UUIDs to strings and back, passing null through unchanged. A string that cannot
 * be parsed makes the parse call fail; UUID.fromString, for example, throws
 * IllegalArgumentException.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

abstract class TypeConverters {

    public static String fromAudioFileId(UniqueId audioFileId) {
        return audioFileId == null ? null : audioFileId.toString();
    }

    public static UniqueId stringToAudioFileId(String audioFileId) {
        return audioFileId == null ? null : UniqueId.parse(audioFileId);
    }

    public static String fromTitle(UniqueId2 title) {
        return title == null ? null : title.toString();
    }

    public static UniqueId2 stringToTitle(String title) {
        return title == null ? null : UniqueId2.parse(title);
    }

    public static String uuidToString(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    public static UUID stringToUuid(String uuidStr) {
        return uuidStr == null ? null : UUID.fromString(uuidStr);
    }
}
