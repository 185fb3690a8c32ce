/*
 * Implements the song DAO over Room's SQLite driver API, reading and writing rows of AudioFiles
 * and Fingerprints through prepared statements. Each public method runs its work inside
 * DBUtil.performBlocking, whose two flags choose read-only versus write and whether a transaction
 * wraps the block. Inserts and the fingerprint update go through three adapters built once in the
 * constructor, each mapping entity getters to statement positions via TypeConverters. getAll reads
 * all audio files in two passes over one statement: the first collects their keys,
 * fetchFingerprints fills a map of key to fingerprint, and the second builds records pairing each
 * file with its fingerprint.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.effects.params.UniqueId;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeleteOrUpdateAdapter;

import androidx.room.util.StringUtil;

public final class RoomAudioFileDao implements SongDao {

    /**
     * Every method hands this database to DBUtil.performBlocking, which supplies the connection
     * its statements run on.
     */
    private final androidx.room.RoomDatabase database;

    /**
     * Binds a MediaDescriptor to the five AudioFiles columns; with INSERT OR ABORT a row that
     * breaks a constraint makes the insert throw instead of replacing anything.
     */
    private final androidx.room.EntityInsertAdapter audioFileInsertAdapter;

    /**
     * Binds a MediaKey to the three Fingerprints columns; a uuid already present violates the
     * primary key and aborts the insert.
     */
    private final androidx.room.EntityInsertAdapter fingerprintInsertAdapter;

    /**
     * Rewrites a fingerprint row found by its uuid: positions 1 to 3 carry the new values and
     * position 4 the WHERE key.
     */
    private final androidx.room.EntityDeleteOrUpdateAdapter fingerprintUpdateAdapter;

    public RoomAudioFileDao(androidx.room.RoomDatabase database) {
        this.database = database;
        audioFileInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected void bind(androidx.sqlite.SQLiteStatement statement, Object entity) {
                bindAudioFile(statement, (MediaDescriptor) entity);
            }

            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `AudioFiles` (`uuid`,`uri`,`originalUri`,`title`,`artist`) VALUES (?,?,?,?,?)";
            }

            // Positions 1 to 5 follow the column order in createQuery, and each null getter binds
            // SQL NULL; the key goes through TypeConverters.fromAudioFileId, and a null result is
            // stored as NULL.
            protected void bindAudioFile(androidx.sqlite.SQLiteStatement statement, MediaDescriptor entity) {
                String key = TypeConverters.fromAudioFileId(entity.getKey());
                if (key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, key);
                }
                if (entity.getUri() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getUri());
                }
                if (entity.getOriginalUri() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getOriginalUri());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getTitle());
                }
                if (entity.getArtist() == null) {
                    statement.bindNull(5);
                    return;
                }
                statement.bindText(5, entity.getArtist());
            }
        };
        fingerprintInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected void bind(androidx.sqlite.SQLiteStatement statement, Object entity) {
                bindFingerprint(statement, (MediaKey) entity);
            }

            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `Fingerprints` (`uuid`,`audioFileId`,`fingerprint`) VALUES (?,?,?)";
            }

            // The row's own uuid and the owning audio file id are both converted to text before
            // binding; a null label binds NULL at position 3.
            protected void bindFingerprint(androidx.sqlite.SQLiteStatement statement, MediaKey entity) {
                String uuid = TypeConverters.uuidToString(entity.getUuid());
                if (uuid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuid);
                }
                String audioFileId = TypeConverters.fromAudioFileId(entity.getKey());
                if (audioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, audioFileId);
                }
                if (entity.getLabel() == null) {
                    statement.bindNull(3);
                    return;
                }
                statement.bindText(3, entity.getLabel());
            }
        };
        fingerprintUpdateAdapter = new androidx.room.EntityDeleteOrUpdateAdapter() {
            @Override
            protected void bind(androidx.sqlite.SQLiteStatement statement, Object entity) {
                bindFingerprintUpdate(statement, (MediaKey) entity);
            }

            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `Fingerprints` SET `uuid` = ?,`audioFileId` = ?,`fingerprint` = ? WHERE `uuid` = ?";
            }

            protected void bindFingerprintUpdate(androidx.sqlite.SQLiteStatement statement, MediaKey entity) {
                String uuid = TypeConverters.uuidToString(entity.getUuid());
                if (uuid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuid);
                }
                String audioFileId = TypeConverters.fromAudioFileId(entity.getKey());
                if (audioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, audioFileId);
                }
                if (entity.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getLabel());
                }
                // The WHERE key is converted from the same getUuid as position 1, so the update
                // always keeps the row's uuid and cannot move a row to a new one.
                String whereUuid = TypeConverters.uuidToString(entity.getUuid());
                if (whereUuid == null) {
                    statement.bindNull(4);
                    return;
                }
                statement.bindText(4, whereUuid);
            }
        };
    }

    // Loads the fingerprints of the audio files whose keys are in the map and stores them as the map's values.
    private void fetchFingerprints(androidx.sqlite.SQLiteConnection connection, androidx.collection.ArrayMap map) {
        // Keys are audio file uuids as text; values come in null and are replaced only for keys
        // with a matching row, so a file without a fingerprint keeps a null value.
        Set set = map.keySet();
        if (set.isEmpty()) {
            return;
        }
        // Large key sets are fetched in chunks to stay within SQLite's limit on bound variables.
        if (map.size() > 999) {
            // The helper splits the map into chunks of at most 999 keys, runs this method on each,
            // and puts the loaded values back into this map.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(map, false, chunk -> {
                fetchFingerprints(connection, (androidx.collection.ArrayMap) chunk);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT `uuid`,`audioFileId`,`fingerprint` FROM `Fingerprints` WHERE `audioFileId` IN (");
        // One "?" is written per key, e.g. three keys give "IN (?,?,?)"; the loop below binds
        // positions 1 to set.size() in the key set's iteration order.
        androidx.room.util.StringUtil.appendPlaceholders(builder, set.size());
        androidx.sqlite.SQLiteStatement statement = connection.prepare(builder.append(")").toString());
        int index = 1;
        for (String key : (Set<String>) set) {
            if (key == null) {
                statement.bindNull(index);
            } else {
                statement.bindText(index, key);
            }
            index++;
        }
        try {
            int audioFileIdColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndex(statement, "audioFileId");
            // Only audioFileId is looked up by name; if it is missing nothing is loaded, and the
            // return still closes the statement through the finally block. The other columns are
            // read at fixed positions 0 to 2, matching the SELECT list.
            if (audioFileIdColumn == -1) {
                return;
            }
            while (statement.step()) {
                String fingerprint = null;
                String key;
                if (statement.isNull(audioFileIdColumn)) {
                    key = null;
                } else {
                    key = statement.getText(audioFileIdColumn);
                }
                // Rows whose audioFileId is not a requested key are skipped; when one file has
                // several fingerprint rows, each put replaces the last, so the final row stepped
                // wins.
                if (key != null && map.containsKey(key)) {
                    UUID uuid = TypeConverters.stringToUuid(statement.isNull(0) ? null : statement.getText(0));
                    UniqueId audioFileId = TypeConverters.stringToAudioFileId(statement.isNull(1) ? null : statement.getText(1));
                    if (!statement.isNull(2)) {
                        fingerprint = statement.getText(2);
                    }
                    map.put(key, new MediaKey(uuid, audioFileId, fingerprint));
                }
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Always returns an empty immutable list: this DAO needs no converter instances, since it
     * calls TypeConverters statically.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<AudioFileRecord> getAll() {
        // Runs read-only inside one transaction, so both passes and the fingerprint query see the
        // same rows.
        return androidx.room.util.DBUtil.performBlocking(database, true, true, connection -> {
            androidx.sqlite.SQLiteStatement statement = connection.prepare("SELECT * FROM AudioFiles");
            List<AudioFileRecord> list;
            try {
                int uuidColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uuid");
                int uriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uri");
                int originalUriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "originalUri");
                int titleColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                int artistColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "artist");
                androidx.collection.ArrayMap fingerprints = new androidx.collection.ArrayMap();
                // The first pass only gathers non-null uuids, so fingerprints are fetched in one
                // query for all files rather than once per row.
                while (statement.step()) {
                    String key;
                    if (statement.isNull(uuidColumn)) {
                        key = null;
                    } else {
                        key = statement.getText(uuidColumn);
                    }
                    if (key != null) {
                        fingerprints.put(key, null);
                    }
                }
                // reset rewinds the same statement so the second loop steps the rows again from
                // the start; without it the second loop would see no rows.
                statement.reset();
                fetchFingerprints(connection, fingerprints);
                list = new ArrayList<>();
                while (statement.step()) {
                    MediaDescriptor audioFile;
                    // A row whose five columns are all NULL gives a record with a null audioFile,
                    // but that record is still added to the list.
                    if (statement.isNull(uuidColumn) && statement.isNull(uriColumn)
                            && statement.isNull(originalUriColumn) && statement.isNull(titleColumn)
                            && statement.isNull(artistColumn)) {
                        audioFile = null;
                    } else {
                        UniqueId uuid = TypeConverters.stringToAudioFileId(
                                statement.isNull(uuidColumn) ? null : statement.getText(uuidColumn));
                        String uri = statement.isNull(uriColumn) ? null : statement.getText(uriColumn);
                        String originalUri = statement.isNull(originalUriColumn) ? null
                                : statement.getText(originalUriColumn);
                        String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                        String artist = statement.isNull(artistColumn) ? null : statement.getText(artistColumn);
                        audioFile = new MediaDescriptor(uuid, uri, originalUri, title, artist);
                    }
                    String key;
                    if (statement.isNull(uuidColumn)) {
                        key = null;
                    } else {
                        key = statement.getText(uuidColumn);
                    }
                    // A file with a null uuid or with no fingerprint row gets a null titleEntry.
                    MediaKey fingerprint = key != null ? (MediaKey) fingerprints.get(key) : null;
                    AudioFileRecord record = new AudioFileRecord();
                    record.audioFile = audioFile;
                    record.titleEntry = fingerprint;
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
        // Read-only inside a transaction; only the first matching row is read, and null is
        // returned when no row matches.
        return androidx.room.util.DBUtil.performBlocking(database, true, true, connection -> {
            androidx.sqlite.SQLiteStatement statement = connection.prepare("SELECT * FROM AudioFiles WHERE AudioFiles.uuid=?");
            MediaDescriptor audioFile;
            try {
                String key = TypeConverters.fromAudioFileId(uuid);
                if (key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, key);
                }
                // getColumnIndexOrThrow throws when a column is absent from SELECT *, so a table
                // lacking one of these five columns fails here instead of returning partial data.
                int uuidColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uuid");
                int uriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uri");
                int originalUriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "originalUri");
                int titleColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                int artistColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "artist");
                audioFile = null;
                if (statement.step()) {
                    UniqueId id = TypeConverters.stringToAudioFileId(
                            statement.isNull(uuidColumn) ? null : statement.getText(uuidColumn));
                    String uri = statement.isNull(uriColumn) ? null : statement.getText(uriColumn);
                    String originalUri = statement.isNull(originalUriColumn) ? null
                            : statement.getText(originalUriColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String artist = statement.isNull(artistColumn) ? null : statement.getText(artistColumn);
                    audioFile = new MediaDescriptor(id, uri, originalUri, title, artist);
                }
            } finally {
                statement.close();
            }
            return audioFile;
        });
    }

    @Override
    public MediaDescriptor findByUri(String uri) {
        // Returns the first row found.
        return androidx.room.util.DBUtil.performBlocking(database, true, false, connection -> {
            // This one runs without a transaction. A null uri binds NULL, and because uri=NULL is
            // never true in SQL, such a call always returns null.
            androidx.sqlite.SQLiteStatement statement = connection.prepare("SELECT * FROM AudioFiles WHERE AudioFiles.uri=?");
            MediaDescriptor audioFile;
            try {
                if (uri == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uri);
                }
                int uuidColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uuid");
                int uriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uri");
                int originalUriColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "originalUri");
                int titleColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                int artistColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "artist");
                audioFile = null;
                if (statement.step()) {
                    UniqueId id = TypeConverters.stringToAudioFileId(
                            statement.isNull(uuidColumn) ? null : statement.getText(uuidColumn));
                    String fileUri = statement.isNull(uriColumn) ? null : statement.getText(uriColumn);
                    String originalUri = statement.isNull(originalUriColumn) ? null
                            : statement.getText(originalUriColumn);
                    String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                    String artist = statement.isNull(artistColumn) ? null : statement.getText(artistColumn);
                    audioFile = new MediaDescriptor(id, fileUri, originalUri, title, artist);
                }
            } finally {
                statement.close();
            }
            return audioFile;
        });
    }

    @Override
    public void updateUri(UniqueId uuid, String uri) {
        // Writes inside a transaction; the single step runs the UPDATE, and a uuid that matches no
        // row changes nothing and raises no error.
        androidx.room.util.DBUtil.performBlocking(database, false, true, connection -> {
            androidx.sqlite.SQLiteStatement statement = connection.prepare("UPDATE AudioFiles SET uri=? WHERE AudioFiles.uuid=?");
            try {
                if (uri == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uri);
                }
                String key = TypeConverters.fromAudioFileId(uuid);
                if (key == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, key);
                }
                statement.step();
            } finally {
                statement.close();
            }
            return null;
        });
    }

    @Override
    public void updateFingerprint(MediaKey fingerprint) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, connection -> {
            // The adapter binds the four positions and runs the UPDATE, which finds the row by the
            // fingerprint's own uuid, not by its audioFileId.
            fingerprintUpdateAdapter.handle(connection, fingerprint);
            return null;
        });
    }

    @Override
    public MediaKey findEntry(UniqueId audioFile) {
        return androidx.room.util.DBUtil.performBlocking(database, true, false, connection -> {
            // Only the first fingerprint row for the file is read; with no ORDER BY, which of
            // several rows comes first is up to SQLite, and null is returned when there are none.
            androidx.sqlite.SQLiteStatement statement = connection.prepare("SELECT * FROM Fingerprints WHERE audioFileId=?");
            MediaKey fingerprint;
            try {
                String key = TypeConverters.fromAudioFileId(audioFile);
                if (key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, key);
                }
                int uuidColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "uuid");
                int audioFileIdColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "audioFileId");
                int fingerprintColumn = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fingerprint");
                fingerprint = null;
                if (statement.step()) {
                    UUID uuid = TypeConverters.stringToUuid(statement.isNull(uuidColumn) ? null : statement.getText(uuidColumn));
                    UniqueId audioFileId = TypeConverters.stringToAudioFileId(
                            statement.isNull(audioFileIdColumn) ? null : statement.getText(audioFileIdColumn));
                    String value = statement.isNull(fingerprintColumn) ? null : statement.getText(fingerprintColumn);
                    fingerprint = new MediaKey(uuid, audioFileId, value);
                }
            } finally {
                statement.close();
            }
            return fingerprint;
        });
    }

    @Override
    public void insertAudioFile(MediaDescriptor audioFile) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, connection -> {
            // The adapter binds and executes the INSERT OR ABORT inside a write transaction; a
            // constraint violation throws out of this call.
            audioFileInsertAdapter.insert(connection, audioFile);
            return null;
        });
    }

    @Override
    public void insertFingerprint(MediaKey entry) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, connection -> {
            // A new fingerprint must carry a uuid not yet in the table; to change an existing row,
            // updateFingerprint is the path, since this insert aborts on a duplicate primary key.
            fingerprintInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public void updateField(UniqueId id, String title, String artist) {
        // Title and artist are always overwritten together, so passing null for one clears that
        // column instead of leaving it as it was.
        androidx.room.util.DBUtil.performBlocking(database, false, true, connection -> {
            androidx.sqlite.SQLiteStatement statement = connection.prepare("UPDATE AudioFiles SET title=?, artist=? WHERE AudioFiles.uuid=?");
            try {
                if (title == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, title);
                }
                if (artist == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, artist);
                }
                String key = TypeConverters.fromAudioFileId(id);
                if (key == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, key);
                }
                statement.step();
            } finally {
                statement.close();
            }
            return null;
        });
    }
}
