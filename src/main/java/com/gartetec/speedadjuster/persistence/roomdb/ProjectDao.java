/*
 * Declares the song-project table operations that RoomProjectRepository calls to insert, update,
 * count and delete versions, timeline rows and media references.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.List;
import java.util.UUID;

interface ProjectDao {

    void insertTags(List timelines);

    void insertRecords(List items);

    void insertMediaRefs(List media);

    void insertProject(SpeedProjectEntity version);

    void updateProject(SpeedProjectEntity version);

    /**
     * A null result means no version is stored; resolveVersion and scanFolder use this to choose
     * between insert and update.
     */
    UniqueId2 findVersion(final UniqueId uuid);

    void updateVersion(final UniqueId2 version);

    void updateMedia(final UniqueId2 version, List item);

    void insertOperation(StemRequest job);

    void insertItems(List<StemEntry> items);

    int countUsages(UniqueId key);

    int countReferences(UniqueId key);

    int countSessions(UniqueId key);

    List<SongBundle> loadAll();

    void deleteProject(UUID uno);

    void deleteVersion(final UniqueId2 version);

    void deleteMedia(final UniqueId uniq);
}
