/*
 * Implements the remote library over a Room database, with one DAO for playlists and their entries
 * and another for song projects, versions and media. Writes that span several tables run inside
 * roomDb transactions so they commit together. Stem jobs from buildItem and removals from
 * updateTrack are announced on a shared static relay that openStream filters per media item.
 * resolveVersion creates a default project row on first use, so new entries point at a version
 * that is stored.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.Transformations;

import app.library.ListObservable;
import app.library.ProjectStore;
import app.library.RemoteLibrary;
import app.library.TrackCatalog;
import app.library.Track2;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.NamedUuid;
import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Track3;
import app.effects.params.Timeline;
import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;
import livedata.LiveDataObservable;
import util.ListMapper;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RoomProjectRepository implements RemoteLibrary {

    private final Context context;
    private final RoomDb roomDb;
    /**
     * Turns uris and tracks into media items with ids; buildItem and createPlaylist depend on it.
     */
    private final TrackCatalog mediaResolver;
    private final PlaylistDao recordDao;
    private final ProjectDao projectDao;

    /**
     * Static, so every repository instance shares one stream; as a PublishSubject it delivers only
     * events emitted after a subscriber joins. An empty Optional signals a removal, a present one
     * a new stem job.
     */
    private static final PublishSubject<Optional<ProjectTicket>> resultRelay = PublishSubject.create();

    public RoomProjectRepository(Context context,
                                 RoomDb roomDb,
                                 TrackCatalog mediaResolver,
                                 PlaylistDao recordDao,
                                 ProjectDao projectDao) {
        this.context = context;
        this.roomDb = roomDb;
        this.mediaResolver = mediaResolver;
        this.recordDao = recordDao;
        this.projectDao = projectDao;
    }

    public static UUID uuidOf(ProjectTicket ticket) {
        return ticket.uuid;
    }

    /**
     * On a hit returns the stored version for the media id; on a miss makes a random version,
     * inserts a project row holding the default pitch-tempo settings as JSON and the negated
     * current time, and returns the new version.
     */
    UniqueId2 resolveVersion(final UniqueId uuid) {
        UniqueId2 version = projectDao.findVersion(uuid);
        if (version == null) {
            version = UniqueId2.random();
            final PitchTempo timeline = PitchTempo.createDefault();
            SpeedProjectEntity trackRecord = new SpeedProjectEntity(version, uuid, null, null,
                    false, timeline.getJson().toString(), false, 0.0, -1.0,
                    0L, 0L, 2,
                    -System.currentTimeMillis(), null, null);
            projectDao.insertProject(trackRecord);
        }
        return version;
    }

    @Override
    public void setName(UUID playlistId, String name) {
        recordDao.renamePlaylist(playlistId, name);
    }

    @Override
    public void removeTracks(List<UUID> entryUuids) {
        recordDao.deletePlaylists(entryUuids);
    }

    /**
     * Returns true when the DAO reports at least one deleted entry, false when it reports zero.
     */
    @Override
    public boolean updatePlaylist(final UUID playlistId, final List<UUID> items) {
        final int count = recordDao.deleteEntries(playlistId, items);
        return count > 0;
    }

    @Override
    public List<Track3> getPlaylists() {
        return ListMapper.map(projectDao.loadAll(), TrackFactory::toSong);
    }

    /**
     * Reads only the track id of each entry, looks up both positions in the list and passes them
     * to updateRange, original first.
     */
    @Override
    public void replaceTrack(final UUID playlistId,
                             final TrackEntry original,
                             final TrackEntry duplicated) {
        final UUID originalVersion = original.getTrackId();
        // Both positions are read before the range update changes them.
        final long position = recordDao.getPosition(playlistId, originalVersion);
        final UUID duplicatedVersion = duplicated.getTrackId();
        final long duplicatedPosition = recordDao.getPosition(playlistId, duplicatedVersion);
        recordDao.updateRange(playlistId, position, duplicatedPosition);
    }

    /**
     * On each playlist-table change, maps every playlist to a uuid-title pair and drops the
     * default list.
     */
    @Override
    public ListObservable getRemoteState() {
        return LiveDataObservable.wrapList(Transformations.map(recordDao.getAllPlaylistsLive(),
                        (playlists) -> ListMapper.filter(
                                ListMapper.map((List<PlaylistEntity>) playlists,
                                        (playlist) -> new NamedUuid(playlist.getUuid(), playlist.getTitle())),
                                (entry) -> !NamedUuid.DEFAULT_ID.equals(entry.uuid))));
    }

    /**
     * Resolves every uri before any database write and returns a copy of the first failed or
     * value-less result, so a failure inserts no job rows. Entry i takes stemTypes.get(i), so
     * stemTypes must be at least as long as uris: two uris with types A and B give (id0, A, 0) and
     * (id1, B, 1), both under one new job UUID.
     */
    @Override
    public Result buildItem(final UniqueId audioFileId,
                            final List<String> uris,
                            final Mixdown.Quality quality,
                            final List<Mixdown.StemType> stemTypes) {
        final List<Result> results = ListMapper.map(uris,
                (uri)-> mediaResolver.createItem(uri, null, null));
        final UUID uuid = UUID.randomUUID();
        final List<StemEntry> items = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            final Result result = results.get(i);
            final MediaItem value = (MediaItem) result.getValue();
            if (!result.isSuccess() || value == null) {
                return Result.copyFailure(result);
            }
            items.add(new StemEntry(value.getId(), uuid, stemTypes.get(i), i));
        }
        // The job and its stem entries commit together in one transaction.
        roomDb.runInTransaction(() -> {
            final StemRequest job = new StemRequest(uuid, audioFileId, quality);
            projectDao.insertOperation(job);
            projectDao.insertItems(items);
        });
        // Published after the commit, so a subscriber that reads the job finds its rows.
        resultRelay.onNext(Optional.of(new ProjectTicket(audioFileId, uuid)));
        return Result.success(null);
    }

    /**
     * Emits nothing until both the rows and the name streams have emitted, then a fresh request on
     * each change of either; an absent name becomes a null title.
     */
    @Override
    public Flowable getPlaylist(final UUID id) {
        return Flowable.combineLatest(recordDao.observePlaylist(id).map((rows) -> convertRows((List<OperationRow>) rows)),
                recordDao.observeEntries(id),
                (entries, name) -> new ProjectStore.ExportRequest(id,
                        (String) ((Optional) name).orElse(null), (List) entries));
    }

    /**
     * Synchronous snapshot of what getPlaylist streams, read through two separate queries.
     */
    @Override
    public ProjectStore.ExportRequest getPlaylistInfo(final UUID playlistId) {
        final List<OperationRow> entities = recordDao.getEntries(playlistId);
        return new ProjectStore.ExportRequest(playlistId,
                recordDao.getTitle(playlistId),
                convertRows(entities));
    }

    /**
     * Passes every empty removal signal to every subscriber but only tickets whose media id
     * matches the item, mapped to an Optional job UUID; hide keeps callers from casting back to
     * the subject.
     */
    @Override
    public Observable openStream(final MediaItem.UriMediaItem item) {
        return resultRelay.filter((ticket) -> !ticket.isPresent() || ticket.get().key.equals(item.getId()))
                .map((ticket) -> ticket.map(RoomProjectRepository::uuidOf))
                .hide();
    }

    /**
     * Saves a track's project, preferring the stored version for its source media over the track's
     * own id so a re-save updates instead of duplicating. Inside the transaction the project is
     * updated or inserted, tags, timeline records and media slots are inserted, and the
     * default-list entry is refreshed or created.
     */
    @Override
    public void scanFolder(final Track3 track) {
        final Mixdown mixdown = track.getPrimarySource();
        final MediaItem source = mixdown.getSource();
        final UniqueId2 existing = projectDao.findVersion(source.getId());
        final UniqueId2 value = existing == null ? track.getUniqueId() : existing;
        final Timeline timeline = track.getTimeline();
        final TrackFactory.SettingsSnapshot tags = new TrackFactory.SettingsSnapshot(timeline, value);
        final SpeedProjectEntity record = TrackFactory.toTrackRecord(value,
                track, null, 2, tags);
        final List records = TrackFactory.createMultitrackEntries(value, mixdown);
        final List slots = TrackFactory.createTrackSlots(value, mixdown);
        final UniqueId2 finalTrackId = value;
        roomDb.runInTransaction(() -> {
            // With quality, the stored media list is replaced by the mixdown's track ids; a
            // derived mixdown without quality has its version deleted; otherwise only the project
            // and version are updated.
            if (existing != null) {
                projectDao.updateProject(record);
                projectDao.updateVersion(record.getSongId());
                if (mixdown.hasQuality()) {
                    final List<UniqueId> ids = ListMapper.map(mixdown.getTracks(), MediaItem::getId);
                    projectDao.updateMedia(record.getSongId(), ids);
                } else if (mixdown.isDerived()) {
                    projectDao.deleteVersion(record.getSongId());
                }
            } else {
                projectDao.insertProject(record);
            }
            projectDao.insertTags(tags.markers);
            projectDao.insertRecords(records);
            projectDao.insertMediaRefs(slots);
            // Negated times put newer entries first in ascending order: a save at 2000 gives
            // -2000, which comes before an earlier save's -1000.
            final UUID entryId = recordDao.findEntryId(NamedUuid.DEFAULT_ID, finalTrackId);
            if (entryId != null) {
                recordDao.updateLastPlayed(entryId, -System.currentTimeMillis());
            } else {
                recordDao.insertEntry(new OperationRecord(UUID.randomUUID(),
                        NamedUuid.DEFAULT_ID, finalTrackId, -System.currentTimeMillis()));
            }
        });
    }

    @Override
    public TrackEntry getTrack(final UUID entryId) {
        final OperationRow entity = recordDao.getPlaylist(entryId);
        return entity != null ? toItem(entity) : null;
    }

    /**
     * Resolving the version may insert a project row first. On the default list an existing entry
     * for that version is returned instead of adding a second one, while other lists accept
     * repeats; a non-default list whose highest position is 4 gets the new entry at 5. Returns
     * null if the re-read row lacks its record or media.
     */
    @Override
    public TrackEntry addByLookup(final UUID playlistId, final UniqueId mediaId) {
        final UniqueId2 version = resolveVersion(mediaId);
        if (NamedUuid.DEFAULT_ID.equals(playlistId)) {
            final UUID entryId = recordDao.findEntryId(playlistId, version);
            if (entryId != null) {
                return getTrack(entryId);
            }
        }
        // The default list is ordered by negated time; other lists append at max position + 1,
        // starting at 1 for an empty list.
        final long count = NamedUuid.DEFAULT_ID.equals(playlistId) ?
                -System.currentTimeMillis() : recordDao.getMaxPosition(playlistId) + 1;
        final UUID entryId = UUID.randomUUID();
        final OperationRecord item = new OperationRecord(entryId, playlistId, version, count);
        recordDao.insertEntry(item);
        final OperationRow entity = recordDao.getPlaylist(entryId);
        if (entity != null && entity.operation != null && entity.media != null) {
            return toItem(entity);
        }
        return null;
    }

    /**
     * Inserts the playlist and one entry per track in a single transaction, with positions
     * counting from 1 in track order, so three tracks get 1, 2 and 3. Project rows created by
     * resolveVersion here commit or roll back with the rest.
     */
    @Override
    public UUID createPlaylist(final String name, final long timestamp, final List<Track2> tracks) {
        final UUID playlistId = UUID.randomUUID();
        roomDb.runInTransaction(() -> {
            recordDao.insertPlaylist(new PlaylistEntity(playlistId, name, timestamp));
            long count = 1L;
            for (final Track2 id : tracks) {
                final MediaItem.UriMediaItem result = mediaResolver.add(id);
                final UniqueId uniqueId = result.getId();
                final UniqueId2 version = resolveVersion(uniqueId);
                final OperationRecord item = new OperationRecord(UUID.randomUUID(), playlistId, version, count);
                recordDao.insertEntry(item);
                count++;
            }
        });
        return playlistId;
    }

    /**
     * Creates an empty playlist with a null timestamp in a single insert, outside any transaction.
     */
    @Override
    public UUID createId(final String name) {
        final UUID playlistId = UUID.randomUUID();
        recordDao.insertPlaylist(new PlaylistEntity(playlistId, name, null));
        return playlistId;
    }

    /**
     * Deletes the project for the mixdown's UUID, sends an empty Optional to every openStream
     * subscriber, then cleans up media. Only MediaStore-authority uris are touched, and each is
     * deleted only when no usage, reference or session count remains.
     */
    @Override
    public void updateTrack(final TrackEntry entry, final Mixdown source) {
        final List<MediaItem.UriMediaItem> mediaItems = source.getTracks();
        projectDao.deleteProject(source.getUuid());
        resultRelay.onNext(Optional.empty());
        for (final MediaItem.UriMediaItem item : mediaItems) {
            final Uri uri = Uri.parse(item.uri());
            final String authority = uri.getAuthority();
            if (MediaStore.AUTHORITY.equals(authority)) {
                final UniqueId uniqueId = item.getId();
                if (projectDao.countUsages(uniqueId) == 0
                        && projectDao.countReferences(uniqueId) == 0
                        && projectDao.countSessions(uniqueId) == 0) {
                    try {
                        context.getContentResolver().delete(uri, null, null);
                        projectDao.deleteMedia(uniqueId);
                    } catch (final Exception e) {
                        // A failed delete leaves the media row in place.
                    }
                }
            }
        }
    }

    /**
     * Keeps input order and sizes the list up front; an empty input gives an empty list.
     */
    private List<TrackEntry> convertRows(final List<OperationRow> entities) {
        final List<TrackEntry> items = new ArrayList<>(entities.size());
        for (final OperationRow entity : entities) {
            final TrackEntry item = toItem(entity);
            items.add(item);
        }
        return items;
    }

    /**
     * Reads both the record and the media of the row, so callers must pass rows where both are
     * set, or a NullPointerException is thrown.
     */
    private TrackEntry toItem(final OperationRow entity) {
        return new TrackEntry(entity.operation.getUuid(),
                entity.operation.getParentUuid(),
                TrackFactory.toSong(entity.media),
                entity.media.getTrackLists());
    }

    /**
     * Links a media id to the stem job UUID built for it; because its constructor is private, only
     * this repository creates tickets, which it does in buildItem.
     */
    static class ProjectTicket {

        final UniqueId key;
        final UUID uuid;

        private ProjectTicket(final UniqueId key, final UUID uuid) {
            this.key = key;
            this.uuid = uuid;
        }
    }
}
