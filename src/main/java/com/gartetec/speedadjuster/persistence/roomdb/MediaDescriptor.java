package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;

/**
 * Immutable description of a media file: key, content uri, display name, mime type and optional
 * thumbnail uri.
 */
class MediaDescriptor {

    private final UniqueId key;
    private final String uri;
    private final String name;
    private final String mimeType;
    private final String thumbnailUri;

    MediaDescriptor(final UniqueId key,
                           final String uri,
                           final String name,
                           final String mimeType,
                           final String thumbnailUri) {
        this.key = key;
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        this.thumbnailUri = thumbnailUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUri() {
        return uri;
    }

    public UniqueId getKey() {
        return key;
    }
}
