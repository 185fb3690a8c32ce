/*
 * Wraps a song bundle's title and converted song as saved settings.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Sourced;

abstract class SongMixerBase implements Sourced {
    static Sourced create(SongBundle song) {
        return new SavedSettings(song.getTitle(), TrackFactory.toSong(song));
    }
}
