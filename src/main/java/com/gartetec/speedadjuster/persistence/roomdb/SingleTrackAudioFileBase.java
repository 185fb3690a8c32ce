package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.UniqueId;

abstract class SingleTrackAudioFileBase implements MediaItem.UriMediaItem {

    public static MediaItem.UriMediaItem create(UniqueId uuid, String name, String uri, String mimeType, String thumbnailUri) {
        return new AudioFileSingleTrack(uuid, mimeType, thumbnailUri, name, uri);
    }

    /**
     * Throws for multitrack descriptors, so callers must filter those first.
     */
    static MediaItem.UriMediaItem fromSingleTrack(MediaDescriptor audioFile) {
        if (AudioSources.isMultiTrack(audioFile)) {
            throw new IllegalArgumentException("Cannot create single track audio file from multitrack "
                    + audioFile.getName());
        }
        return fromDescriptor(audioFile);
    }

    /**
     * The item over any stored descriptor, a multitrack one's too (which fromSingleTrack refuses).
     */
    static MediaItem.UriMediaItem fromDescriptor(MediaDescriptor audioFile) {
        // The URI is passed in the name slot and the name in the URI slot of create, which in turn
        // passes them on in a different order.
        return create(audioFile.getKey(), audioFile.getUri(), audioFile.getName(),
                audioFile.getMimeType(), audioFile.getThumbnailUri());
    }
}
