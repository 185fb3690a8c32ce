/*
 * Implements ProjectStore by combining a track catalog, a remote library, a track loader and a
 * playback engine. Most lookups and writes are wrapped in a lambda and handed to the TaskRunner.
 * run takes a supplier and a callback, and runWith also takes an input value. The lambda's return
 * value is what reaches the caller's Callback, and several operations pass null, so no result is
 * delivered. The observable getters skip the runner and return the engine's or the remote
 * library's streams directly. The private helpers at the end do the per-item work that the queued
 * lambdas call.
 */
package app.library;

import app.tasks.TaskRunner;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.MediaItem.UriMediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Quality;
import app.effects.params.Result;
import app.effects.params.Sourced;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;


import util.ListMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LibraryService implements ProjectStore {
    private final TrackCatalog catalog;
    private final RemoteLibrary remote;
    private final TrackLoader loader;
    private final PlaybackEngine engine;
    private final TaskRunner executor;

    public LibraryService(TrackCatalog catalog, RemoteLibrary remote, TrackLoader loader, PlaybackEngine engine,
                          TaskRunner executor) {
        this.catalog = catalog;
        this.remote = remote;
        this.loader = loader;
        this.engine = engine;
        this.executor = executor;
    }

    @Override
    public ListObservable getSettings() {
        return engine.getState();
    }

    @Override
    public List listProjects() {
        return remote.getPlaylists();
    }

    @Override
    public void refreshAll(List tracks, final Callback r) {
        // The same list instance that loader.prepare received is returned, so the callback sees
        // the list after preparation.
        executor.runWith(input -> prepareTracks(input), tracks, r::onResult);
    }

    @Override
    public void moveClip(UUID playlistId, TrackEntry from, TrackEntry to) {
        // Boolean.TRUE exists only so the lambda yields a value. No callback is passed, so it is
        // never reported.
        executor.run(() -> {
                    remote.replaceTrack(playlistId, from, to);
                    return Boolean.TRUE;
                },
                null);
    }

    @Override
    public void startRender(Track3 entry, String title, boolean sameShape,
                            int sampleRate, com.gartetec.speedadjuster.export.ExportRequest.Format format, PitchTempoEffect.PitchTempoMode stretch,
                            String album, String artist, String album2, String grid,
                            Callback callback) {
        // The String that the engine returns from the export is what reaches callback.onResult.
        executor.run(() -> engine.exportTrack(entry, title, sameShape, sampleRate, format, stretch, album,
                        artist, album2, grid),
                callback::onResult);
    }

    @Override
    public void updateMetadata(UUID playlistId, String project,
                               String name, Callback c) {
        executor.run(() -> {
                    // The catalog item is resolved by project and name first, and then its id is
                    // added to the playlist. The callback receives the TrackEntry returned by
                    // addByLookup.
                    MediaItem item = catalog.lookup(project, name);
                    return remote.addByLookup(playlistId, item.getId());
                },
                c::onResult);
    }

    @Override
    public void addExports(UUID playlistId, LabelText[] items, Callback callback) {
        executor.run(() -> {
            // One Result is produced per label, in input order, so index i of the list belongs to
            // items[i]. An empty array yields an empty list.
            List<Result> results = new ArrayList<>(items.length);
            for (LabelText item : items) {
                Result result = buildItem(item);
                MediaItem media = (UriMediaItem) result.getValue();
                // only successfully created items are added to the playlist
                if (result.isSuccess() && media != null) {
                    // Each slot holds either a new success wrapping the TrackEntry from
                    // addByLookup or a copy of the build failure, so the list never shrinks.
                    results.add(Result.success(remote.addByLookup(playlistId, media.getId())));
                } else {
                    results.add(Result.copyFailure(result));
                }
            }
            return results;
        }, callback::onResult);
    }

    @Override
    public void deleteProject(UUID projectId) {
        executor.run(() -> {
                    // null is returned only to satisfy the runner. With a null callback nothing is
                    // reported.
                    engine.removePlaylist(projectId);
                    return null;
                },
                null);
    }

    @Override
    public void prepareExport(Track3 entry, Callback callback) {
        executor.run(() -> {
                    remote.scanFolder(entry);
                    return entry;
                },
                callback != null ? callback::onResult : null);
    }

    @Override
    public void renameProject(UUID playlistId, final String name) {
        // runWith is given a null input, which the lambda ignores. The playlist id and name are
        // captured from the parameters instead.
        executor.runWith(input -> {
                    remote.setName(playlistId, name);
                    return null;
                },
                null, null);
    }

    @Override
    public void detachEffect(UniqueId projectId, Callback callback) {
        // listTracks copies the loader's list into a new ArrayList before the callback receives
        // it.
        executor.runWith(input -> listTracks(input), projectId, callback::onResult);
    }

    @Override
    public Observable resolveExport(Quality mode, UniqueId projectId) {
        return engine.observe(projectId, mode);
    }

    @Override
    public void setSelected(UUID playlistId, List ids, boolean checked) {
        executor.run(() -> {
                    // when not checked, ids already in the playlist are left out
                    if (!checked) {
                        // This mutates the caller's ids list in place. Every id that matches the
                        // default-range id of a clip already in the playlist is removed. For
                        // example, ids [a, b] with the playlist holding b become [a].
                        ids.removeAll(ListMapper.map(remote.getPlaylistInfo(playlistId).clipUuids,
                                entry -> ((TrackEntry) entry).getDefaultRange().getId()));
                    }
                    // added becomes true if any addByLookup returns a non-null entry. Because |=
                    // does not short-circuit, every remaining id is still added after the first
                    // success.
                    boolean added = false;
                    for (UniqueId id : (List<UniqueId>) ids) {
                        added |= remote.addByLookup(playlistId, id) != null;
                    }
                    return added;
                },
                null);
    }

    @Override
    public void removeAll(final List list) {
        executor.runWith(r -> {
                    remote.removeTracks(r);
                    return null;
                },
                list, null);
    }

    @Override
    public io.reactivex.rxjava3.core.Observable observeProgress(UriMediaItem item) {
        return remote.openStream(item);
    }

    @Override
    public void addItems(UUID playlistId, List ids, Callback callback) {
        executor.run(() -> {
            // Each clip in the playlist is mapped to its default range's id so it can be compared
            // with the given ids.
            List trackIds = ListMapper.map(remote.getPlaylistInfo(playlistId).clipUuids,
                    entry -> ((TrackEntry) entry).getDefaultRange().getId());
            // true when any of the ids is already in the playlist
            return !Collections.disjoint(ids, trackIds);
        }, callback::onResult);
    }

    @Override
    public void startExport(MediaItem item, String name, String artist, Callback callback) {
        // The callback receives the MediaItem returned by catalog.rename.
        executor.run(() -> renameEntry(item, name, artist),
                callback::onResult);
    }

    @Override
    public void addClips(UUID playlistId, List selected) {
        // The boolean from updatePlaylist becomes the lambda's result, but no callback is given,
        // so it is dropped.
        executor.run(() -> remote.updatePlaylist(playlistId, selected), null);
    }

    @Override
    public ListObservable getDefaults() {
        return remote.getRemoteState();
    }

    @Override
    public io.reactivex.rxjava3.core.Observable observeStatus(UriMediaItem item) {
        return engine.openStream(item);
    }

    @Override
    public io.reactivex.rxjava3.core.Flowable findProject(UUID playlistId) {
        return remote.getPlaylist(playlistId);
    }

    @Override
    public void scheduleUpload(String title, long start, List clips, final Callback callback) {
        executor.run(() -> {
            // The UUID from createPlaylist is discarded. The lambda returns null, and that is what
            // reaches the callback.
            remote.createPlaylist(title, start, clips);
            return null;
        }, callback::onResult);
    }

    @Override
    public void reloadProject(UUID playlistId, Callback callback) {
        executor.run(() -> remote.getTrack(playlistId), callback::onResult);
    }

    @Override
    public void shareExport(Track3 entry, String project, Callback callback) {
        executor.run(() -> loadSource(entry, project), callback::onResult);
    }

    @Override
    public void updateExport(UUID playlistId, LabelText content, Callback callback) {
        // This reuses addExports with a one-element array and unwraps element 0 of the result
        // list, so the callback gets a single Result instead of a list.
        addExports(playlistId, new LabelText[]{content}, items -> callback.onResult(((List) items).get(0)));
    }

    @Override
    public void cancelExport(Track3 entry) {
        // Does the same scan as prepareExport but passes no callback, so nothing is reported back.
        prepareExport(entry, null);
    }

    @Override
    public void queueExports(final LabelText[] contents, final Callback callback) {
        // Unlike addExports, the built items are returned without being added to any playlist.
        executor.run(() -> buildItems(contents), callback::onResult);
    }

    @Override
    public void checkAvailability(String project, Callback callback) {
        // The project string is the runWith input, and the callback receives the UUID from
        // remote.createId.
        executor.runWith(input -> parseUuid(input), project, callback::onResult);
    }

    @Override
    public void attachEffect(UniqueId song, Quality mode, Callback callback) {
        // The callback receives the UUID of the playlist the engine creates for this song and
        // quality.
        executor.run(() -> engine.createPlaylist(song, mode), callback::onResult);
    }

    @Override
    public void updateTrack(TrackEntry entry, Mixdown mixdown) {
        executor.run(() -> {
            remote.updateTrack(entry, mixdown);
            return null;
        }, null);
    }

    private Sourced loadSource(Track3 entry, String project) {
        return loader.loadSource(entry, project);
    }

    private UUID parseUuid(String project) {
        return remote.createId(project);
    }

    private List prepareTracks(List tracks) {
        loader.prepare(tracks);
        return tracks;
    }

    private Result buildItem(LabelText content) {
        // text, alternateText and tooltip become createItem's three arguments in that order.
        return catalog.createItem(content.text, content.alternateText, content.tooltip);
    }

    /**
     * Wraps the result in a new ArrayList so the callback holds a list separate from the one the
     * loader returned.
     */
    private List listTracks(UniqueId song) {
        return new ArrayList<>(loader.listTracks(song));
    }

    private MediaItem renameEntry(MediaItem item, String name, String artist) {
        return catalog.rename(item, name, artist);
    }

    /**
     * Builds one Result per content in order without touching any playlist. Failures stay in the
     * list as failed Results.
     */
    private List<Result> buildItems(final LabelText[] contents) {
        List<Result> items = new ArrayList<>(contents.length);
        for (LabelText content : contents) {
            items.add(buildItem(content));
        }
        return items;
    }
}
