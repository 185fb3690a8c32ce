/*
 * Declares the engine behind playback and export. It creates export requests and exports a track
 * with a sample rate, format, pitch/tempo mode and tag values. It exposes state and project
 * observables plus an RxJava stream per media item, and it manages playlists by UUID.
 */
package app.library;

import com.gartetec.speedadjuster.separation.SeparationStatus;

import app.effects.params.Quality;
import app.effects.params.Track3;
import app.effects.params.UniqueId;
import app.effects.params.MediaItem.UriMediaItem;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;


import java.util.List;
import java.util.UUID;

public interface PlaybackEngine {
    ExportRequest createExport(String id);

    Observable observe(UniqueId projectId, Quality mode);

    io.reactivex.rxjava3.core.Observable openStream(UriMediaItem item);

    /**
     * Returns a String, which LibraryService.startRender passes unchanged to its callback.
     */
    String exportTrack(Track3 entry, String name, boolean unify,
                       int sampleRate, ExportRequest.Format format, PitchTempoEffect.PitchTempoMode stretch,
                       String trackName, String artist, String album, String grid);

    SeparationStatus getSettings();

    ListObservable getState();

    void select(String id);

    List getPlaylists();

    void reset();

    void setPlaylistName(UUID playlistId, String name);

    /**
     * Returns the new playlist's UUID, which LibraryService.attachEffect hands to its callback.
     */
    UUID createPlaylist(UniqueId projectId, Quality mode);

    void setTrackPosition(UUID playlistId, int mixdownId);

    void removePlaylist(UUID playlistId);

    void play(UUID playlistId);

    void release();
}
