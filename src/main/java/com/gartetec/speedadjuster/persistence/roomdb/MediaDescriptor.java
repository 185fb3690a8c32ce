/*
 * Carries one media file's identity and display data as a value object, exposing each value
 * through a getter and offering no way to change it after construction.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;

/**
 * Immutable description of a media file: key, content uri, original uri, and optional title and
 * artist.
 */
class MediaDescriptor {

    private final UniqueId key;
    private final String uri;
    private final String originalUri;
    private final String title;
    private final String artist;

    /**
     * Stores the arguments without checks; any of them, the key included, may be null, and the
     * matching getter then returns null.
     */
    MediaDescriptor(final UniqueId key,
                           final String uri,
                           final String originalUri,
                           final String title,
                           final String artist) {
        this.key = key;
        this.uri = uri;
        this.originalUri = originalUri;
        this.title = title;
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public UniqueId getKey() {
        return key;
    }
}
