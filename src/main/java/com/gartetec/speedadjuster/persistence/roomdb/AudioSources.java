package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;

abstract class AudioSources {
    static MediaItem createSource(MediaDescriptor parsedFileId) {
        // The name prefix alone decides whether a source is multi-track; a null name fails here.
        if (parsedFileId.getName().startsWith("tempo://multi/")) {
            return MultiTrackAudioFileBase.fromAudioFile(parsedFileId);
        } else {
            return SingleTrackAudioFileBase.fromSingleTrack(parsedFileId);
        }
    }

    static boolean isMultiTrack(MediaDescriptor media) {
        return media.getName().startsWith("tempo://multi/");
    }
}
