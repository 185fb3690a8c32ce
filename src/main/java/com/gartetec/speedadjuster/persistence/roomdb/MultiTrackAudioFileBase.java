package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;

abstract class MultiTrackAudioFileBase implements MediaItem.SavedMediaItem {
    /**
     * Arguments go to the value in order key, mime type, thumbnail URI, which that constructor
     * names uuid, userTitle, userArtist.
     */
    static MediaItem.SavedMediaItem fromAudioFile(MediaDescriptor audioFile) {
        return new MultiTrackAudioFileValue(audioFile.getKey(), audioFile.getMimeType(), audioFile.getThumbnailUri());
    }
}
