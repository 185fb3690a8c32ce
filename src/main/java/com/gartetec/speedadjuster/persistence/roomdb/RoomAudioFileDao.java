package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.effects.params.UniqueId;

import q0.A_2;
import q0.g_2;

import x0.p_2;

/**
 * Room-style data access for the AudioFiles and Fingerprints tables; every public method runs its
 * SQL inside a single call on the database so statements are closed before the result is returned.
 */
public final class RoomAudioFileDao implements SongDao {

    private final A_2 database;

    private final q0.i_2 audioFileInsertAdapter;

    private final q0.i_2 fingerprintInsertAdapter;

    private final g_2 fingerprintUpdateAdapter;

    public RoomAudioFileDao(A_2 database) {
        this.database = database;
        // The five placeholders follow the column order in the INSERT text, so the binding below
        // must keep uuid, uri, originalUri, title, artist in that order.
        audioFileInsertAdapter = new q0.i_2() {
            @Override
            protected void a(A0.e_2 statement, Object entity) {
                bindAudioFile(statement, (MediaDescriptor) entity);
            }

            @Override
            protected String b() {
                // OR ABORT makes a duplicate uuid fail the statement instead of replacing the
                // existing row.
                return "INSERT OR ABORT INTO `AudioFiles` (`uuid`,`uri`,`originalUri`,`title`,`artist`) VALUES (?,?,?,?,?)";
            }

            protected void bindAudioFile(A0.e_2 statement, MediaDescriptor entity) {
                String key = Converters.fromUniqueId(entity.getKey());
                // Each nullable field takes a separate branch, so a null value is written as SQL
                // NULL rather than as a string.
                if (key == null) {
                    statement.l(1);
                } else {
                    statement.O(1, key);
                }
                if (entity.getUri() == null) {
                    statement.l(2);
                } else {
                    statement.O(2, entity.getUri());
                }
                if (entity.getName() == null) {
                    statement.l(3);
                } else {
                    statement.O(3, entity.getName());
                }
                if (entity.getMimeType() == null) {
                    statement.l(4);
                } else {
                    statement.O(4, entity.getMimeType());
                }
                // The last column returns early on null, because there are no further placeholders
                // to fill.
                if (entity.getThumbnailUri() == null) {
                    statement.l(5);
                    return;
                }
                statement.O(5, entity.getThumbnailUri());
            }
        };
        // Placeholders are uuid, audioFileId, fingerprint, in the same order as the column list.
        fingerprintInsertAdapter = new q0.i_2() {
            @Override
            protected void a(A0.e_2 statement, Object entity) {
                bindFingerprint(statement, (MediaKey) entity);
            }

            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `Fingerprints` (`uuid`,`audioFileId`,`fingerprint`) VALUES (?,?,?)";
            }

            protected void bindFingerprint(A0.e_2 statement, MediaKey entity) {
                String uuid = Converters.fromUuid(entity.getUuid());
                if (uuid == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuid);
                }
                String audioFileId = Converters.fromUniqueId(entity.getAudioFileId());
                if (audioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, audioFileId);
                }
                if (entity.getFingerprint() == null) {
                    statement.l(3);
                    return;
                }
                statement.O(3, entity.getFingerprint());
            }
        };
        fingerprintUpdateAdapter = new g_2() {
            @Override
            protected void a(A0.e_2 statement, Object entity) {
                bindFingerprintUpdate(statement, (MediaKey) entity);
            }

            @Override
            protected String b() {
                // The uuid appears twice: once as a new value and once in the WHERE clause, so the
                // row is matched by the uuid it already holds.
                return "UPDATE OR ABORT `Fingerprints` SET `uuid` = ?,`audioFileId` = ?,`fingerprint` = ? WHERE `uuid` = ?";
            }

            protected void bindFingerprintUpdate(A0.e_2 statement, MediaKey entity) {
                String uuid = Converters.fromUuid(entity.getUuid());
                if (uuid == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuid);
                }
                String audioFileId = Converters.fromUniqueId(entity.getAudioFileId());
                if (audioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, audioFileId);
                }
                if (entity.getFingerprint() == null) {
                    statement.l(3);
                } else {
                    statement.O(3, entity.getFingerprint());
                }
                // Placeholder 4 is the WHERE key; it is converted again from the same uuid, so it
                // always equals placeholder 1.
                String whereUuid = Converters.fromUuid(entity.getUuid());
                if (whereUuid == null) {
                    statement.l(4);
                    return;
                }
                statement.O(4, whereUuid);
            }
        };
    }

    // Loads the fingerprints of the audio files whose keys are in the map and stores them as the map's values.
    private void fetchFingerprints(A0.b_2 connection, r.a_2 map) {
        // The map's keys are audio file uuids and its values start empty; matching fingerprints
        // replace those values in place.
        Set set = map.keySet();
        // An empty key set would produce an empty IN () list, so the query is skipped.
        if (set.isEmpty()) {
            return;
        }
        // Large key sets are fetched in chunks to stay within SQLite's limit on bound variables.
        if (map.size() > 999) {
            x0.i_2.a(map, false, chunk -> {
                fetchFingerprints(connection, (r.a_2) chunk);
                return z4.q_2.a;
            });
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT `uuid`,`audioFileId`,`fingerprint` FROM `Fingerprints` WHERE `audioFileId` IN (");
        // Appends one placeholder per key, so 3 keys give IN (?,?,?).
        p_2.a(builder, set.size());
        A0.e_2 statement = connection.J0(builder.append(")").toString());
        int index = 1;
        // Keys are bound in the set's iteration order, starting at placeholder 1.
        for (String key : (Set<String>) set) {
            if (key == null) {
                statement.l(index);
            } else {
                statement.O(index, key);
            }
            index++;
        }
        try {
            int audioFileIdColumn = x0.l_2.c(statement, "audioFileId");
            // Without an audioFileId column no row could be matched to a key, so nothing is
            // loaded.
            if (audioFileIdColumn == -1) {
                return;
            }
            while (statement.C0()) {
                String fingerprint = null;
                String key;
                if (statement.isNull(audioFileIdColumn)) {
                    key = null;
                } else {
                    key = statement.e0(audioFileIdColumn);
                }
                // A later row with the same audioFileId overwrites an earlier one, so each audio
                // file keeps at most one fingerprint.
                if (key != null && map.containsKey(key)) {
                    // Columns 0, 1 and 2 follow the SELECT list above: uuid, audioFileId,
                    // fingerprint.
                    UUID uuid = Converters.toUuid(statement.isNull(0) ? null : statement.e0(0));
                    UniqueId audioFileId = Converters.toUniqueId(statement.isNull(1) ? null : statement.e0(1));
                    if (!statement.isNull(2)) {
                        fingerprint = statement.e0(2);
                    }
                    map.put(key, new MediaKey(uuid, audioFileId, fingerprint));
                }
            }
        } finally {
            statement.close();
        }
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<AudioFileRecord> getAll() {
        return x0.b_2.e(database, true, true, connection -> {
            A0.e_2 statement = connection.J0("SELECT * FROM AudioFiles");
            List<AudioFileRecord> list;
            try {
                int uuidColumn = x0.l_2.d(statement, "uuid");
                int uriColumn = x0.l_2.d(statement, "uri");
                int originalUriColumn = x0.l_2.d(statement, "originalUri");
                int titleColumn = x0.l_2.d(statement, "title");
                int artistColumn = x0.l_2.d(statement, "artist");
                r.a_2 fingerprints = new r.a_2();
                // The first pass only gathers uuids so that all fingerprints can be loaded in one
                // batched query.
                while (statement.C0()) {
                    String key;
                    if (statement.isNull(uuidColumn)) {
                        key = null;
                    } else {
                        key = statement.e0(uuidColumn);
                    }
                    if (key != null) {
                        fingerprints.put(key, null);
                    }
                }
                // Rewinds the cursor so the second pass walks the same rows again.
                statement.reset();
                fetchFingerprints(connection, fingerprints);
                list = new ArrayList<>();
                while (statement.C0()) {
                    MediaDescriptor audioFile;
                    // A row with every column NULL yields a record with no audio file, but the
                    // record is still added.
                    if (statement.isNull(uuidColumn) && statement.isNull(uriColumn)
                            && statement.isNull(originalUriColumn) && statement.isNull(titleColumn)
                            && statement.isNull(artistColumn)) {
                        audioFile = null;
                    } else {
                        UniqueId uuid = Converters.toUniqueId(
                                statement.isNull(uuidColumn) ? null : statement.e0(uuidColumn));
                        String uri = statement.isNull(uriColumn) ? null : statement.e0(uriColumn);
                        String originalUri = statement.isNull(originalUriColumn) ? null
                                : statement.e0(originalUriColumn);
                        String title = statement.isNull(titleColumn) ? null : statement.e0(titleColumn);
                        String artist = statement.isNull(artistColumn) ? null : statement.e0(artistColumn);
                        audioFile = new MediaDescriptor(uuid, uri, originalUri, title, artist);
                    }
                    String key;
                    if (statement.isNull(uuidColumn)) {
                        key = null;
                    } else {
                        key = statement.e0(uuidColumn);
                    }
                    // Rows whose file has no fingerprint get a null fingerprint.
                    MediaKey fingerprint = key != null ? (MediaKey) fingerprints.get(key) : null;
                    AudioFileRecord record = new AudioFileRecord();
                    record.audioFile = audioFile;
                    record.fingerprint = fingerprint;
                    list.add(record);
                }
            } finally {
                statement.close();
            }
            return list;
        });
    }

    @Override
    public MediaDescriptor findByKey(UniqueId uuid) {
        return x0.b_2.e(database, true, true, connection -> {
            A0.e_2 statement = connection.J0("SELECT * FROM AudioFiles WHERE AudioFiles.uuid=?");
            MediaDescriptor audioFile;
            try {
                String key = Converters.fromUniqueId(uuid);
                if (key == null) {
                    statement.l(1);
                } else {
                    statement.O(1, key);
                }
                int uuidColumn = x0.l_2.d(statement, "uuid");
                int uriColumn = x0.l_2.d(statement, "uri");
                int originalUriColumn = x0.l_2.d(statement, "originalUri");
                int titleColumn = x0.l_2.d(statement, "title");
                int artistColumn = x0.l_2.d(statement, "artist");
                audioFile = null;
                // Only the first matching row is read; when nothing matches the result is null.
                if (statement.C0()) {
                    UniqueId id = Converters.toUniqueId(
                            statement.isNull(uuidColumn) ? null : statement.e0(uuidColumn));
                    String uri = statement.isNull(uriColumn) ? null : statement.e0(uriColumn);
                    String originalUri = statement.isNull(originalUriColumn) ? null
                            : statement.e0(originalUriColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.e0(titleColumn);
                    String artist = statement.isNull(artistColumn) ? null : statement.e0(artistColumn);
                    audioFile = new MediaDescriptor(id, uri, originalUri, title, artist);
                }
            } finally {
                statement.close();
            }
            return audioFile;
        });
    }

    @Override
    public MediaDescriptor findById(String uri) {
        // This lookup matches on uri rather than uuid and returns the first row found.
        return x0.b_2.e(database, true, false, connection -> {
            A0.e_2 statement = connection.J0("SELECT * FROM AudioFiles WHERE AudioFiles.uri=?");
            MediaDescriptor audioFile;
            try {
                if (uri == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uri);
                }
                int uuidColumn = x0.l_2.d(statement, "uuid");
                int uriColumn = x0.l_2.d(statement, "uri");
                int originalUriColumn = x0.l_2.d(statement, "originalUri");
                int titleColumn = x0.l_2.d(statement, "title");
                int artistColumn = x0.l_2.d(statement, "artist");
                audioFile = null;
                if (statement.C0()) {
                    UniqueId id = Converters.toUniqueId(
                            statement.isNull(uuidColumn) ? null : statement.e0(uuidColumn));
                    String fileUri = statement.isNull(uriColumn) ? null : statement.e0(uriColumn);
                    String originalUri = statement.isNull(originalUriColumn) ? null
                            : statement.e0(originalUriColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.e0(titleColumn);
                    String artist = statement.isNull(artistColumn) ? null : statement.e0(artistColumn);
                    audioFile = new MediaDescriptor(id, fileUri, originalUri, title, artist);
                }
            } finally {
                statement.close();
            }
            return audioFile;
        });
    }

    @Override
    public void setSelection(UniqueId uuid, String uri) {
        x0.b_2.e(database, false, true, connection -> {
            A0.e_2 statement = connection.J0("UPDATE AudioFiles SET uri=? WHERE AudioFiles.uuid=?");
            try {
                if (uri == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uri);
                }
                String key = Converters.fromUniqueId(uuid);
                if (key == null) {
                    statement.l(2);
                } else {
                    statement.O(2, key);
                }
                // The UPDATE runs on this single step; its result is not checked, so an unknown
                // uuid changes nothing silently.
                statement.C0();
            } finally {
                statement.close();
            }
            return null;
        });
    }

    @Override
    public void insert(MediaKey fingerprint) {
        x0.b_2.e(database, false, true, connection -> {
            fingerprintUpdateAdapter.c(connection, fingerprint);
            return null;
        });
    }

    @Override
    public MediaKey findEntry(UniqueId audioFile) {
        return x0.b_2.e(database, true, false, connection -> {
            // Only the first fingerprint found for the file is returned, or null if there is none.
            A0.e_2 statement = connection.J0("SELECT * FROM Fingerprints WHERE audioFileId=?");
            MediaKey fingerprint;
            try {
                String key = Converters.fromUniqueId(audioFile);
                if (key == null) {
                    statement.l(1);
                } else {
                    statement.O(1, key);
                }
                int uuidColumn = x0.l_2.d(statement, "uuid");
                int audioFileIdColumn = x0.l_2.d(statement, "audioFileId");
                int fingerprintColumn = x0.l_2.d(statement, "fingerprint");
                fingerprint = null;
                if (statement.C0()) {
                    UUID uuid = Converters.toUuid(statement.isNull(uuidColumn) ? null : statement.e0(uuidColumn));
                    UniqueId audioFileId = Converters.toUniqueId(
                            statement.isNull(audioFileIdColumn) ? null : statement.e0(audioFileIdColumn));
                    String value = statement.isNull(fingerprintColumn) ? null : statement.e0(fingerprintColumn);
                    fingerprint = new MediaKey(uuid, audioFileId, value);
                }
            } finally {
                statement.close();
            }
            return fingerprint;
        });
    }

    @Override
    public void delete(MediaDescriptor audioFile) {
        x0.b_2.e(database, false, true, connection -> {
            audioFileInsertAdapter.d(connection, audioFile);
            return null;
        });
    }

    @Override
    public void update(MediaKey entry) {
        x0.b_2.e(database, false, true, connection -> {
            fingerprintInsertAdapter.d(connection, entry);
            return null;
        });
    }

    @Override
    public void updateField(UniqueId id, String title, String artist) {
        x0.b_2.e(database, false, true, connection -> {
            // Both title and artist are overwritten, so passing null clears the stored value.
            A0.e_2 statement = connection.J0("UPDATE AudioFiles SET title=?, artist=? WHERE AudioFiles.uuid=?");
            try {
                if (title == null) {
                    statement.l(1);
                } else {
                    statement.O(1, title);
                }
                if (artist == null) {
                    statement.l(2);
                } else {
                    statement.O(2, artist);
                }
                String key = Converters.fromUniqueId(id);
                if (key == null) {
                    statement.l(3);
                } else {
                    statement.O(3, key);
                }
                statement.C0();
            } finally {
                statement.close();
            }
            return null;
        });
    }
}
