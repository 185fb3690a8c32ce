package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;

abstract class AudioSources {
    static MediaItem createSource(MediaDescriptor parsedFileId) {
        // The original uri prefix alone decides if a source is multi-track; a null one fails here.
        if (parsedFileId.getOriginalUri().startsWith("tempo://multi/")) {
            return MultiTrackAudioFileBase.fromAudioFile(parsedFileId);
        } else {
            return SingleTrackAudioFileBase.fromSingleTrack(parsedFileId);
        }
    }

    static boolean isMultiTrack(MediaDescriptor media) {
        return media.getOriginalUri().startsWith("tempo://multi/");
    }
}
