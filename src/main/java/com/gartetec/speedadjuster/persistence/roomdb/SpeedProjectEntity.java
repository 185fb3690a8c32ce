/*
 * Holds one saved speed-adjust project row: song and audio file ids, loop markers and loop flag,
 * trim and fade lengths, setting type, name, last edit time, last active track config and the
 * effect settings. The effects exist in two forms, the JSON text in effects and the parsed
 * PitchTempo in settings, and each constructor fills one from the other. The first constructor
 * starts from the stored text and the reverse flag and parses the JSON; the second starts from a
 * PitchTempo and derives the text and the reverse flag from it. All fields are final, so any
 * change means building a new instance.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.PitchTempo;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.UUID;

class SpeedProjectEntity {
    private final UniqueId2 songId;
    private final UniqueId audioFileId;
    private final UUID loopFromMarker;
    private final UUID loopToMarker;
    private final boolean loopEnabled;
    private final PitchTempo settings;
    private final boolean reverseTrack;
    private final UUID lastActiveTrackConfig;
    /**
     * Trim points are doubles in milliseconds, while the fade lengths below are whole milliseconds
     * held as long.
     */
    private final double trimStartMillis;
    private final double trimEndMillis;
    private final long fadeInDurationMillis;
    private final long fadeOutDurationMillis;
    private final int settingType;
    private final long lastEdited;
    /**
     * JSON text of the effect settings; this stored form is what settings is rebuilt from in the
     * first constructor.
     */
    private final String effects;
    private final String settingsName;

    /**
     * The argument order differs from the field order: effects comes sixth and reverseTrack
     * seventh, and lastActiveTrackConfig comes last.
     */
    SpeedProjectEntity(UniqueId2 songId, UniqueId audioFileId, UUID loopFromMarker, UUID loopToMarker, boolean loopEnabled, String effects, boolean reverseTrack, double trimStartMillis, double trimEndMillis, long fadeInDurationMillis, long fadeOutDurationMillis, int settingType, long lastEdited, String settingsName, UUID lastActiveTrackConfig) {
        this.songId = songId;
        this.audioFileId = audioFileId;
        this.effects = effects;
        this.reverseTrack = reverseTrack;
        this.trimStartMillis = trimStartMillis;
        this.trimEndMillis = trimEndMillis;
        this.fadeInDurationMillis = fadeInDurationMillis;
        this.fadeOutDurationMillis = fadeOutDurationMillis;
        this.settingType = settingType;
        this.lastEdited = lastEdited;
        this.settingsName = settingsName;
        this.loopFromMarker = loopFromMarker;
        this.loopToMarker = loopToMarker;
        this.loopEnabled = loopEnabled;
        this.lastActiveTrackConfig = lastActiveTrackConfig;
        // settings is derived from effects and reverseTrack rather than passed in, so it reflects
        // the values given to this constructor.
        this.settings = new PitchTempo(PitchTempo.parseJson(effects), reverseTrack);
    }

    UniqueId getAudioFileId() {
        return this.audioFileId;
    }

    String getEffects() {
        return this.effects;
    }

    long getFadeInDurationMillis() {
        return this.fadeInDurationMillis;
    }

    long getFadeOutDurationMillis() {
        return this.fadeOutDurationMillis;
    }

    public UUID getLastActiveTrackConfig() {
        return this.lastActiveTrackConfig;
    }

    long getLastEdited() {
        return this.lastEdited;
    }

    public boolean isLoopEnabled() {
        return this.loopEnabled;
    }

    public UUID getLoopFromMarker() {
        return this.loopFromMarker;
    }

    public UUID getLoopToMarker() {
        return this.loopToMarker;
    }

    PitchTempo getSettings() {
        return this.settings;
    }

    boolean isReverseTrack() {
        return this.reverseTrack;
    }

    int getSettingType() {
        return this.settingType;
    }

    String getSettingsName() {
        return this.settingsName;
    }

    double getTrimEndMillis() {
        return this.trimEndMillis;
    }

    double getTrimStartMillis() {
        return this.trimStartMillis;
    }

    UniqueId2 getSongId() {
        return this.songId;
    }

    /**
     * Takes a PitchTempo in place of the JSON text and reverse flag, and leaves the loop arguments
     * after the fades.
     */
    SpeedProjectEntity(UniqueId2 songId, UniqueId audioFileId, PitchTempo settings, double trimStartMillis, double trimEndMillis, long fadeInDurationMillis, long fadeOutDurationMillis, UUID loopFromMarker, UUID loopToMarker, boolean loopEnabled, int settingType, long lastEdited, String settingsName, UUID lastActiveTrackConfig) {
        this.songId = songId;
        this.audioFileId = audioFileId;
        // effects comes from the JSON of settings, the same kind of text the first constructor
        // parses.
        this.effects = settings.getJson().toString();
        this.settingType = settingType;
        this.lastEdited = lastEdited;
        this.settingsName = settingsName;
        this.loopFromMarker = loopFromMarker;
        this.loopToMarker = loopToMarker;
        this.loopEnabled = loopEnabled;
        this.settings = settings;
        // reverseTrack is read from settings.isEnabled(), so with this constructor the flag cannot
        // differ from the PitchTempo.
        this.reverseTrack = settings.isEnabled();
        this.lastActiveTrackConfig = lastActiveTrackConfig;
        this.trimStartMillis = trimStartMillis;
        this.trimEndMillis = trimEndMillis;
        this.fadeInDurationMillis = fadeInDurationMillis;
        this.fadeOutDurationMillis = fadeOutDurationMillis;
    }
}
