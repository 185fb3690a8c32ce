/*
 * Builds single-track media items from stored descriptors, refusing multitrack descriptors unless
 * fromDescriptor is called directly.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.UniqueId;

abstract class SingleTrackAudioFileBase implements MediaItem.UriMediaItem {

    public static MediaItem.UriMediaItem create(UniqueId uuid, String uri, String originalUri, String title, String artist) {
        // The constructor takes title and artist before the two URIs, unlike create's own
        // parameter order.
        return new AudioFileSingleTrack(uuid, title, artist, uri, originalUri);
    }

    static MediaItem.UriMediaItem fromSingleTrack(MediaDescriptor audioFile) {
        if (AudioSources.isMultiTrack(audioFile)) {
            // The message names the descriptor's original URI.
            throw new IllegalArgumentException("Cannot create single track audio file from multitrack "
                    + audioFile.getOriginalUri());
        }
        return fromDescriptor(audioFile);
    }

    /**
     * The item over any stored descriptor, a multitrack one's too (which fromSingleTrack refuses).
     */
    static MediaItem.UriMediaItem fromDescriptor(MediaDescriptor audioFile) {
        return create(audioFile.getKey(), audioFile.getUri(), audioFile.getOriginalUri(),
                audioFile.getTitle(), audioFile.getArtist());
    }
}
