package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.List;

interface ProjectDao2 {
    SongBundle getByCategory(UniqueId2 category);

    List getByAudioFile(UniqueId audioFile);

    void insert(SpeedProjectEntity project);

    void insertAll(List<TrackSettings> projects);

    void insertStemRequest(StemRequest request);

    void updateAll(List<StemEntry> projects);

    List getAll();

    void removeAll(List<ProjectRecord> projects);

    void deleteAll(List<UniqueId2> projects);

    void upsertAll(List<Marker> projects);
}
