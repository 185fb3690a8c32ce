/*
 * Declares the operations a playback controller offers: export requests, building items from a
 * song id with quality and stem choices, separation settings, playlist listing, selection, naming,
 * positioning and playback, plus reset and release. DefaultPlaybackController forwards these
 * calls.
 */
package app.library;

import com.gartetec.speedadjuster.separation.SeparationStatus;

import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.UniqueId;

import com.gartetec.speedadjuster.export.ExportRequest;

import java.util.List;
import java.util.UUID;

public interface PlaybackController {
        ExportRequest createExport(String id);

        Result buildItem(UniqueId songId,
            List entries,
            Mixdown.Quality cfg, List playlists
        );

        SeparationStatus getSettings();

        boolean hasTracks();

        void select(String id);

        List getPlaylists();

        void reset();

        void setPlaylistName(UUID playlistId, String name);

        void setTrackPosition(UUID playlistId, int mixdownId);

        void play(UUID playlistId);

        void release();
    }
