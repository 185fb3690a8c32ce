/*
 * Stores and reads rows of the SeparationJobs table through Room, joins each job to its AudioFiles
 * row and counts StemSets rows. Every read that returns jobs follows the same order: step through
 * the result once to collect audioFileId keys, reset the statement, fill those keys through
 * fillAudioFiles, then step again to build SongEntityHolder objects that pair each PendingJob with
 * its MediaDescriptor. Writes and one-off reads run through DBUtil.performBlocking, while the
 * observe methods return LiveData or an Rx Observable that re-run their query when the listed
 * tables change. The integer progress column carries the job state the queries filter on: -1, -2,
 * -3, or a value from 0 up.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.effects.params.Mixdown;
import app.effects.params.Quality;
import app.effects.params.UniqueId;

/**
 * Implements ProjectStore; the one insert adapter is built in the constructor and reused by every
 * insertJob call.
 */
public final class SeparationJobDaoImpl implements ProjectStore {
    private final RoomDatabase __db;
    /**
     * Prepared insert for PendingJob rows; INSERT OR ABORT makes an insert that breaks a table
     * constraint fail rather than replace the existing row.
     */
    private final EntityInsertAdapter __insertionAdapterOfPendingJob;

    public SeparationJobDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPendingJob = new EntityInsertAdapter<PendingJob>() {
            @Override
            protected String createQuery() {
                // This column order fixes bind indexes 1 to 5 in bind below, so a change to one
                // needs the same change to the other.
                return "INSERT OR ABORT INTO `SeparationJobs` (`uuid`,`status`,`audioFileId`,`progress`,`modelType`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, PendingJob value) {
                PendingJob pendingJob = value;
                // The uuid goes through TypeConverters so the stored text has the same form that
                // removeProject, renameProject, setStatus and countItems bind in their WHERE
                // uuid=? clauses.
                String uuidToString = TypeConverters.uuidToString(pendingJob.uuid);
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                if (pendingJob.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, pendingJob.name);
                }
                String fromAudioFileId = TypeConverters.fromAudioFileId(pendingJob.key);
                if (fromAudioFileId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, fromAudioFileId);
                }
                // count is a primitive, so it is bound with no null branch; it becomes the
                // progress column.
                statement.bindLong(4, pendingJob.count);
                if (pendingJob.options == null) {
                    statement.bindNull(5);
                } else {
                    // options is stored as its name string through modelToString; the null check
                    // is needed because modelToString switches on the value and would throw on
                    // null.
                    statement.bindText(5, SeparationJobDaoImpl.this.modelToString(pendingJob.options));
                }
            }
        };
    }

    /**
     * Fills the values of arrayMap in place: keys are AudioFiles uuids, each key with a matching
     * row gets a MediaDescriptor, and keys with no row keep their null value. Callers read the map
     * afterwards, so this must run before they build holders.
     */
    private void fillAudioFiles(final SQLiteConnection _connection, ArrayMap arrayMap) {
        Set<String> keySet = arrayMap.keySet();
        // With no keys there is nothing to look up, so no query is prepared.
        if (keySet.isEmpty()) {
            return;
        }
        // Too many keys for one query: fetch the map in smaller chunks.
        if (arrayMap.size() > 999) {
            // Each chunk comes back through fillAudioFilesChunk, which calls this method again on
            // the smaller map, so no single IN list exceeds 999 bound parameters.
            RelationUtil.recursiveFetchArrayMap(arrayMap, false,
                    chunk -> SeparationJobDaoImpl.fillAudioFilesChunk(this, _connection, (ArrayMap) chunk));
            return;
        }
        StringBuilder newStringBuilder = new StringBuilder();
        newStringBuilder.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");
        // Adds one "?" per key; for example, 3 keys give "IN (?,?,?)" and the loop below binds
        // them at indexes 1 to 3 in key-set order.
        StringUtil.appendPlaceholders(newStringBuilder, keySet.size());
        newStringBuilder.append(")");
        SQLiteStatement compileStatement = _connection.prepare(newStringBuilder.toString());
        int index = 1;
        for (String key : keySet) {
            if (key == null) {
                compileStatement.bindNull(index);
            } else {
                compileStatement.bindText(index, key);
            }
            index++;
        }
        try {
            int columnIndex = SQLiteStatementUtil.getColumnIndex(compileStatement, "uuid");
            // Without a uuid column no row can be matched to a key, so the map is left unchanged;
            // the finally block still closes the statement.
            if (columnIndex == -1) {
                return;
            }
            while (compileStatement.step()) {
                String string = compileStatement.isNull(columnIndex) ? null : compileStatement.getText(columnIndex);
                // The containsKey check means only requested keys are written; the MediaDescriptor
                // is built from columns 0 to 4, the order of the SELECT list above.
                if (string != null && arrayMap.containsKey(string)) {
                    arrayMap.put(string, new MediaDescriptor(TypeConverters.stringToAudioFileId(compileStatement.isNull(0) ? null : compileStatement.getText(0)), compileStatement.isNull(1) ? null : compileStatement.getText(1), compileStatement.isNull(2) ? null : compileStatement.getText(2), compileStatement.isNull(3) ? null : compileStatement.getText(3), compileStatement.isNull(4) ? null : compileStatement.getText(4)));
                }
            }
        } finally {
            compileStatement.close();
        }
    }

    /**
     * This DAO needs no extra type converters, so it returns an empty list.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Runs the query built by observeProjectStates. The audio file id is bound at index 1 and each
     * stem type from index 2 on, so the query must hold 1 + stemTypes.length placeholders. Returns
     * the count, or null if no row or a NULL value comes back.
     */
    public static Integer countStemSets(SeparationJobDaoImpl separationJobDaoImpl, String query, UniqueId uniqueId, Mixdown.Quality[] stemTypes, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare(query);
        try {
            String fromAudioFileId = TypeConverters.fromAudioFileId(uniqueId);
            if (fromAudioFileId == null) {
                compileStatement.bindNull(1);
            } else {
                compileStatement.bindText(1, fromAudioFileId);
            }
            int argIndex = 2;
            if (stemTypes == null) {
                // A null stemTypes fills the single placeholder that observeProjectStates reserves
                // for that case; "modelType in (NULL)" matches no row, so the count is 0.
                compileStatement.bindNull(2);
            } else {
                // For example, {lq2Track, hq4Track} binds "lq2Track" at index 2 and "hq4Track" at
                // index 3.
                for (Mixdown.Quality stemType : stemTypes) {
                    if (stemType == null) {
                        compileStatement.bindNull(argIndex);
                    } else {
                        compileStatement.bindText(argIndex, separationJobDaoImpl.stemTypeToString(stemType));
                    }
                    argIndex++;
                }
            }
            return (compileStatement.step() && !compileStatement.isNull(0)) ? Integer.valueOf((int) compileStatement.getLong(0)) : null;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Callback for the chunked fetch in fillAudioFiles; it returns Unit because the Kotlin
     * function type expects a value.
     */
    public static Unit fillAudioFilesChunk(SeparationJobDaoImpl separationJobDaoImpl, SQLiteConnection connection, ArrayMap map) {
        separationJobDaoImpl.fillAudioFiles(connection, map);
        return Unit.INSTANCE;
    }

    /**
     * Returns the first job whose progress is -1, paired with its audio file, or null when there
     * is no such job.
     */
    public static final SongEntityHolder queryPendingJob(SeparationJobDaoImpl separationJobDaoImpl, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("SELECT * FROM SeparationJobs WHERE progress=-1 LIMIT 1");
        try {
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "uuid");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "status");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "audioFileId");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "progress");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "modelType");
            ArrayMap arrayMap = new ArrayMap();
            // This first pass only gathers audioFileId keys for the batch lookup; no holder is
            // built yet.
            while (compileStatement.step()) {
                String string = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                if (string != null) {
                    arrayMap.put(string, null);
                }
            }
            // Reset rewinds the statement so the same bound query can be stepped again after
            // fillAudioFiles has run its own query on the connection.
            compileStatement.reset();
            separationJobDaoImpl.fillAudioFiles(connection, arrayMap);
            SongEntityHolder songEntityHolder = null;
            if (compileStatement.step()) {
                // The job is null only when all five columns are NULL; progress is read with
                // getLong, which yields 0 for a NULL value.
                PendingJob pendingJob = compileStatement.isNull(columnIndexOrThrow) && compileStatement.isNull(columnIndexOrThrow2) && compileStatement.isNull(columnIndexOrThrow3) && compileStatement.isNull(columnIndexOrThrow4) && compileStatement.isNull(columnIndexOrThrow5) ? null : new PendingJob(TypeConverters.stringToUuid(compileStatement.isNull(columnIndexOrThrow) ? null : compileStatement.getText(columnIndexOrThrow)), compileStatement.isNull(columnIndexOrThrow2) ? null : compileStatement.getText(columnIndexOrThrow2), TypeConverters.stringToAudioFileId(compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3)), (int) compileStatement.getLong(columnIndexOrThrow4), compileStatement.isNull(columnIndexOrThrow5) ? null : separationJobDaoImpl.stringToModel(compileStatement.getText(columnIndexOrThrow5)));
                String audioFileKey = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                songEntityHolder = new SongEntityHolder();
                songEntityHolder.song = pendingJob;
                // entry stays null when the job has no audioFileId or when no AudioFiles row
                // matched it.
                songEntityHolder.entry = audioFileKey != null ? (MediaDescriptor) arrayMap.get(audioFileKey) : null;
            }
            return songEntityHolder;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Inserts through the shared adapter and returns null as the result value that performBlocking
     * expects.
     */
    public static final Object insertPendingJob(SeparationJobDaoImpl separationJobDao, PendingJob pendingJob, SQLiteConnection connection) {
        separationJobDao.__insertionAdapterOfPendingJob.insert(connection, pendingJob);
        return null;
    }

    /**
     * Writes a Quality as its lowercase name; this must stay the exact inverse of stringToModel,
     * or stored rows will fail to load.
     */
    private String modelToString(Quality quality) {
        switch (quality) {
            case lq2:
                return "lq2";
            case lq4:
                return "lq4";
            case hq:
                return "hq";
            default:
                // Any Quality constant without a stored form throws, so a new constant needs a
                // case both here and in stringToModel.
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + quality);
        }
    }

    /**
     * Counts the jobs for one audio file whose progress is above -2, that is -1 and every value
     * from 0 up. Rows set to -2 by renameProject or to -3 by clearAll are left out.
     */
    public static final Integer countActiveJobs(UniqueId uniqueId, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("SELECT COUNT(uuid) FROM SeparationJobs WHERE audioFileId=? AND progress > -2");
        try {
            String fromAudioFileId = TypeConverters.fromAudioFileId(uniqueId);
            if (fromAudioFileId == null) {
                compileStatement.bindNull(1);
            } else {
                compileStatement.bindText(1, fromAudioFileId);
            }
            return (compileStatement.step() && !compileStatement.isNull(0)) ? Integer.valueOf((int) compileStatement.getLong(0)) : null;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Reverse of modelToString; it is only called on non-null column text, because a switch on a
     * null string would throw.
     */
    private Quality stringToModel(String name) {
        switch (name) {
            case "hq":
                return Quality.hq;
            case "lq2":
                return Quality.lq2;
            case "lq4":
                return Quality.lq4;
            default:
                // Stored text other than the three names throws, so one bad modelType value makes
                // the whole read fail.
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + name);
        }
    }

    /**
     * Maps each Mixdown.Quality to its constant name; these names are what the StemSets modelType
     * filter compares against.
     */
    private String stemTypeToString(Mixdown.Quality kind) {
        switch (kind) {
            case lq2Track:
                return "lq2Track";
            case lq4Track:
                return "lq4Track";
            case hq2Track:
                return "hq2Track";
            case hq4Track:
                return "hq4Track";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + kind);
        }
    }

    /**
     * Loads the job at progress -1 with its audio file; the two true flags run the read inside a
     * transaction, covering both passes and the audio file lookup.
     */
    @Override
    public SongEntityHolder getDao() {
        return DBUtil.performBlocking(this.__db, true, true, new Function1<SQLiteConnection, SongEntityHolder>() {
            @Override
            public final SongEntityHolder invoke(SQLiteConnection connection) {
                return SeparationJobDaoImpl.queryPendingJob(SeparationJobDaoImpl.this, connection);
            }
        });
    }

    /**
     * Runs the insert as a write inside a transaction.
     */
    @Override
    public void insertJob(final PendingJob job) {
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Object>() {
            @Override
            public final Object invoke(SQLiteConnection connection) {
                return SeparationJobDaoImpl.insertPendingJob(SeparationJobDaoImpl.this, job, connection);
            }
        });
    }

    /**
     * Returns the progress value of the job with this uuid rather than a count; it returns 0 when
     * no row exists, so a missing job and a job at progress 0 look the same to the caller.
     */
    @Override
    public int countItems(final UUID uuid) {
        return ((Number) DBUtil.performBlocking(this.__db, true, false, new Function1<SQLiteConnection, Integer>() {
            @Override
            public final Integer invoke(SQLiteConnection _connection) {
                int progress;
                SQLiteStatement compileStatement = _connection.prepare("SELECT progress FROM SeparationJobs WHERE uuid=? LIMIT 1");
                try {
                    String uuidToString = TypeConverters.uuidToString(uuid);
                    if (uuidToString == null) {
                        compileStatement.bindNull(1);
                    } else {
                        compileStatement.bindText(1, uuidToString);
                    }
                    if (compileStatement.step()) {
                        progress = (int) compileStatement.getLong(0);
                    } else {
                        progress = 0;
                    }
                    return Integer.valueOf(progress);
                } finally {
                    compileStatement.close();
                }
            }
        })).intValue();
    }

    /**
     * The LiveData re-runs whenever AudioFiles or SeparationJobs change. It yields the first job
     * for this audio file and model with progress -1 or above, paired with its MediaDescriptor, or
     * null if there is none.
     */
    @Override
    public LiveData observeProjectState(final UniqueId audioFileId, final Quality modelType) {
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"AudioFiles", "SeparationJobs"}, true, new Function1<SQLiteConnection, SongEntityHolder>() {
            @Override
            public final SongEntityHolder invoke(SQLiteConnection _connection) {
                SQLiteStatement compileStatement = _connection.prepare("SELECT * FROM SeparationJobs WHERE audioFileId=? AND modelType=? AND progress >= -1 LIMIT 1");
                try {
                    String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                    if (fromAudioFileId == null) {
                        compileStatement.bindNull(1);
                    } else {
                        compileStatement.bindText(1, fromAudioFileId);
                    }
                    // A null modelType binds NULL, and "modelType=NULL" never matches, so the
                    // result is then null.
                    if (modelType == null) {
                        compileStatement.bindNull(2);
                    } else {
                        compileStatement.bindText(2, SeparationJobDaoImpl.this.modelToString(modelType));
                    }
                    int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "uuid");
                    int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "status");
                    int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "audioFileId");
                    int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "progress");
                    int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "modelType");
                    ArrayMap arrayMap = new ArrayMap();
                    while (compileStatement.step()) {
                        String string = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                        if (string != null) {
                            arrayMap.put(string, null);
                        }
                    }
                    // This is the same two-pass order as queryPendingJob, and fillAudioFiles must
                    // run between the passes.
                    compileStatement.reset();
                    SeparationJobDaoImpl.this.fillAudioFiles(_connection, arrayMap);
                    SongEntityHolder songEntityHolder = null;
                    if (compileStatement.step()) {
                        PendingJob pendingJob = compileStatement.isNull(columnIndexOrThrow) && compileStatement.isNull(columnIndexOrThrow2) && compileStatement.isNull(columnIndexOrThrow3) && compileStatement.isNull(columnIndexOrThrow4) && compileStatement.isNull(columnIndexOrThrow5) ? null : new PendingJob(TypeConverters.stringToUuid(compileStatement.isNull(columnIndexOrThrow) ? null : compileStatement.getText(columnIndexOrThrow)), compileStatement.isNull(columnIndexOrThrow2) ? null : compileStatement.getText(columnIndexOrThrow2), TypeConverters.stringToAudioFileId(compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3)), (int) compileStatement.getLong(columnIndexOrThrow4), compileStatement.isNull(columnIndexOrThrow5) ? null : SeparationJobDaoImpl.this.stringToModel(compileStatement.getText(columnIndexOrThrow5)));
                        String audioFileKey = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                        songEntityHolder = new SongEntityHolder();
                        songEntityHolder.song = pendingJob;
                        songEntityHolder.entry = audioFileKey != null ? (MediaDescriptor) arrayMap.get(audioFileKey) : null;
                    }
                    return songEntityHolder;
                } finally {
                    compileStatement.close();
                }
            }
        });
    }

    /**
     * Counts the StemSets rows for the audio file whose modelType is one of stemTypes, and re-runs
     * when StemSets changes.
     */
    @Override
    public LiveData observeProjectStates(final UniqueId audioFileId, final Mixdown.Quality... stemTypes) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT count(*) FROM StemSets WHERE sourceAudioFileId=");
        sb.append("?");
        sb.append(" AND modelType in (");
        // The placeholder count is fixed here when the method is called, and the query string
        // built once is reused on every re-run; a null stemTypes still reserves one placeholder.
        StringUtil.appendPlaceholders(sb, stemTypes == null ? 1 : stemTypes.length);
        final String string = sb.append(")").toString();
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"StemSets"}, true, new Function1<SQLiteConnection, Integer>() {
            @Override
            public final Integer invoke(SQLiteConnection connection) {
                return SeparationJobDaoImpl.countStemSets(SeparationJobDaoImpl.this, string, audioFileId, stemTypes, connection);
            }
        });
    }

    /**
     * Deletes the job row outright; an unknown uuid deletes nothing and raises no error.
     */
    @Override
    public void removeProject(final UUID uuid) {
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Object>() {
            @Override
            public final Object invoke(SQLiteConnection _connection) {
                SQLiteStatement compileStatement = _connection.prepare("DELETE FROM SeparationJobs WHERE uuid=?");
                try {
                    String uuidToString = TypeConverters.uuidToString(uuid);
                    if (uuidToString == null) {
                        compileStatement.bindNull(1);
                    } else {
                        compileStatement.bindText(1, uuidToString);
                    }
                    compileStatement.step();
                } finally {
                    compileStatement.close();
                }
                return null;
            }
        });
    }

    /**
     * Stores title in the status column and sets progress to -2, which removes the job from
     * queryPendingJob, countActiveJobs and observeProjectState.
     */
    @Override
    public void renameProject(final UUID uuid, final String title) {
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Object>() {
            @Override
            public final Object invoke(SQLiteConnection _connection) {
                SQLiteStatement compileStatement = _connection.prepare("UPDATE SeparationJobs SET progress=-2, status=? WHERE uuid=?");
                try {
                    if (title == null) {
                        compileStatement.bindNull(1);
                    } else {
                        compileStatement.bindText(1, title);
                    }
                    String uuidToString = TypeConverters.uuidToString(uuid);
                    if (uuidToString == null) {
                        compileStatement.bindNull(2);
                    } else {
                        compileStatement.bindText(2, uuidToString);
                    }
                    compileStatement.step();
                } finally {
                    compileStatement.close();
                }
                return null;
            }
        });
    }

    /**
     * Lists every job with its audio file and re-runs on changes to AudioFiles or SeparationJobs;
     * unlike the single-row lookups, the second pass collects all rows.
     */
    @Override
    public LiveData observeProjects() {
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"AudioFiles", "SeparationJobs"}, true, new Function1<SQLiteConnection, List>() {
            @Override
            public final List invoke(SQLiteConnection _connection) {
                SQLiteStatement compileStatement = _connection.prepare("SELECT * FROM SeparationJobs");
                try {
                    int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "uuid");
                    int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "status");
                    int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "audioFileId");
                    int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "progress");
                    int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "modelType");
                    ArrayMap arrayMap = new ArrayMap();
                    while (compileStatement.step()) {
                        String string = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                        if (string != null) {
                            arrayMap.put(string, null);
                        }
                    }
                    compileStatement.reset();
                    SeparationJobDaoImpl.this.fillAudioFiles(_connection, arrayMap);
                    ArrayList arrayList = new ArrayList();
                    while (compileStatement.step()) {
                        PendingJob pendingJob = compileStatement.isNull(columnIndexOrThrow) && compileStatement.isNull(columnIndexOrThrow2) && compileStatement.isNull(columnIndexOrThrow3) && compileStatement.isNull(columnIndexOrThrow4) && compileStatement.isNull(columnIndexOrThrow5) ? null : new PendingJob(TypeConverters.stringToUuid(compileStatement.isNull(columnIndexOrThrow) ? null : compileStatement.getText(columnIndexOrThrow)), compileStatement.isNull(columnIndexOrThrow2) ? null : compileStatement.getText(columnIndexOrThrow2), TypeConverters.stringToAudioFileId(compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3)), (int) compileStatement.getLong(columnIndexOrThrow4), compileStatement.isNull(columnIndexOrThrow5) ? null : SeparationJobDaoImpl.this.stringToModel(compileStatement.getText(columnIndexOrThrow5)));
                        String audioFileKey = compileStatement.isNull(columnIndexOrThrow3) ? null : compileStatement.getText(columnIndexOrThrow3);
                        SongEntityHolder songEntityHolder = new SongEntityHolder();
                        songEntityHolder.song = pendingJob;
                        songEntityHolder.entry = audioFileKey != null ? (MediaDescriptor) arrayMap.get(audioFileKey) : null;
                        // A holder is added for every row, including one whose job came out null
                        // because all its columns were NULL.
                        arrayList.add(songEntityHolder);
                    }
                    return arrayList;
                } finally {
                    compileStatement.close();
                }
            }
        });
    }

    /**
     * For every job with progress 0 or more, copies the progress into status and sets progress to
     * -3. For example, a row at progress 40 ends with status 40 and progress -3, and
     * countActiveJobs and observeProjectState then skip it. Jobs at -1 or -2 are left as they are.
     */
    @Override
    public void clearAll() {
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Object>() {
            @Override
            public final Object invoke(SQLiteConnection _connection) {
                // SQL evaluates every right-hand side against the old row, so status receives the
                // old progress, not -3.
                SQLiteStatement compileStatement = _connection.prepare("UPDATE SeparationJobs SET status=progress, progress=-3 WHERE progress>=0 ");
                try {
                    compileStatement.step();
                } finally {
                    compileStatement.close();
                }
                return null;
            }
        });
    }

    /**
     * Emits the countActiveJobs result for the audio file and re-queries whenever SeparationJobs
     * changes; the false argument means the query is not wrapped in a transaction.
     */
    @Override
    public Observable observeProject(final UniqueId audioFileId) {
        return androidx.room.rxjava3.RxRoom.createObservable(this.__db, false, new String[]{"SeparationJobs"},
                connection -> SeparationJobDaoImpl.countActiveJobs(audioFileId, connection));
    }

    /**
     * Writes only progress, and status is left unchanged. Setting -1, -2 or -3 moves the job
     * between the states that the queries above filter on.
     */
    @Override
    public void setStatus(final UUID uuid, final int progress) {
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Object>() {
            @Override
            public final Object invoke(SQLiteConnection _connection) {
                SQLiteStatement compileStatement = _connection.prepare("UPDATE SeparationJobs SET progress=? WHERE uuid=?");
                try {
                    compileStatement.bindLong(1, progress);
                    String uuidToString = TypeConverters.uuidToString(uuid);
                    if (uuidToString == null) {
                        compileStatement.bindNull(2);
                    } else {
                        compileStatement.bindText(2, uuidToString);
                    }
                    compileStatement.step();
                } finally {
                    compileStatement.close();
                }
                return null;
            }
        });
    }
}
