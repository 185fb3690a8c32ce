/*
 * Immutable record of one single-track audio file: a required id, current uri and original uri,
 * plus an optional user-given title and artist. The constructor throws NullPointerException for a
 * null uuid, uri or originalUri. equals accepts any SingleTrackAudioFileBase and compares through
 * its getters, and hashCode folds the same five fields in the same order, so the two stay
 * consistent.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;

final class AudioFileSingleTrack extends SingleTrackAudioFileBase {
    private final UniqueId uuid;
    private final String userTitle;
    /**
     * Exposed by getName; may be null.
     */
    private final String userArtist;
    private final String uri;
    /**
     * Returned by getPath, while uri is returned by uri().
     */
    private final String originalUri;

    AudioFileSingleTrack(UniqueId uuid, String userTitle, String userArtist, String uri, String originalUri) {
        if (uuid == null) {
            throw new NullPointerException("Null uuid");
        }
        this.uuid = uuid;
        this.userTitle = userTitle;
        this.userArtist = userArtist;
        if (uri == null) {
            throw new NullPointerException("Null uri");
        }
        this.uri = uri;
        if (originalUri == null) {
            throw new NullPointerException("Null originalUri");
        }
        this.originalUri = originalUri;
    }

    @Override
    public UniqueId getId() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SingleTrackAudioFileBase) {
            SingleTrackAudioFileBase that = (SingleTrackAudioFileBase) o;
            // A null title or artist matches only a null on the other side; the three required
            // fields use plain equals, since the constructor ruled out null for them.
            return uuid.equals(that.getId())
                    && (userTitle == null ? that.getTitle() == null : userTitle.equals(that.getTitle()))
                    && (userArtist == null ? that.getName() == null : userArtist.equals(that.getName()))
                    && uri.equals(that.uri())
                    && originalUri.equals(that.getPath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= uuid.hashCode();
        h *= 1000003;
        // A null title or artist adds 0 at its step, so two records differing only by null versus
        // absent values still hash the same way equals treats them.
        h ^= (userTitle == null) ? 0 : userTitle.hashCode();
        h *= 1000003;
        h ^= (userArtist == null) ? 0 : userArtist.hashCode();
        h *= 1000003;
        h ^= uri.hashCode();
        h *= 1000003;
        h ^= originalUri.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "AVAudioFileSingleTrack{uuid=" + uuid + ", userTitle=" + userTitle + ", userArtist=" + userArtist
                + ", uri=" + uri + ", originalUri=" + originalUri + "}";
    }

    @Override
    public String getName() {
        return userArtist;
    }

    @Override
    public String uri() {
        return uri;
    }

    @Override
    public String getTitle() {
        return userTitle;
    }

    @Override
    public String getPath() {
        return originalUri;
    }
}
