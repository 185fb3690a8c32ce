/*
 * Immutable pairing of a settings name with a song; the constructor throws NullPointerException if
 * either is null. equals matches label and track, and hashCode folds the name and then the song
 * with the multiply-by-1000003, XOR step, so equal values hash alike.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Track3;

final class SavedSettings extends SongMixerBase {
    private final String settingsName;
    private final Track3 song;

    SavedSettings(String settingsName, Track3 song) {
        if (settingsName == null) {
            throw new NullPointerException("Null settingsName");
        }
        this.settingsName = settingsName;
        if (song == null) {
            throw new NullPointerException("Null song");
        }
        this.song = song;
    }

    @Override
    public Track3 getTrack() {
        return song;
    }

    @Override
    public String getLabel() {
        return settingsName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparison goes through getLabel and getTrack, so an object of another SongMixerBase
        // subclass with the same two values counts as equal.
        if (o instanceof SongMixerBase) {
            SongMixerBase that = (SongMixerBase) o;
            return settingsName.equals(that.getLabel()) && song.equals(that.getTrack());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= settingsName.hashCode();
        h *= 1000003;
        h ^= song.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "AVSavedSettings{settingsName=" + settingsName + ", song=" + song + "}";
    }
}
