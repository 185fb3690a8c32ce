/*
 * Implements PlaybackEngine on top of DAOs: separation projects go through separationDao, export
 * jobs through exportJobDao, and saved songs through trackDao and the database. Reads come back
 * either as single domain objects built by toSeparationJob and toExportJob, or as observable
 * streams that re-map each DAO emission. An export job is written by exportTrack, which saves the
 * song and the job together and returns an id. createExport then fetches the job by that id and
 * flags it in progress, and select deletes its song.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import androidx.lifecycle.Transformations;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;

import livedata.LiveDataObservable;

import app.effects.params.MediaItem;
import app.effects.params.Quality;
import app.effects.params.Track3;
import app.effects.params.UniqueId2;
import app.effects.params.UniqueId;

import app.library.ListObservable;
import app.library.Observable;
import app.library.PlaybackEngine;

import com.gartetec.speedadjuster.separation.SeparationStatus;


import util.ListMapper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AudioRepositoryImpl implements PlaybackEngine {
    /**
     * Package-visible because SeparationStatusLiveData subscribes to it directly.
     */
    final ProjectStore separationDao;
    private final ProjectDao2 trackDao;
    private final ExportJobDao exportJobDao;
    private final RoomDb database;

    public AudioRepositoryImpl(RoomDb db,
                               ExportJobDao exportJobDao,
                               ProjectStore dao,
                               ProjectDao2 trackDao) {
        this.database = db;
        this.exportJobDao = exportJobDao;
        this.separationDao = dao;
        this.trackDao = trackDao;
    }

    // Translates a separation job entity to a domain object; a multitrack project's too (fromSingleTrack
    // throws for it), which the worker cannot open and fails with that error, shown in the job list.
    private SeparationStatus toSeparationJob(SongEntityHolder job) {
        return new SeparationJob(job.song.uuid,
                SingleTrackAudioFileBase.fromDescriptor(job.entry),
                job.song.options,
                job.song.count, job.song.name);
    }

    @Override
    public SeparationStatus getSettings() {
        SongEntityHolder job = separationDao.getDao();
        if (job == null) {
            return null;
        }
        return toSeparationJob(job);
    }

    @Override
    public void release() {
        separationDao.clearAll();
    }

    @Override
    public void setPlaylistName(UUID uuid, String name) {
        separationDao.renameProject(uuid, name);
    }

    @Override
    public ListObservable getState() {
        // Each list the DAO emits is mapped element by element through toSeparationJob, so every
        // table change yields a fresh list of domain objects.
        return LiveDataObservable.wrapList(Transformations.map(separationDao.observeProjects(),
                l -> ListMapper.map(l, this::toSeparationJob)));
    }

    @Override
    public void setTrackPosition(UUID id, int status) {
        separationDao.setStatus(id, status);
    }
    @Override
    public void removePlaylist(UUID uuid) {
        separationDao.removeProject(uuid);
    }

    @Override
    public io.reactivex.rxjava3.core.Observable openStream(MediaItem.UriMediaItem uuid) {
        return separationDao.observeProject(uuid.getId())
                .map(c -> c>0);
    }

    @Override
    public void reset() {
        exportJobDao.deleteAll();
    }

    /**
     * Synchronized with createExport, so a lookup and the write that follows do not interleave
     * with the other method on this repository. Unknown ids are ignored.
     */
    @Override
    public synchronized void select(String uuid) {
        ExportJobPair job = exportJobDao.getById(uuid);
        if (job == null) {
            return;
        }
        // Deletes the saved song identified by getFormat of the job's track.
        trackDao.deleteSongs(Collections.singletonList(job.track.getFormat()));
    }

    @Override
    public void play(UUID playlistUuid) {
        // The project is removed for every count except exactly -2.
        if (separationDao.countItems(playlistUuid) != -2) {
            separationDao.removeProject(playlistUuid);
        }
    }

    @Override
    public synchronized ExportRequest createExport(String uuid) {
        ExportJobPair job = exportJobDao.getById(uuid);
        if (job != null) {
            // The status is written before the domain object is built, so it stays in progress
            // even if toExportJob then throws.
            exportJobDao.updateStatus(uuid, "in_progress");
            return toExportJob(job);
        }
        return null;
    }

    @Override
    public String exportTrack(Track3 track, String uri,
                              boolean stereoOutput,
                              int bitrate,
                              ExportRequest.Format exportType,
                              PitchTempoEffect.PitchTempoMode pitchAlgorithm, String title, String artist, String album, String albumArtist) {
        UUID uuid = UUID.randomUUID();
        // The song save and the job insert run inside one runInTransaction block; the same random
        // id names the job and is passed to saveProject as its session id, with status 3.
        database.runInTransaction(() -> {
            UniqueId2 songUuid = TrackFactory.saveProject(database, track, uuid.toString(), 3);

            ExportSettings pending = new ExportSettings(uuid, "created", songUuid, uri, stereoOutput, bitrate, exportType, pitchAlgorithm, title, artist, album, albumArtist);

            exportJobDao.insert(pending);
        });

        // This string is the id that createExport and select accept.
        return uuid.toString();
    }

    @Override
    public Observable observe(UniqueId songId, Quality quality) {
        return new LiveDataObservable(new SeparationStatusLiveData(this, songId, quality));
    }

    @Override
    public UUID createPlaylist(UniqueId songId, Quality qualitySetting) {
        UUID uuid = UUID.randomUUID();
        // The new separation job starts with status "created" under a fresh random id, which is
        // returned.
        PendingJob pending = new PendingJob(uuid, "created", songId, -1, qualitySetting);
        this.separationDao.insertJob(pending);
        return uuid;
    }

    @Override
    public List getPlaylists() {
        return exportJobDao.getAll();
    }

    // Translates an export job entity to a domain object.
    private ExportRequest toExportJob(ExportJobPair pair) {
        ExportSettings job = pair.exportJob;
        // The mapping is positional: chain becomes the target, enabled the stereo flag, quality
        // the bitrate, and key, value, uri and outputPath the four tags. toSong throws if the
        // track has no configs.
        return new AudioExportJob(job.uuid.toString(), TrackFactory.toSong(pair.track), job.chain,
                job.enabled, job.quality, job.format, job.effectSettings,
                job.key, job.value, job.uri, job.outputPath);
    }
}
