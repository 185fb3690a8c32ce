/*
 * Builds the key used to look up cover art for a media item, always as a UriAudioArtKey. Items
 * that are not UriMediaItem all share the example URI from TrackUtils.
 */
package com.gartetec.speedadjuster.albumart;

import app.effects.params.MediaItem;

import playback.service.TrackUtils;

public abstract class AudioArtKey {

    public static AudioArtKey fromSource(MediaItem source) {
        String uri = (source instanceof MediaItem.UriMediaItem) ? ((MediaItem.UriMediaItem) source).uri() : TrackUtils.getExampleUri();
        return new UriAudioArtKey(uri);
    }

    public static AudioArtKey fromUri(String uri) {
        return new UriAudioArtKey(uri);
    }

    /**
     * Package-private, so only the albumart classes read the URI, to fetch art and to build cache
     * keys.
     */
    abstract String getUri();
}
