/*
 * Immutable track record holding media-store ids, tag fields and file details, with a tag-based
 * sameness test that TrackMatcher relies on. As create shows, unknown numeric fields use -1.
 */
package app.library;

import java.util.Objects;

public class Track2 {
    public final long id;
    public final String uri;
    public final String title;
    public final String artist;
    public final String albumArtist;
    public final String album;
    public final int trackNumber;
    public final String releaseYear;
    public final long fileSize;
    public final String mimeType;
    public final String path;
    public final String relativePath;
    public final String displayName;

    public Track2(final long id, final String uri, final String title,
                  final String artist, final String albumArtist, final String album,
                  final int trackNumber,
                  final String releaseYear, final long fileSize, final String mimeType,
                  final String path, final String relativePath, final String displayName) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.trackNumber = trackNumber;
        this.releaseYear = releaseYear;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.path = path;
        this.relativePath = relativePath;
        this.displayName = displayName;
    }

    /**
     * True when at least one tag field is set. A track number counts only when it is 1001 or more,
     * so a track whose only tag is number 5 has no tags.
     */
    private boolean hasTags() {
        return (title != null) || (artist != null) || (albumArtist != null)
                        || (album != null) || (trackNumber >= 1001) || (releaseYear != null);
    }

    public static Track2 create(String uri, String title, String artist) {
        // Every field except uri, title and artist is null or -1, so all tracks built here share
        // id -1 and an unknown size.
        return new Track2(-1L, uri, title, artist, null, null, -1, null, -1L, null, null, null, null);
    }

    /**
     * Compares tags only, never ids or paths. Only this track must have tags, not the other one.
     * Title, artist and album must be equal, with null equal only to null. Album artist, track
     * number and year are checked only when both sides have a value, so a missing value on either
     * side never causes a mismatch.
     */
    public boolean matches(final Track2 other) {
        if (other == null) return false;
        // requer pelo menos uma tag para fazer o matching
        if (!hasTags()) return false;
        if (!Objects.equals(title, other.title))
            return false;
        if (!Objects.equals(artist, other.artist))
            return false;
        // albumartist as vezes é diferente de artista. Elas só devem ser consideradas iguais se
        // ambas existirem
        if ((albumArtist != null) && (other.albumArtist != null))
            if (!Objects.equals(albumArtist, other.albumArtist))
                return false;
        if (!Objects.equals(album, other.album))
            return false;
        // A negative track number, such as the -1 from create, counts as unknown and is skipped.
        // For example, 3 against -1 passes, while 3 against 4 fails.
        if ((trackNumber >= 0) && (other.trackNumber >= 0))
            if (!Integer.valueOf(trackNumber).equals(other.trackNumber))
                return false;
        if ((releaseYear != null) && (other.releaseYear != null))
            if (!Objects.equals(releaseYear, other.releaseYear))
                return false;
        return true;
    }
}
