package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import model.VersionId;

import java.util.List;
import java.util.UUID;

/**
 * Project storage operations; the multi-step writes that use it are wrapped in transactions by the
 * repository.
 */
interface ProjectDao {

    void insertTags(List timelines);

    void insertRecords(List items);

    void insertMediaRefs(List media);

    void insertProject(SpeedProjectEntity version);

    void updateProject(SpeedProjectEntity version);

    /**
     * Returns null when no project exists for the media id; callers use this to choose between
     * insert and update.
     */
    VersionId findVersion(final UniqueId uuid);

    void updateVersion(final VersionId version);

    void updateMedia(final VersionId version, List item);

    void insertOperation(StemRequest job);

    void insertItems(List<StemEntry> items);

    int countUsages(UniqueId key);

    int countReferences(UniqueId key);

    int countSessions(UniqueId key);

    List<SongBundle> loadAll();

    void deleteProject(UUID uno);

    void deleteVersion(final VersionId version);

    void deleteMedia(final UniqueId uniq);
}
