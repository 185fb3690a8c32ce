/*
 * Implements PlaybackController by forwarding each call to one of two collaborators. Building
 * items goes to the RemoteLibrary. Every other call goes to the PlaybackEngine: export requests,
 * settings, selection, playback, playlist naming and positioning, reset and release. It keeps no
 * state beyond the two references, so any call-order rules come from the engine.
 */
package app.library;

import com.gartetec.speedadjuster.separation.SeparationStatus;

import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.UniqueId;

import com.gartetec.speedadjuster.export.ExportRequest;

import java.util.List;
import java.util.UUID;

public class DefaultPlaybackController implements PlaybackController {
        private final PlaybackEngine engine;
        private final RemoteLibrary remote;

        public DefaultPlaybackController(PlaybackEngine engine, RemoteLibrary remote) {
            this.engine = engine;
            this.remote = remote;
        }

        @Override
        public ExportRequest createExport(String id) {
            return engine.createExport(id);
        }

        /**
         * This is the only method that goes to the remote library instead of the engine, and its
         * arguments pass through unchanged.
         */
        @Override
        public Result buildItem(UniqueId songId,
                                List entries,
                                Mixdown.Quality cfg, List playlists
        ) {
            return remote.buildItem(songId, entries, cfg, playlists);
        }

        @Override
        public SeparationStatus getSettings() {
            return engine.getSettings();
        }

        /**
         * Returns true when the engine's playlist list is non-empty. It asks the engine on every
         * call, so the answer follows the engine's current list rather than a cached value.
         */
        @Override
        public boolean hasTracks() {
            return engine.getPlaylists().size() > 0;
        }

        @Override
        public void select(final String id) {
            engine.select(id);
        }

        @Override
        public void play(final UUID playlistId) {
            engine.play(playlistId);
        }

        @Override
        public List getPlaylists() {
            return engine.getPlaylists();
        }

        @Override
        public void reset() {
            engine.reset();
        }

        @Override
        public void setPlaylistName(final UUID playlistId, final String name) {
            engine.setPlaylistName(playlistId, name);
        }

        @Override
        public void setTrackPosition(final UUID playlistId, final int mixdownId) {
            engine.setTrackPosition(playlistId, mixdownId);
        }

        @Override
        public void release() {
            engine.release();
        }
    }
