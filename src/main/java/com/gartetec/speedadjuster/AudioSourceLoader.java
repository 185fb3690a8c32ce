/*
 * Resolves a path string to a track result by parsing it as a URI and preferring a track that the
 * media queries already know. Otherwise it opens the URI as an audio source just long enough to
 * read its title and track id. Any open failure becomes a failure result that carries the
 * exception's error code.
 */
package com.gartetec.speedadjuster;

import app.media.MediaQueries;

import app.effects.params.Result;

import android.content.Context;
import android.net.Uri;

import app.library.SourceResolver;

import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.audio.UriAudioSource;

import app.library.Track2;

class AudioSourceLoader implements SourceResolver {
    private final Context context;

    public AudioSourceLoader(Context context) {
        this.context = context;
    }

    @Override
    public Result resolve(String path) {
        Uri uri = Uri.parse(path);
        try {
            Track2 playlistTrack = MediaQueries.getTrack(context, uri);
            if (playlistTrack != null) {
                return Result.success(playlistTrack);
            }
            // Try-with-resources closes the source once the title and id are read, even when
            // reading them throws.
            try (UriAudioSource source = new UriAudioSource(context.getApplicationContext(), uri)) {
                return Result.success(Track2.create(uri.toString(), source.getTitle(), source.getTrackId()));
            }
        } catch (FailedToOpenException e) {
            return Result.failure(e.getErrorCode(), e);
        }
    }
}
