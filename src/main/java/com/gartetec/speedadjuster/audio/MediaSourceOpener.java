/*
 * Chooses how a media URI is opened for playback. A bundled example URI is first mapped to a raw
 * resource. FFmpeg is tried when the preference and MIME type allow it; otherwise, or after a
 * non-fatal FFmpeg failure, the platform path builds metadata and tries an MP3 reader before a
 * media extractor source. Both paths resolve duration through getDurationMillis.
 */
package com.gartetec.speedadjuster.audio;

import app.resources.AppBase;

import app.effects.params.WaveformData;

import playback.service.DecoderErrors;
import playback.service.TrackUtils;

import app.media.MediaInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.preference.PreferenceManager;

import com.gartetec.speedadjuster.ServiceLocator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import errors.ErrorFormatter;

public class MediaSourceOpener {
    /**
     * MIME types that never go to FFmpeg, whatever the preference says.
     */
    private static final Set UNSUPPORTED_MIME_TYPES = new HashSet();

    static {
        UNSUPPORTED_MIME_TYPES.add("audio/midi");
        UNSUPPORTED_MIME_TYPES.add("audio/x-midi");
    }

    public static boolean isFfmpegEnabled(Context context) {
        return isFfmpegEnabledForMime(context, null);
    }

    /**
     * A null MIME type is not in the set, so isFfmpegEnabled depends only on the preference, which
     * defaults to true when unset.
     */
    public static boolean isFfmpegEnabledForMime(Context context, String mimeType) {
        if (UNSUPPORTED_MIME_TYPES.contains(mimeType)) {
            return false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("pref_use_ffmpeg", true);
    }

    /**
     * Cached waveform data for the URI wins, then a positive MediaInfo duration, then a 60000 ms
     * default; a file with no cache entry and a reported duration of 0 gets 60000.
     */
    static long getDurationMillis(Context context, Uri uri,
                                  MediaInfo mediaInfo) {
        Long mediaInfoDurationMillis = mediaInfo.getDuration();
        WaveformData lineSummaryData = ServiceLocator.getAudioEngine(context).get(uri.toString());
        if (lineSummaryData != null) {
            return ((long)lineSummaryData.getDurationMillis());
        }
        if (mediaInfoDurationMillis != null && mediaInfoDurationMillis > 0) {
            return mediaInfoDurationMillis;
        }
        return (long) 60000;
    }

    public static Uri resolveUri(Context context, Uri uri) {
        String uriString = uri.toString();
        // The example URI is swapped for an android.resource URI naming the bundled raw resource
        // by package name and id.
        if (TrackUtils.isExampleUri(uriString)) {
            int id;
            id = com.gartetec.speedadjuster.R.raw.six3t;
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
        }
        return uri;
    }

    public AudioSource open(final Context context, Uri uri, String mimeType, String overrideTitle, String overrideArtist) throws IOException {
        uri = resolveUri(context, uri);
        if (isFfmpegEnabledForMime(context, mimeType)) {
            AppBase.logEvent("Using ffmpeg extractor");
            try {
                // IllegalStateException falls back silently; IllegalArgumentException from opening
                // the input is reported as DECODER_ERROR_OPENING_FILE without fallback; any other
                // failure, such as a failed decodability probe, is logged unless expected and then
                // falls back.
                return new FFmpegMediaExtractor(context, uri, overrideTitle, overrideArtist);
            } catch (IllegalStateException e) {
                // Fall back to the legacy extractor
            } catch (IllegalArgumentException e) {
                //FFmpeg failed to open the file, report it instead of falling back
                throw sneakyThrow(new FailedToOpenException(DecoderErrors.DECODER_ERROR_OPENING_FILE, new IllegalArgumentException("FFmpeg failed opening: " + uri, e), "FFmpeg failed opening: " + mimeType));
            } catch (Exception e) {
                if (!ErrorFormatter.isExpected(e)) {
                    AppBase.logException(e);
                }
            }
        }
        AppBase.logEvent("Using legacy extractor");
        final MediaMetadataCompat metadata = MediaMetadataHelper.readMetadata(context, uri, overrideTitle, overrideArtist);
        MediaInfo mediaInfo = new MediaInfo(context, uri, metadata);
        long fileDuration = getDurationMillis(context, uri, mediaInfo);
        try {
            //First try the mp3 reader
            return new Mp3Source(context, uri, mediaInfo, fileDuration);
        } catch (Exception e) {
            //Not an mp3, fall back to the media extractor
        }
        // Reached when the MP3 reader throws for any reason.
        return new MediaExtractorSource(context, uri, mediaInfo, mediaInfo.getFormat(), fileDuration, AppBase::logException);
    }

    // FailedToOpenException is not an IOException; rethrow it unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // With T inferred as RuntimeException at the call site, the unchecked cast lets any
        // Throwable leave without a checked declaration; it never returns, and the return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
