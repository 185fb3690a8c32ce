/*
 * Builds a multitrack media item from a descriptor's key, title and artist; the URIs are not kept.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;

abstract class MultiTrackAudioFileBase implements MediaItem.SavedMediaItem {
    static MediaItem.SavedMediaItem fromAudioFile(MediaDescriptor audioFile) {
        return new MultiTrackAudioFileValue(audioFile.getKey(), audioFile.getTitle(), audioFile.getArtist());
    }
}
