/*
 * Wraps a Mixdown and its segment list as a RecordingTrackState. The constructor derives display
 * metadata once from the mixdown's source item, stores it as a MediaInfo, and getMediaMetadata
 * returns that record. Decoding goes through a MultiSourceFactory over the same segments, and
 * close closes the MediaSource held by each segment.
 */
package com.gartetec.speedadjuster.audio;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.media.MediaInfo;
import app.playback.MediaSource;
import app.sollelia.MultiSourceFactory;
import playback.service.RecordingTrackState;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.gartetec.speedadjuster.separation.TrackStrings;

import java.util.List;

public class PlaylistTrack implements RecordingTrackState {

    private final List segments;
    private final Mixdown track;
    private final MediaInfo mediaSource;

    public PlaylistTrack(Context context, Mixdown track, List segments) {
        this.track = track;
        this.segments = segments;

        MediaInfo tag = null;
        if (track.hasQuality()) {
            MediaItem audioSource = track.getSource();
            Mixdown.Quality quality = track.getQuality();
            // The title gets the quality label appended, e.g. "Song - High"; with no quality the plain
            // title is used.
            final String trackName = quality != null ? String.format("%s - %s", audioSource.getTitle(), context.getString(TrackStrings.getTrackQualityRes(quality)))
                    : audioSource.getTitle();

            MediaMetadataCompat metaData = MediaMetadataHelper.withTags(
                    new MediaMetadataCompat.Builder().build(),
                    trackName,
                    audioSource.getName(),
                    null,
                    null);
            tag = new MediaInfo(context, null, metaData);
        }
        // Runs only when hasQuality() is false, because the first block always sets tag. Both
        // paths use the source name as artist and leave the album fields null.
        if (tag == null) {
            MediaItem source = track.getSource();
            MediaMetadataCompat metaData = MediaMetadataHelper.withTags(
                    new MediaMetadataCompat.Builder().build(),
                    source.getTitle(),
                    source.getName(),
                    null,
                    null);
            tag = new MediaInfo(context, null, metaData);
        }
        this.mediaSource = tag;
    }

    @Override
    public int getBitrate() {
        return -1;
    }

    @Override
    public String getTitle() {
        // Plain source title, without the quality label that the metadata title may carry.
        return track.getSource().getTitle();
    }

    @Override
    public void close() {
        // Each element must be a Result whose value is a MediaSource or null; any other element
        // type throws ClassCastException.
        for (Object segment : segments) {
            Result segment1 = (Result) segment;
            MediaSource audioSource = (MediaSource) segment1.getValue();
            if (audioSource != null) {
                audioSource.close();
            }
        }
    }

    public MediaInfo getMediaSource() {
        return mediaSource;
    }

    @Override
    public com.gartetec.speedadjuster.audio.AudioBufferSource.SourceFactory createDecoder(String title) {
        return new MultiSourceFactory(title, track, segments);
    }

    @Override
    public String getTrackId() {
        // The same source name doubles as the artist in the metadata.
        return track.getSource().getName();
    }

    @Override
    public MediaMetadataCompat getMediaMetadata() {
        return mediaSource.getMetadata();
    }

}
