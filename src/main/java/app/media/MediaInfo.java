package app.media;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import app.session.MetadataTrackInfo;

import com.gartetec.speedadjuster.audio.MediaMetadataHelper;

/**
 * What is known about an opened audio file: its uri (null for tracks made of stems) and the
 * metadata read from it.
 */
public class MediaInfo implements MetadataTrackInfo {
    /**
     * Null for a track built by create; then only the title tag can name it.
     */
    private final Uri uri;
    private final String title;
    private final MediaMetadataCompat metadata;

    public MediaInfo(Context context, Uri uri, MediaMetadataCompat metadata) {
        this.uri = uri;
        this.metadata = metadata;
        String name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        // Files without a title tag show their display name; a file Uri, which no provider
        // answers for, its file name.
        if (name == null && uri != null) {
            name = MediaMetadataHelper.queryDisplayName(context, uri);
            // With no display name from a provider, the last path segment is used, e.g.
            // /Music/song.mp3 gives song.mp3.
            name = name != null ? name : uri.getLastPathSegment();
        }
        // Still null when there is no title tag and no uri.
        this.title = name;
    }

    /** A track known by its title only, announced before any file is loaded. */
    public static MediaInfo create(Context context, String title) {
        // With a null uri the context is never read, so the given title alone is the name, null
        // included.
        return new MediaInfo(context, null,
                new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).build());
    }

    public Uri uri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /** The artist tag, or null: what AudioSourceLoader stores as the file's artist. */
    public String getTrackId() {
        return metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    }

    /** Duration in milliseconds, or null when the file does not tell. */
    public Long getDuration() {
        // containsKey is checked first because getLong gives 0 for a missing key, which would read
        // as a zero-length file.
        return metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION)
                ? metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : null;
    }

    /** Name the decoder sessions of this file go by. */
    public String getFormat() {
        // The same value as getTitle, so it can be null too.
        return title;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    @Override
    public MediaMetadataCompat toMediaMetadata() {
        // The metadata as read: a title taken from the display name or the path is not in it.
        return metadata;
    }
}
