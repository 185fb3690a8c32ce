/*
 * Declares list, lookup by UniqueId or uri, insert and update operations over AudioFileRecord,
 * MediaDescriptor and MediaKey values. RoomDb exposes it through audioFileDao.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId;

import java.util.List;

interface SongDao {
    public List<AudioFileRecord> getAll();

    public MediaDescriptor findByKey(UniqueId id);

    public MediaDescriptor findByUri(String uri);

    public void updateUri(UniqueId id, String uri);

    public void updateFingerprint(MediaKey value);

    public MediaKey findEntry(UniqueId uuid);

    public void insertAudioFile(MediaDescriptor value);

    public void insertFingerprint(MediaKey value);

    public void updateField(UniqueId track, String id2, String output);
}
