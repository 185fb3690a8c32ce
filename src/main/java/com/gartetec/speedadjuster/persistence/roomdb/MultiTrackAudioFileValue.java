/*
 * An immutable multitrack media item that holds a required id together with a title and artist,
 * either of which may be null.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.UniqueId;

final class MultiTrackAudioFileValue extends MultiTrackAudioFileBase {

    private final UniqueId uuid;
    private final String userTitle;
    private final String userArtist;

    MultiTrackAudioFileValue(UniqueId uuid, String userTitle, String userArtist) {
        // The id is the only field rejected when null, because equals and hashCode dereference it.
        if (uuid == null) {
            throw new NullPointerException("Null uuid");
        }
        this.uuid = uuid;
        this.userTitle = userTitle;
        this.userArtist = userArtist;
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
        // getTitle is the title and getName the artist, as for every MediaItem.
        if (o instanceof MultiTrackAudioFileBase) {
            MediaItem that = (MultiTrackAudioFileBase) o;
            return this.uuid.equals(that.getId())
                    && (this.userTitle == null ? that.getTitle() == null :
                    this.userTitle.equals(that.getTitle()))
                    && (this.userArtist == null ? that.getName() == null :
                    this.userArtist.equals(that.getName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses multiply-then-xor with 1000003 over the three fields. A null title and null artist
        // each contribute 0, giving ((1000003 ^ uuidHash) * 1000003) * 1000003.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= uuid.hashCode();
        h$ *= 1000003;
        h$ ^= (userTitle == null) ? 0 : userTitle.hashCode();
        h$ *= 1000003;
        h$ ^= (userArtist == null) ? 0 : userArtist.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "AVAudioFileMultiTrack{"
                + "uuid=" + uuid + ", "
                + "userTitle=" + userTitle + ", "
                + "userArtist=" + userArtist
                + "}";
    }

    @Override
    public String getTitle() {
        return userTitle;
    }

    @Override
    public String getName() {
        return userArtist;
    }
}
