package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.List;

interface ProjectDao2 {
    SongBundle getByCategory(UniqueId2 category);

    List getByAudioFile(UniqueId audioFile);

    void insert(SpeedProjectEntity project);

    void insertAll(List projects);

    void insertStemRequest(StemRequest request);

    void updateAll(List projects);

    List getAll();

    void removeAll(List projects);

    void deleteAll(List projects);

    void upsertAll(List projects);
}
