/*
 * Opens a URI as an audio source and exposes it as a track state with metadata, bitrate and
 * decoders. The private constructor checks URI access, opens the source and reads its MediaInfo
 * tag. After close stops the source, getBitrate returns -1 and createDecoder returns null.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;

import app.effects.params.MediaItem;
import app.media.MediaInfo;
import playback.service.DecoderErrors;
import playback.service.ThreadedTrackLoader;
import playback.service.RecordingTrackState;
import playback.service.TrackUtils;
import playback.service.UriAccessChecker;
import app.resources.AppBase;

import com.gartetec.speedadjuster.playback.PlaybackOperation;

public class UriAudioSource implements RecordingTrackState {
    private final MediaInfo metadata;

    private AudioSource source;

    public UriAudioSource(Context context, MediaItem.UriMediaItem item)
            throws FailedToOpenException {
        // The item's title and name become the track name and user title passed to the opener.
        this(context, Uri.parse(item.uri()), item.getTitle(), item.getName());
    }

    public static PlaybackOperation createPlayer(Context context) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        return new ThreadedTrackLoader(context, new Handler());
    }

    @Override
    public int getBitrate() {
        return source != null ? source.getBitrate() : -1;
    }

    @Override
    public String getTitle() {
        return getMetadata().getTitle();
    }

    @Override
    public void close() {
        AppBase.logEvent("Close UriAudioSource " + metadata.uri());
        if (source != null) {
            source.stop();
        } else {
            // A second close is logged, not thrown.
            AppBase.logException(new IllegalStateException("Double close of UriAudioSource!"));
        }
        source = null;
    }

    @Override
    protected void finalize() {
        // An instance collected without close is logged.
        if (source != null) {
            AppBase.logException(new IllegalStateException("Failed to close UriAudioSource!"));
        }
    }

    @Override
    public AudioBufferSource.SourceFactory createDecoder(String recordingId) {
        return source != null ? source.createDecoder(recordingId) : null;
    }

    public MediaInfo getMetadata() {
        return metadata;
    }

    @Override
    public String getTrackId() {
        return getMetadata().getTrackId();
    }

    @Override
    public MediaMetadataCompat getMediaMetadata() {
        return getMetadata().getMetadata();
    }

    public UriAudioSource(Context context, Uri uri)
            throws FailedToOpenException {
        // Opens with no track name or user title.
        this(context, uri, null, null);
    }

    private UriAudioSource(Context context, Uri uri,
                           String trackName, String userTitle)
            throws FailedToOpenException {

        // The bundled sample resource is opened through the default track URI
        if (uri.toString().equals("android.resource://com.gartetec.tempo/2131230746")) {
            uri = Uri.parse(TrackUtils.getExampleUri());
        }

        UriAccessChecker.checkUriAccess(context, uri);
        // Only content URIs have a resolver type; other schemes use an empty string.
        String fileTypeStr = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : "";
        try {
            source = new MediaSourceOpener().open(context, uri, fileTypeStr, trackName, userTitle);
        } catch (FailedToOpenException e) {
            // Failures that already carry an error code pass through unchanged.
            throw e;
        } catch (Exception e) {
            // Other failures become an opening-file error, with the content type attached only for
            // content URIs.
            if ("content".equals(uri.getScheme())){
                throw new FailedToOpenException(
                        DecoderErrors.DECODER_ERROR_OPENING_FILE,
                        new IllegalArgumentException("Failed opening: "  + uri, e),
                        "File type: " + fileTypeStr);
            }
            throw new FailedToOpenException(
                    DecoderErrors.DECODER_ERROR_OPENING_FILE,
                    new IllegalArgumentException("Failed opening: " + uri, e));
        }

        try {
            // The source's tag is expected to be its MediaInfo; if reading it fails, the source is
            // stopped and the exception is rethrown.
            metadata = (MediaInfo) source.getTag();
            AppBase.logEvent("Opened UriAudioSource " + metadata.uri());
        } catch (Exception e) {
            AppBase.logEvent("Failed to build metadata");
            source.stop();
            source = null;
            throw e;
        }
    }

}
