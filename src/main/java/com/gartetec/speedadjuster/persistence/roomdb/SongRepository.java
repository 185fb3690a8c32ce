/*
 * Implements TrackLoader on top of RoomDb's songBundleDao. loadSource first saves a project
 * through TrackFactory, then wraps the stored bundle for the returned id with SongMixerBase.
 * prepare deletes the given songs, and listTracks wraps each bundle it reads.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Sourced;
import app.effects.params.Track3;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;
import app.library.TrackLoader;

import java.util.List;

import util.ListMapper;

public class SongRepository implements TrackLoader {

    private final ProjectDao2 dao;
    private final RoomDb database;

    SongRepository(RoomDb db2) {
        dao = db2.songBundleDao();
        database = db2;
    }

    @Override
    public Sourced loadSource(Track3 uri, String outputName) {
        // The save happens before the read, so getBySongId looks up the row that saveProject has
        // just written.
        UniqueId2 id = TrackFactory.saveProject(database, uri, outputName, 1);
        return SongMixerBase.create(dao.getBySongId(id));
    }

    @Override
    public void prepare(List sourced) {
        dao.deleteSongs(sourced);
    }

    @Override
    public List listTracks(UniqueId category) {
        // A null category lists every saved bundle; any other value lists only the bundles for
        // that audio-file id.
        if (category != null) {
            return ListMapper.map(dao.getByAudioFile(category), song -> SongMixerBase.create((SongBundle) song));
        } else {
            return ListMapper.map(dao.getSaved(), song -> SongMixerBase.create((SongBundle) song));
        }
    }

}
