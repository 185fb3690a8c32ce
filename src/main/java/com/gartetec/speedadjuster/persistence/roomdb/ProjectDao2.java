/*
 * Declares the persistence operations for song projects: lookups by song id or by audio file,
 * inserts for projects, stems, stem sets, mixer settings, markers and multitrack entries, reading
 * saved entries and deleting songs by id.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.List;

interface ProjectDao2 {
    SongBundle getBySongId(UniqueId2 songId);

    List getByAudioFile(UniqueId audioFile);

    void insert(SpeedProjectEntity project);

    void insertStemMixerSettings(List<TrackSettings> settings);

    void insertStemSet(StemRequest request);

    void insertStems(List<StemEntry> stems);

    List getSaved();

    void insertMultitrackEntries(List<ProjectRecord> entries);

    void deleteSongs(List<UniqueId2> songIds);

    void insertMarkers(List<Marker> markers);
}
