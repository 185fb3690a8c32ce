/*
 * Implements the PlaylistDao interface on a Room database. It maps playlists, playlist entries and
 * a deep graph of song data to and from SQLite rows. Writes go through Room's blocking helper
 * inside a transaction. Reads either run once or are wrapped in LiveData or RxJava Flowables that
 * re-query when listed tables change. Every nested read follows one pattern: step the main
 * statement to collect foreign keys into an ArrayMap, reset it, let a private loader fill that map
 * with IN queries, then step again to build results from the filled map. The chain runs from
 * entries to songs, and from songs to audio files, multitrack entries, markers, stem sets with
 * their stems, and stem mixer settings.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.Optional;

import androidx.annotation.NonNull;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import androidx.room.RoomDatabase;

import androidx.room.util.StringUtil;

/**
 * The class holds no state that changes after construction, only the final references set in the
 * constructor. Each public method prepares, uses and closes its own statements, so no cursor or
 * statement is shared between calls.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
    /**
     * Every public method hands this database to DBUtil.performBlocking, its invalidation tracker
     * or RxRoom. All SQL below runs on connections obtained that way.
     */
    private final androidx.room.RoomDatabase database;

    /**
     * Inserts one PlaylistEntity per call with INSERT OR ABORT, so a row that violates a
     * constraint raises an error instead of replacing an existing row or being skipped.
     */
    private final androidx.room.EntityInsertAdapter playlistInsertionAdapter;

    /**
     * Inserts OperationRecord values into PlaylistEntries. The record's getters map by position to
     * the uuid, playlistId, songId and position columns.
     */
    private final androidx.room.EntityInsertAdapter playlistEntryInsertionAdapter;

    /**
     * Both adapters are built once and hold only SQL text and binding logic, so every
     * insertPlaylist and insertEntry call reuses them.
     */
    public PlaylistDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.playlistInsertionAdapter = new androidx.room.EntityInsertAdapter<PlaylistEntity>() {
            @NonNull
            @Override
            protected String createQuery() {
                // The three placeholders are bound by index in bind below, so the column list and
                // the bind order must be changed together.
                return "INSERT OR ABORT INTO `Playlists` (`uuid`,`title`,`systemPlaylistId`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(@NonNull androidx.sqlite.SQLiteStatement statement, PlaylistEntity value) {
                // The UUID is stored as text through TypeConverters. A null converter result is
                // bound as SQL NULL instead of being passed to bindText.
                String _tmp = TypeConverters.uuidToString(value.getUuid());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, _tmp);
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, value.getTitle());
                }
                // systemPlaylistId is a boxed Long, so null stays SQL NULL and only a present
                // value is bound with bindLong.
                if (value.getSystemPlaylistId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getSystemPlaylistId());
                }
            }
        };
        this.playlistEntryInsertionAdapter = new androidx.room.EntityInsertAdapter<OperationRecord>() {
            @NonNull
            @Override
            protected String createQuery() {
                // Placeholders 1 to 4 match uuid, playlistId, songId and position in the bind
                // method below; keep both in the same order.
                return "INSERT OR ABORT INTO `PlaylistEntries` (`uuid`,`playlistId`,`songId`,`position`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull androidx.sqlite.SQLiteStatement statement, OperationRecord value) {
                String _tmp = TypeConverters.uuidToString(value.getUuid());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, _tmp);
                }
                // getParentUuid fills playlistId, the column that loadPlaylistEntries later uses
                // to group entries under their playlist.
                String _tmp_1 = TypeConverters.uuidToString(value.getParentUuid());
                if (_tmp_1 == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, _tmp_1);
                }
                // getVersion is converted with TypeConverters.fromTitle and stored in songId.
                // observePlaylist, getEntries and getPlaylist read this column back as the key
                // into the loaded songs.
                String _tmp_2 = TypeConverters.fromTitle(value.getVersion());
                if (_tmp_2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, _tmp_2);
                }
                // getTimestamp is a primitive long bound straight into position, so this adapter
                // never writes position as NULL. updateRange, getMaxPosition and the ORDER BY
                // reads all rely on these values.
                statement.bindLong(4, value.getTimestamp());
            }
        };
    }

    /**
     * Maps stored modelType text to a Mixdown.Quality constant by exact, case-sensitive match. For
     * example, "hq4Track" yields hq4Track, while "HQ4Track" falls to the default branch. Its only
     * caller checks for null first, because a switch on a null String throws NullPointerException.
     */
    private Mixdown.Quality toTrackType(String _value) {
        switch (_value) {
            case "lq2Track":
                return Mixdown.Quality.lq2Track;
            case "lq4Track":
                return Mixdown.Quality.lq4Track;
            case "hq2Track":
                return Mixdown.Quality.hq2Track;
            case "hq4Track":
                return Mixdown.Quality.hq4Track;
            default:
                // An unrecognized value throws instead of returning null. One bad row therefore
                // aborts the whole read that reached loadStemSets, including the enclosing
                // getEntries, getPlaylist or observePlaylist call.
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Maps stored trackType text to a Mixdown.StemType by exact match. The stored word "unknown"
     * is a valid value and maps to StemType.unknown. Any string that is not one of the five listed
     * words throws, the same as toTrackType.
     */
    private Mixdown.StemType toStemType(String _value) {
        switch (_value) {
            case "vocals":
                return Mixdown.StemType.vocals;
            case "bass":
                return Mixdown.StemType.bass;
            case "drums":
                return Mixdown.StemType.drums;
            case "other":
                return Mixdown.StemType.other;
            case "unknown":
                return Mixdown.StemType.unknown;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Fills a map whose keys are audio file uuids and whose values start as null placeholders.
     * Each matching AudioFiles row replaces its placeholder with a MediaDescriptor. Keys with no
     * row keep null, which callers pass on as a missing audio file. loadMultitrackEntries,
     * loadSongs and loadStems call this method.
     */
    private void loadAudioFiles(@NonNull androidx.sqlite.SQLiteConnection _connection,
                                @NonNull final androidx.collection.ArrayMap<String, MediaDescriptor> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty key set returns at once, which also avoids building an IN clause with no
        // placeholders.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // More than 999 keys: the helper splits the map and this method runs once per batch.
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, false, (_tmpMap) -> {
                loadAudioFiles(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // The order of columns in this SELECT fixes the hard-coded read indexes 0 to 4 below, so a
        // column added here must also be read at the right index.
        _stringBuilder.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");
        final int _inputSize = __mapKeySet.size();
        // appendPlaceholders writes one ? per key, separated by commas. For example, three keys
        // give "?,?,?", and the loop below binds the keys in key-set order to indexes 1, 2 and 3.
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            // A null key is bound as NULL, which never equals a uuid in an IN test, so it matches
            // no row. The callers in this class skip null keys before filling the map.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
            // If the key column cannot be found, the method returns without touching the map and
            // every placeholder stays null. The finally block still closes the statement.
            if (_cursorIndexOfUuid == -1) {
                return;
            }
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorUri = 1;
            final int _columnIndexOfCursorOriginalUri = 2;
            final int _columnIndexOfCursorTitle = 3;
            final int _columnIndexOfCursorArtist = 4;
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(_cursorIndexOfUuid)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfUuid);
                }
                if (_tmpKey != null) {
                    // Only requested keys are written, so a returned row never adds a new entry to
                    // the caller's map.
                    if (_map.containsKey(_tmpKey)) {
                        final UniqueId _tmpCursor00;
                        final String _tmp;
                        if (_stmt.isNull(_columnIndexOfCursor00)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfCursor00);
                        }
                        // Column 0 holds the same uuid text used as the map key; here it is
                        // converted into a UniqueId for the descriptor.
                        _tmpCursor00 = TypeConverters.stringToAudioFileId(_tmp);
                        final String _tmpCursorUri;
                        if (_stmt.isNull(_columnIndexOfCursorUri)) {
                            _tmpCursorUri = null;
                        } else {
                            _tmpCursorUri = _stmt.getText(_columnIndexOfCursorUri);
                        }
                        final String _tmpCursorOriginalUri;
                        if (_stmt.isNull(_columnIndexOfCursorOriginalUri)) {
                            _tmpCursorOriginalUri = null;
                        } else {
                            _tmpCursorOriginalUri = _stmt.getText(_columnIndexOfCursorOriginalUri);
                        }
                        final String _tmpCursorTitle;
                        if (_stmt.isNull(_columnIndexOfCursorTitle)) {
                            _tmpCursorTitle = null;
                        } else {
                            _tmpCursorTitle = _stmt.getText(_columnIndexOfCursorTitle);
                        }
                        final String _tmpCursorArtist;
                        if (_stmt.isNull(_columnIndexOfCursorArtist)) {
                            _tmpCursorArtist = null;
                        } else {
                            _tmpCursorArtist = _stmt.getText(_columnIndexOfCursorArtist);
                        }
                        final MediaDescriptor _tmpValue = new MediaDescriptor(_tmpCursor00, _tmpCursorUri, _tmpCursorOriginalUri, _tmpCursorTitle, _tmpCursorArtist);
                        // put overwrites the caller's null placeholder. This is how the result
                        // reaches the caller, because the method returns nothing.
                        _map.put(_tmpKey, _tmpValue);
                    }
                }
            }
        } finally {
            // Closing in finally releases the prepared statement even when a converter or
            // constructor throws partway through the loop.
            _stmt.close();
        }
    }

    /**
     * Appends Marker rows to per-song lists keyed by the Markers.songId text. The caller must put
     * an empty list under every key beforehand. A row whose songId has no list in the map is
     * dropped.
     */
    private void loadMarkers(@NonNull androidx.sqlite.SQLiteConnection _connection,
                             @NonNull final androidx.collection.ArrayMap<String, ArrayList<Marker>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            // The flag is true here and in the other loaders whose values are lists. It is false
            // only in loadAudioFiles and loadSongs, whose values are single objects.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadMarkers(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // The SELECT order fixes the read indexes: 0 is uuid, 1 is songId, 2 is label and 3 is
        // positionMillis.
        _stringBuilder.append("SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers` WHERE `songId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "songId");
            if (_cursorIndexOfSongId == -1) {
                return;
            }
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorUuid = 1;
            final int _columnIndexOfCursorLabel = 2;
            final int _columnIndexOfCursorPositionMillis = 3;
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(_cursorIndexOfSongId)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfSongId);
                }
                if (_tmpKey != null) {
                    // A null lookup means the song was not requested, so the row is skipped and
                    // nothing is created for it.
                    final ArrayList<Marker> _tmpValue = _map.get(_tmpKey);
                    if (_tmpValue != null) {
                        final UUID _tmpCursor00;
                        final String _tmp;
                        if (_stmt.isNull(_columnIndexOfCursor00)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfCursor00);
                        }
                        // Column 0 (uuid) becomes the marker's UUID. Column 1 (songId) goes
                        // through stringToTitle into a UniqueId2, the same converter used for
                        // songId everywhere else in this class.
                        _tmpCursor00 = TypeConverters.stringToUuid(_tmp);
                        final UniqueId2 _tmpCursorUuid;
                        final String _tmp_1;
                        if (_stmt.isNull(_columnIndexOfCursorUuid)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfCursorUuid);
                        }
                        _tmpCursorUuid = TypeConverters.stringToTitle(_tmp_1);
                        final String _tmpCursorLabel;
                        if (_stmt.isNull(_columnIndexOfCursorLabel)) {
                            _tmpCursorLabel = null;
                        } else {
                            _tmpCursorLabel = _stmt.getText(_columnIndexOfCursorLabel);
                        }
                        final double _tmpCursorPositionMillis;
                        // positionMillis is read with getDouble and has no null check, unlike the
                        // text columns above.
                        _tmpCursorPositionMillis = _stmt.getDouble(_columnIndexOfCursorPositionMillis);
                        final Marker _item_1 = new Marker(_tmpCursor00, _tmpCursorUuid, _tmpCursorLabel, _tmpCursorPositionMillis);
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Groups MultitrackEntries rows by parentId into the caller's lists as TrackPair objects. Each
     * TrackPair pairs a ProjectRecord with the MediaDescriptor of its trackId. The method makes
     * two passes over one statement, with a nested loadAudioFiles call in between.
     */
    private void loadMultitrackEntries(@NonNull androidx.sqlite.SQLiteConnection _connection,
                                       @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackPair>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadMultitrackEntries(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // The WHERE clause is split across two appends. The IN list of placeholders is added after
        // both, so the finished SQL reads "... WHERE `parentId` IN (?,...)".
        _stringBuilder.append("SELECT `uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo` FROM `MultitrackEntries` WHERE");
        _stringBuilder.append(" `parentId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfParentId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "parentId");
            if (_cursorIndexOfParentId == -1) {
                return;
            }
            // _map_1 collects trackId values (column 3) with null placeholders for loadAudioFiles.
            // The map removes duplicates, so a track used by several entries is fetched only once.
            final androidx.collection.ArrayMap<String, MediaDescriptor> _map_1 = new androidx.collection.ArrayMap<>();
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(3)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(3);
                }
                if (_tmpKey != null) {
                    _map_1.put(_tmpKey, null);
                }
            }
            // reset rewinds the statement so the second loop sees the same rows again. The bound
            // parentId values stay in place, so nothing has to be rebound.
            _stmt.reset();
            // Audio files must be loaded before the second pass, because each TrackPair reads its
            // descriptor from _map_1 while it is built.
            loadAudioFiles(_connection, _map_1);
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorOrder = 1;
            final int _columnIndexOfCursorParentId = 2;
            final int _columnIndexOfCursorTrackId = 3;
            final int _columnIndexOfCursorStartTimeMillis = 4;
            final int _columnIndexOfCursorTrimStartMillis = 5;
            final int _columnIndexOfCursorTrimEndMillis = 6;
            final int _columnIndexOfCursorFadeInMillis = 7;
            final int _columnIndexOfCursorFadeOutMillis = 8;
            final int _columnIndexOfCursorGainDbs = 9;
            final int _columnIndexOfCursorMute = 10;
            final int _columnIndexOfCursorSolo = 11;
            while (_stmt.step()) {
                final String _tmpKey_1;
                if (_stmt.isNull(_cursorIndexOfParentId)) {
                    _tmpKey_1 = null;
                } else {
                    _tmpKey_1 = _stmt.getText(_cursorIndexOfParentId);
                }
                if (_tmpKey_1 != null) {
                    final ArrayList<TrackPair> _tmpValue = _map.get(_tmpKey_1);
                    if (_tmpValue != null) {
                        final ProjectRecord _tmpTrack;
                        // ProjectRecord is set to null only when all twelve columns are NULL. If
                        // any one column holds a value, a record is built.
                        final boolean _tmpIsNull_c0 = _stmt.isNull(_columnIndexOfCursor00) && _stmt.isNull(_columnIndexOfCursorOrder) && _stmt.isNull(_columnIndexOfCursorParentId) && _stmt.isNull(_columnIndexOfCursorTrackId) && _stmt.isNull(_columnIndexOfCursorStartTimeMillis) && _stmt.isNull(_columnIndexOfCursorTrimStartMillis) && _stmt.isNull(_columnIndexOfCursorTrimEndMillis) && _stmt.isNull(_columnIndexOfCursorFadeInMillis) && _stmt.isNull(_columnIndexOfCursorFadeOutMillis) && _stmt.isNull(_columnIndexOfCursorGainDbs) && _stmt.isNull(_columnIndexOfCursorMute) && _stmt.isNull(_columnIndexOfCursorSolo);
                        if (_tmpIsNull_c0) {
                            _tmpTrack = null;
                        } else {
                            final UUID _tmpTrackUuid;
                            final String _tmp_1;
                            if (_stmt.isNull(_columnIndexOfCursor00)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getText(_columnIndexOfCursor00);
                            }
                            _tmpTrackUuid = TypeConverters.stringToUuid(_tmp_1);
                            final int _tmpTrackOrder;
                            // order is read as a 64-bit integer and narrowed with an int cast, so
                            // a stored value outside the int range wraps around.
                            _tmpTrackOrder = (int) (_stmt.getLong(_columnIndexOfCursorOrder));
                            final UniqueId2 _tmpTrackParent;
                            final String _tmp_2;
                            if (_stmt.isNull(_columnIndexOfCursorParentId)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _stmt.getText(_columnIndexOfCursorParentId);
                            }
                            _tmpTrackParent = TypeConverters.stringToTitle(_tmp_2);
                            final UniqueId _tmpTrackTrack;
                            final String _tmp_3;
                            if (_stmt.isNull(_columnIndexOfCursorTrackId)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _stmt.getText(_columnIndexOfCursorTrackId);
                            }
                            _tmpTrackTrack = TypeConverters.stringToAudioFileId(_tmp_3);
                            final long _tmpTrackStartMillis;
                            _tmpTrackStartMillis = _stmt.getLong(_columnIndexOfCursorStartTimeMillis);
                            final long _tmpTrackTrimStartMillis;
                            _tmpTrackTrimStartMillis = _stmt.getLong(_columnIndexOfCursorTrimStartMillis);
                            final long _tmpTrackTrimEndMillis;
                            _tmpTrackTrimEndMillis = _stmt.getLong(_columnIndexOfCursorTrimEndMillis);
                            final long _tmpTrackFadeInMillis;
                            _tmpTrackFadeInMillis = _stmt.getLong(_columnIndexOfCursorFadeInMillis);
                            final long _tmpTrackFadeOutMillis;
                            _tmpTrackFadeOutMillis = _stmt.getLong(_columnIndexOfCursorFadeOutMillis);
                            final double _tmpTrackGain;
                            _tmpTrackGain = _stmt.getDouble(_columnIndexOfCursorGainDbs);
                            final boolean _tmpTrackMute;
                            final int _tmp_4;
                            _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCursorMute));
                            // mute and solo are stored as integers. Any non-zero value reads as
                            // true: for example, 1 or -1 give true and 0 gives false.
                            _tmpTrackMute = _tmp_4 != 0;
                            final boolean _tmpTrackSolo;
                            final int _tmp_5;
                            _tmp_5 = (int) (_stmt.getLong(_columnIndexOfCursorSolo));
                            _tmpTrackSolo = _tmp_5 != 0;
                            _tmpTrack = new ProjectRecord(_tmpTrackUuid, _tmpTrackOrder, _tmpTrackParent, _tmpTrackTrack, _tmpTrackStartMillis, _tmpTrackTrimStartMillis, _tmpTrackTrimEndMillis, _tmpTrackFadeInMillis, _tmpTrackFadeOutMillis, _tmpTrackGain, _tmpTrackMute, _tmpTrackSolo);
                        }
                        final String _tmpKey_2;
                        if (_stmt.isNull(_columnIndexOfCursorTrackId)) {
                            _tmpKey_2 = null;
                        } else {
                            _tmpKey_2 = _stmt.getText(_columnIndexOfCursorTrackId);
                        }
                        final MediaDescriptor _tmpConfig;
                        // A NULL trackId gives a TrackPair with no descriptor. A trackId with no
                        // AudioFiles row also gives null, through the placeholder left by
                        // loadAudioFiles.
                        if (_tmpKey_2 == null) {
                            _tmpConfig = null;
                        } else {
                            _tmpConfig = _map_1.get(_tmpKey_2);
                        }
                        final TrackPair _item_1 = new TrackPair();
                        _item_1.track = _tmpTrack;
                        _item_1.config = _tmpConfig;
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Fills per-playlist lists with OperationRecord rows from PlaylistEntries, keyed by playlistId
     * text. Within this class only getAllPlaylists calls it, after creating an empty list for
     * every playlist uuid.
     */
    private void loadPlaylistEntries(@NonNull androidx.sqlite.SQLiteConnection _connection,
                                     @NonNull final androidx.collection.ArrayMap<String, ArrayList<OperationRecord>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadPlaylistEntries(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // The query has no ORDER BY, so the order of records inside each list is whatever SQLite
        // returns, not the position order used by getEntries.
        _stringBuilder.append("SELECT `uuid`,`playlistId`,`songId`,`position` FROM `PlaylistEntries` WHERE `playlistId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "playlistId");
            if (_cursorIndexOfPlaylistId == -1) {
                return;
            }
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorPlaylistId = 1;
            final int _columnIndexOfCursorSongId = 2;
            final int _columnIndexOfCursorPosition = 3;
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfPlaylistId);
                }
                if (_tmpKey != null) {
                    final ArrayList<OperationRecord> _tmpValue = _map.get(_tmpKey);
                    if (_tmpValue != null) {
                        final UUID _tmpCursor00;
                        final String _tmp;
                        if (_stmt.isNull(_columnIndexOfCursor00)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfCursor00);
                        }
                        _tmpCursor00 = TypeConverters.stringToUuid(_tmp);
                        final UUID _tmpCursorPlaylistId;
                        final String _tmp_1;
                        if (_stmt.isNull(_columnIndexOfCursorPlaylistId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfCursorPlaylistId);
                        }
                        // playlistId is converted back to a UUID and becomes the record's second
                        // constructor argument, the same slot the entry adapter reads with
                        // getParentUuid.
                        _tmpCursorPlaylistId = TypeConverters.stringToUuid(_tmp_1);
                        final UniqueId2 _tmpCursorSongId;
                        final String _tmp_2;
                        if (_stmt.isNull(_columnIndexOfCursorSongId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_columnIndexOfCursorSongId);
                        }
                        _tmpCursorSongId = TypeConverters.stringToTitle(_tmp_2);
                        final long _tmpCursorPosition;
                        // position becomes the record's fourth value, the one the entry adapter
                        // writes back from getTimestamp.
                        _tmpCursorPosition = _stmt.getLong(_columnIndexOfCursorPosition);
                        final OperationRecord _item_1 = new OperationRecord(_tmpCursor00, _tmpCursorPlaylistId, _tmpCursorSongId, _tmpCursorPosition);
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Central relation loader. For each requested song uuid it builds a SongBundle from the Songs
     * row plus five related collections. The first pass gathers keys for every relation, then five
     * nested loads run, then the second pass assembles bundles and writes them into the caller's
     * map. Songs with no row stay null.
     */
    private void loadSongs(@NonNull androidx.sqlite.SQLiteConnection _connection,
                           @NonNull final androidx.collection.ArrayMap<String, SongBundle> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, false, (_tmpMap) -> {
                loadSongs(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // Columns are read by fixed indexes 0 to 14 in this SELECT order. Index 0 is the song uuid
        // and index 1 the audioFileId, and these two columns key all the relation maps.
        _stringBuilder.append("SELECT `uuid`,`audioFileId`,`loopFrom`,`loopTo`,`loopEnabled`,`effects`,`reverseTrack`,`trimStartMillis`,`trimEndMillis`,`fadeInDurationMillis`,`fadeOutDurationMillis`,`settingsName`,`lastActiveTrackConfig`,`settingType`,`lastEdited` FROM `Songs` WHERE `uuid` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
            if (_cursorIndexOfUuid == -1) {
                return;
            }
            // The relation maps are keyed by two different columns. _map_1 and _map_4 use
            // audioFileId (column 1), while _map_2, _map_3 and _map_5 use the song uuid (column
            // 0). Audio files and stem sets are therefore found by audio file, and tracks, markers
            // and mixer settings by song.
            final androidx.collection.ArrayMap<String, MediaDescriptor> _map_1 = new androidx.collection.ArrayMap<>();
            final androidx.collection.ArrayMap<String, ArrayList<TrackPair>> _map_2 = new androidx.collection.ArrayMap<>();
            androidx.collection.ArrayMap<String, ArrayList<Marker>> _map_3 = new androidx.collection.ArrayMap<>();
            final androidx.collection.ArrayMap<String, ArrayList<TrackGroup>> _map_4 = new androidx.collection.ArrayMap<>();
            final androidx.collection.ArrayMap<String, ArrayList<TrackSettings>> _map_5 = new androidx.collection.ArrayMap<>();
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(1)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(1);
                }
                if (_tmpKey != null) {
                    // Audio file placeholders are null because loadAudioFiles fills single values,
                    // not lists.
                    _map_1.put(_tmpKey, null);
                }
                final String _tmpKey_1;
                if (_stmt.isNull(0)) {
                    _tmpKey_1 = null;
                } else {
                    _tmpKey_1 = _stmt.getText(0);
                }
                if (_tmpKey_1 != null) {
                    // The containsKey guard keeps the first list for a key instead of replacing it
                    // with a new one. This matters for _map_4, where two songs with the same
                    // audioFileId must share one stem-set list.
                    if (!_map_2.containsKey(_tmpKey_1)) {
                        _map_2.put(_tmpKey_1, new ArrayList<TrackPair>());
                    }
                }
                final String _tmpKey_2;
                if (_stmt.isNull(0)) {
                    _tmpKey_2 = null;
                } else {
                    _tmpKey_2 = _stmt.getText(0);
                }
                if (_tmpKey_2 != null) {
                    if (!_map_3.containsKey(_tmpKey_2)) {
                        _map_3.put(_tmpKey_2, new ArrayList<Marker>());
                    }
                }
                final String _tmpKey_3;
                if (_stmt.isNull(1)) {
                    _tmpKey_3 = null;
                } else {
                    _tmpKey_3 = _stmt.getText(1);
                }
                if (_tmpKey_3 != null) {
                    // Keyed by audioFileId, because loadStemSets selects stem sets by their
                    // sourceAudioFileId.
                    if (!_map_4.containsKey(_tmpKey_3)) {
                        _map_4.put(_tmpKey_3, new ArrayList<TrackGroup>());
                    }
                }
                final String _tmpKey_4;
                if (_stmt.isNull(0)) {
                    _tmpKey_4 = null;
                } else {
                    _tmpKey_4 = _stmt.getText(0);
                }
                if (_tmpKey_4 != null) {
                    if (!_map_5.containsKey(_tmpKey_4)) {
                        _map_5.put(_tmpKey_4, new ArrayList<TrackSettings>());
                    }
                }
            }
            // The statement is rewound after the key pass. Its song-key bindings are kept for the
            // assembly pass.
            _stmt.reset();
            // All five loads finish before any bundle is built. Each loader writes only its own
            // map, so their order among themselves does not matter, but all must run before the
            // loop below reads the maps.
            loadAudioFiles(_connection, _map_1);
            loadMultitrackEntries(_connection, _map_2);
            loadMarkers(_connection, _map_3);
            loadStemSets(_connection, _map_4);
            loadStemMixerSettings(_connection, _map_5);
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorAudioFileId = 1;
            final int _columnIndexOfCursorLoopFrom = 2;
            final int _columnIndexOfCursorLoopTo = 3;
            final int _columnIndexOfCursorLoopEnabled = 4;
            final int _columnIndexOfCursorEffects = 5;
            final int _columnIndexOfCursorReverseTrack = 6;
            final int _columnIndexOfCursorTrimStartMillis = 7;
            final int _columnIndexOfCursorTrimEndMillis = 8;
            final int _columnIndexOfCursorFadeInDurationMillis = 9;
            final int _columnIndexOfCursorFadeOutDurationMillis = 10;
            final int _columnIndexOfCursorSettingsName = 11;
            final int _columnIndexOfCursorLastActiveTrackConfig = 12;
            final int _columnIndexOfCursorSettingType = 13;
            final int _columnIndexOfCursorLastEdited = 14;
            while (_stmt.step()) {
                final String _tmpKey_5;
                if (_stmt.isNull(_cursorIndexOfUuid)) {
                    _tmpKey_5 = null;
                } else {
                    _tmpKey_5 = _stmt.getText(_cursorIndexOfUuid);
                }
                if (_tmpKey_5 != null) {
                    if (_map.containsKey(_tmpKey_5)) {
                        final SpeedProjectEntity _tmpSpeedProject;
                        // The SpeedProjectEntity is null only when all fifteen columns are NULL.
                        // If any column holds a value, an entity is built.
                        final boolean _tmpIsNull_c0 = _stmt.isNull(_columnIndexOfCursor00) && _stmt.isNull(_columnIndexOfCursorAudioFileId) && _stmt.isNull(_columnIndexOfCursorLoopFrom) && _stmt.isNull(_columnIndexOfCursorLoopTo) && _stmt.isNull(_columnIndexOfCursorLoopEnabled) && _stmt.isNull(_columnIndexOfCursorEffects) && _stmt.isNull(_columnIndexOfCursorReverseTrack) && _stmt.isNull(_columnIndexOfCursorTrimStartMillis) && _stmt.isNull(_columnIndexOfCursorTrimEndMillis) && _stmt.isNull(_columnIndexOfCursorFadeInDurationMillis) && _stmt.isNull(_columnIndexOfCursorFadeOutDurationMillis) && _stmt.isNull(_columnIndexOfCursorSettingsName) && _stmt.isNull(_columnIndexOfCursorLastActiveTrackConfig) && _stmt.isNull(_columnIndexOfCursorSettingType) && _stmt.isNull(_columnIndexOfCursorLastEdited);
                        if (_tmpIsNull_c0) {
                            _tmpSpeedProject = null;
                        } else {
                            final UniqueId2 _tmpSpeedProjectUuid;
                            final String _tmp;
                            if (_stmt.isNull(_columnIndexOfCursor00)) {
                                _tmp = null;
                            } else {
                                _tmp = _stmt.getText(_columnIndexOfCursor00);
                            }
                            // The song uuid becomes a UniqueId2 through stringToTitle, matching
                            // how playlist entries read their songId.
                            _tmpSpeedProjectUuid = TypeConverters.stringToTitle(_tmp);
                            final UniqueId _tmpSpeedProjectAudioFileId;
                            final String _tmp_1;
                            if (_stmt.isNull(_columnIndexOfCursorAudioFileId)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getText(_columnIndexOfCursorAudioFileId);
                            }
                            _tmpSpeedProjectAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
                            final UUID _tmpSpeedProjectLoopFrom;
                            final String _tmp_2;
                            if (_stmt.isNull(_columnIndexOfCursorLoopFrom)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _stmt.getText(_columnIndexOfCursorLoopFrom);
                            }
                            // loopFrom and loopTo are stored as text and converted to UUIDs. A
                            // NULL in either column is passed to the converter as null.
                            _tmpSpeedProjectLoopFrom = TypeConverters.stringToUuid(_tmp_2);
                            final UUID _tmpSpeedProjectLoopTo;
                            final String _tmp_3;
                            if (_stmt.isNull(_columnIndexOfCursorLoopTo)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _stmt.getText(_columnIndexOfCursorLoopTo);
                            }
                            _tmpSpeedProjectLoopTo = TypeConverters.stringToUuid(_tmp_3);
                            final boolean _tmpSpeedProjectLoopEnabled;
                            final int _tmp_4;
                            _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCursorLoopEnabled));
                            // loopEnabled and reverseTrack are integer flags, and any non-zero
                            // value reads as true.
                            _tmpSpeedProjectLoopEnabled = _tmp_4 != 0;
                            final String _tmpSpeedProjectEffects;
                            if (_stmt.isNull(_columnIndexOfCursorEffects)) {
                                _tmpSpeedProjectEffects = null;
                            } else {
                                _tmpSpeedProjectEffects = _stmt.getText(_columnIndexOfCursorEffects);
                            }
                            final boolean _tmpSpeedProjectReverseTrack;
                            final int _tmp_5;
                            _tmp_5 = (int) (_stmt.getLong(_columnIndexOfCursorReverseTrack));
                            _tmpSpeedProjectReverseTrack = _tmp_5 != 0;
                            final double _tmpSpeedProjectTrimStartMillis;
                            // The trim bounds are read as doubles, while the fade durations below
                            // are read as longs. A type change in the schema must be matched here.
                            _tmpSpeedProjectTrimStartMillis = _stmt.getDouble(_columnIndexOfCursorTrimStartMillis);
                            final double _tmpSpeedProjectTrimEndMillis;
                            _tmpSpeedProjectTrimEndMillis = _stmt.getDouble(_columnIndexOfCursorTrimEndMillis);
                            final long _tmpSpeedProjectFadeInDurationMillis;
                            _tmpSpeedProjectFadeInDurationMillis = _stmt.getLong(_columnIndexOfCursorFadeInDurationMillis);
                            final long _tmpSpeedProjectFadeOutDurationMillis;
                            _tmpSpeedProjectFadeOutDurationMillis = _stmt.getLong(_columnIndexOfCursorFadeOutDurationMillis);
                            final String _tmpSpeedProjectSettingsName;
                            if (_stmt.isNull(_columnIndexOfCursorSettingsName)) {
                                _tmpSpeedProjectSettingsName = null;
                            } else {
                                _tmpSpeedProjectSettingsName = _stmt.getText(_columnIndexOfCursorSettingsName);
                            }
                            final UUID _tmpSpeedProjectLastActiveTrackConfig;
                            final String _tmp_10;
                            if (_stmt.isNull(_columnIndexOfCursorLastActiveTrackConfig)) {
                                _tmp_10 = null;
                            } else {
                                _tmp_10 = _stmt.getText(_columnIndexOfCursorLastActiveTrackConfig);
                            }
                            _tmpSpeedProjectLastActiveTrackConfig = TypeConverters.stringToUuid(_tmp_10);
                            final int _tmpSpeedProjectSettingType;
                            _tmpSpeedProjectSettingType = (int) (_stmt.getLong(_columnIndexOfCursorSettingType));
                            final long _tmpSpeedProjectLastEdited;
                            _tmpSpeedProjectLastEdited = _stmt.getLong(_columnIndexOfCursorLastEdited);
                            // The constructor takes settingType, lastEdited, settingsName and
                            // lastActiveTrackConfig in that order, which differs from the SELECT
                            // order. When columns are edited, the argument list cannot simply
                            // follow the column indexes.
                            _tmpSpeedProject = new SpeedProjectEntity(_tmpSpeedProjectUuid, _tmpSpeedProjectAudioFileId, _tmpSpeedProjectLoopFrom, _tmpSpeedProjectLoopTo, _tmpSpeedProjectLoopEnabled, _tmpSpeedProjectEffects, _tmpSpeedProjectReverseTrack, _tmpSpeedProjectTrimStartMillis, _tmpSpeedProjectTrimEndMillis, _tmpSpeedProjectFadeInDurationMillis, _tmpSpeedProjectFadeOutDurationMillis, _tmpSpeedProjectSettingType, _tmpSpeedProjectLastEdited, _tmpSpeedProjectSettingsName, _tmpSpeedProjectLastActiveTrackConfig);
                        }
                        final String _tmpKey_6;
                        if (_stmt.isNull(1)) {
                            _tmpKey_6 = null;
                        } else {
                            _tmpKey_6 = _stmt.getText(1);
                        }
                        final MediaDescriptor _tmpAudioFile;
                        if (_tmpKey_6 == null) {
                            _tmpAudioFile = null;
                        } else {
                            // The audio file is null when the song has no audioFileId or when
                            // AudioFiles has no matching row.
                            _tmpAudioFile = _map_1.get(_tmpKey_6);
                        }
                        final String _tmpKey_7;
                        if (_stmt.isNull(0)) {
                            _tmpKey_7 = null;
                        } else {
                            _tmpKey_7 = _stmt.getText(0);
                        }
                        final ArrayList<TrackPair> _tmpTracks;
                        if (_tmpKey_7 == null) {
                            _tmpTracks = new ArrayList<TrackPair>();
                        } else {
                            // For a non-null uuid the list always exists, because the first pass
                            // created one for every non-null uuid. So tracks, markers and mixer
                            // settings are never null lists here.
                            _tmpTracks = _map_2.get(_tmpKey_7);
                        }
                        final String _tmpKey_8;
                        if (_stmt.isNull(0)) {
                            _tmpKey_8 = null;
                        } else {
                            _tmpKey_8 = _stmt.getText(0);
                        }
                        final ArrayList<Marker> _tmpEntries;
                        if (_tmpKey_8 == null) {
                            _tmpEntries = new ArrayList<Marker>();
                        } else {
                            _tmpEntries = _map_3.get(_tmpKey_8);
                        }
                        final String _tmpKey_9;
                        if (_stmt.isNull(1)) {
                            _tmpKey_9 = null;
                        } else {
                            _tmpKey_9 = _stmt.getText(1);
                        }
                        final ArrayList<TrackGroup> _tmpTrackGroups;
                        if (_tmpKey_9 == null) {
                            _tmpTrackGroups = new ArrayList<TrackGroup>();
                        } else {
                            // Track groups are looked up by audioFileId, so two songs sharing an
                            // audio file receive the same list object.
                            _tmpTrackGroups = _map_4.get(_tmpKey_9);
                        }
                        final String _tmpKey_10;
                        if (_stmt.isNull(0)) {
                            _tmpKey_10 = null;
                        } else {
                            _tmpKey_10 = _stmt.getText(0);
                        }
                        final ArrayList<TrackSettings> _tmpAnalysisResults;
                        if (_tmpKey_10 == null) {
                            _tmpAnalysisResults = new ArrayList<TrackSettings>();
                        } else {
                            // analysisResults holds the stem mixer settings loaded for this song's
                            // uuid.
                            _tmpAnalysisResults = _map_5.get(_tmpKey_10);
                        }
                        final SongBundle _item_1 = new SongBundle();
                        _item_1.song = _tmpSpeedProject;
                        _item_1.audioFile = _tmpAudioFile;
                        _item_1.tracks = _tmpTracks;
                        _item_1.entries = _tmpEntries;
                        _item_1.trackGroups = _tmpTrackGroups;
                        _item_1.analysisResults = _tmpAnalysisResults;
                        // put replaces the caller's null placeholder for this song. Requested
                        // songs with no Songs row keep null.
                        _map.put(_tmpKey_5, _item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Appends TrackSettings built from StemMixerSettings rows to per-song lists keyed by songId.
     * The caller supplies an empty list for each key, and rows for songs not in the map are
     * skipped.
     */
    private void loadStemMixerSettings(@NonNull androidx.sqlite.SQLiteConnection _connection,
                                       @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackSettings>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadStemMixerSettings(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo` FROM `StemMixerSettings` WHERE");
        _stringBuilder.append(" `songId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "songId");
            if (_cursorIndexOfSongId == -1) {
                return;
            }
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorStemId = 1;
            final int _columnIndexOfCursorSongId = 2;
            final int _columnIndexOfCursorGainDbs = 3;
            final int _columnIndexOfCursorMute = 4;
            final int _columnIndexOfCursorSolo = 5;
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(_cursorIndexOfSongId)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfSongId);
                }
                if (_tmpKey != null) {
                    final ArrayList<TrackSettings> _tmpValue = _map.get(_tmpKey);
                    if (_tmpValue != null) {
                        final UUID _tmpCursor00;
                        final String _tmp;
                        if (_stmt.isNull(_columnIndexOfCursor00)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfCursor00);
                        }
                        // Column 0 (stemSetId) becomes a UUID, column 1 (stemId) a UniqueId
                        // through stringToAudioFileId, and column 2 (songId) a UniqueId2 through
                        // stringToTitle.
                        _tmpCursor00 = TypeConverters.stringToUuid(_tmp);
                        final UniqueId _tmpCursorStemId;
                        final String _tmp_1;
                        if (_stmt.isNull(_columnIndexOfCursorStemId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfCursorStemId);
                        }
                        _tmpCursorStemId = TypeConverters.stringToAudioFileId(_tmp_1);
                        final UniqueId2 _tmpCursorSongId;
                        final String _tmp_2;
                        if (_stmt.isNull(_columnIndexOfCursorSongId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_columnIndexOfCursorSongId);
                        }
                        _tmpCursorSongId = TypeConverters.stringToTitle(_tmp_2);
                        final double _tmpCursorGainDbs;
                        // gainDbs is read as a double, and mute and solo below are integer flags
                        // where any non-zero value is true.
                        _tmpCursorGainDbs = _stmt.getDouble(_columnIndexOfCursorGainDbs);
                        final boolean _tmpCursorMute;
                        final int _tmp_3;
                        _tmp_3 = (int) (_stmt.getLong(_columnIndexOfCursorMute));
                        _tmpCursorMute = _tmp_3 != 0;
                        final boolean _tmpCursorSolo;
                        final int _tmp_4;
                        _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCursorSolo));
                        _tmpCursorSolo = _tmp_4 != 0;
                        final TrackSettings _item_1 = new TrackSettings(_tmpCursor00, _tmpCursorStemId, _tmpCursorSongId, _tmpCursorGainDbs, _tmpCursorMute, _tmpCursorSolo);
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Builds TrackGroup lists keyed by sourceAudioFileId. Each group holds a StemRequest from its
     * StemSets row and the list of stems that loadStems finds for its setId.
     */
    private void loadStemSets(@NonNull androidx.sqlite.SQLiteConnection _connection,
                              @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackGroup>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadStemSets(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `setId`,`sourceAudioFileId`,`modelType` FROM `StemSets` WHERE `sourceAudioFileId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfSourceAudioFileId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "sourceAudioFileId");
            if (_cursorIndexOfSourceAudioFileId == -1) {
                return;
            }
            // _map_1 is keyed by setId (column 0) and holds empty lists, ready for loadStems to
            // append each set's stems.
            final androidx.collection.ArrayMap<String, ArrayList<TrackEntry>> _map_1 = new androidx.collection.ArrayMap<>();
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(0)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(0);
                }
                if (_tmpKey != null) {
                    if (!_map_1.containsKey(_tmpKey)) {
                        _map_1.put(_tmpKey, new ArrayList<TrackEntry>());
                    }
                }
            }
            _stmt.reset();
            // Stems must be loaded before the second pass, because each TrackGroup takes its
            // entries list from _map_1.
            loadStems(_connection, _map_1);
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorSetId = 1;
            final int _columnIndexOfCursorModelType = 2;
            while (_stmt.step()) {
                final String _tmpKey_1;
                if (_stmt.isNull(_cursorIndexOfSourceAudioFileId)) {
                    _tmpKey_1 = null;
                } else {
                    _tmpKey_1 = _stmt.getText(_cursorIndexOfSourceAudioFileId);
                }
                if (_tmpKey_1 != null) {
                    final ArrayList<TrackGroup> _tmpValue = _map.get(_tmpKey_1);
                    if (_tmpValue != null) {
                        final StemRequest _tmpTrack;
                        // StemRequest is null only when setId, sourceAudioFileId and modelType are
                        // all NULL.
                        final boolean _tmpIsNull_c0 = _stmt.isNull(_columnIndexOfCursor00) && _stmt.isNull(_columnIndexOfCursorSetId) && _stmt.isNull(_columnIndexOfCursorModelType);
                        if (_tmpIsNull_c0) {
                            _tmpTrack = null;
                        } else {
                            final UUID _tmpTrackId;
                            final String _tmp;
                            if (_stmt.isNull(_columnIndexOfCursor00)) {
                                _tmp = null;
                            } else {
                                _tmp = _stmt.getText(_columnIndexOfCursor00);
                            }
                            _tmpTrackId = TypeConverters.stringToUuid(_tmp);
                            final UniqueId _tmpTrackAudioFileId;
                            final String _tmp_1;
                            if (_stmt.isNull(_columnIndexOfCursorSetId)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getText(_columnIndexOfCursorSetId);
                            }
                            // Column 1 (sourceAudioFileId) is converted with stringToAudioFileId
                            // into the request's UniqueId.
                            _tmpTrackAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
                            final Mixdown.Quality _tmpTrackType;
                            final String _tmp_2;
                            if (_stmt.isNull(_columnIndexOfCursorModelType)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _stmt.getText(_columnIndexOfCursorModelType);
                            }
                            // A NULL modelType stays null. Only a present string reaches
                            // toTrackType, which throws on unrecognized text.
                            if (_tmp_2 == null) {
                                _tmpTrackType = null;
                            } else {
                                _tmpTrackType = toTrackType(_tmp_2);
                            }
                            _tmpTrack = new StemRequest(_tmpTrackId, _tmpTrackAudioFileId, _tmpTrackType);
                        }
                        final String _tmpKey_2;
                        if (_stmt.isNull(0)) {
                            _tmpKey_2 = null;
                        } else {
                            _tmpKey_2 = _stmt.getText(0);
                        }
                        final ArrayList<TrackEntry> _tmpEntries;
                        if (_tmpKey_2 == null) {
                            _tmpEntries = new ArrayList<TrackEntry>();
                        } else {
                            // A non-null setId always has a list from the first pass, so entries
                            // is never null here.
                            _tmpEntries = _map_1.get(_tmpKey_2);
                        }
                        final TrackGroup _item_1 = new TrackGroup();
                        _item_1.track = _tmpTrack;
                        _item_1.entries = _tmpEntries;
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Fills per-set lists with TrackEntry objects. Each pairs a StemEntry with the MediaDescriptor
     * of its stemFileId. This is the deepest level of the load chain and is called from
     * loadStemSets.
     */
    private void loadStems(@NonNull androidx.sqlite.SQLiteConnection _connection,
                           @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackEntry>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadStems(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `stemFileId`,`setId`,`trackType`,`order` FROM `Stems` WHERE `setId` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
        }
        try {
            final int _cursorIndexOfSetId = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "setId");
            if (_cursorIndexOfSetId == -1) {
                return;
            }
            // stemFileId values (column 0) are gathered with null placeholders, so loadAudioFiles
            // can resolve every stem's audio in one batched query.
            final androidx.collection.ArrayMap<String, MediaDescriptor> _map_1 = new androidx.collection.ArrayMap<>();
            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(0)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(0);
                }
                if (_tmpKey != null) {
                    _map_1.put(_tmpKey, null);
                }
            }
            _stmt.reset();
            loadAudioFiles(_connection, _map_1);
            final int _columnIndexOfCursor00 = 0;
            final int _columnIndexOfCursorSetId = 1;
            final int _columnIndexOfCursorTrackType = 2;
            final int _columnIndexOfCursorOrder = 3;
            while (_stmt.step()) {
                final String _tmpKey_1;
                if (_stmt.isNull(_cursorIndexOfSetId)) {
                    _tmpKey_1 = null;
                } else {
                    _tmpKey_1 = _stmt.getText(_cursorIndexOfSetId);
                }
                if (_tmpKey_1 != null) {
                    final ArrayList<TrackEntry> _tmpValue = _map.get(_tmpKey_1);
                    if (_tmpValue != null) {
                        final StemEntry _tmpTrack;
                        // StemEntry is null only when all four columns are NULL.
                        final boolean _tmpIsNull_c0 = _stmt.isNull(_columnIndexOfCursor00) && _stmt.isNull(_columnIndexOfCursorSetId) && _stmt.isNull(_columnIndexOfCursorTrackType) && _stmt.isNull(_columnIndexOfCursorOrder);
                        if (_tmpIsNull_c0) {
                            _tmpTrack = null;
                        } else {
                            final UniqueId _tmpTrackStemId;
                            final String _tmp;
                            if (_stmt.isNull(_columnIndexOfCursor00)) {
                                _tmp = null;
                            } else {
                                _tmp = _stmt.getText(_columnIndexOfCursor00);
                            }
                            _tmpTrackStemId = TypeConverters.stringToAudioFileId(_tmp);
                            final UUID _tmpTrackSourceId;
                            final String _tmp_1;
                            if (_stmt.isNull(_columnIndexOfCursorSetId)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getText(_columnIndexOfCursorSetId);
                            }
                            // The setId text is stored in the StemEntry as a UUID, while the same
                            // text serves as the lookup key in the caller's map.
                            _tmpTrackSourceId = TypeConverters.stringToUuid(_tmp_1);
                            final Mixdown.StemType _tmpTrackTrackType;
                            final String _tmp_2;
                            if (_stmt.isNull(_columnIndexOfCursorTrackType)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _stmt.getText(_columnIndexOfCursorTrackType);
                            }
                            if (_tmp_2 == null) {
                                _tmpTrackTrackType = null;
                            } else {
                                // Only non-null text reaches toStemType, and an unrecognized word
                                // there throws and ends the whole load.
                                _tmpTrackTrackType = toStemType(_tmp_2);
                            }
                            final int _tmpTrackOrder;
                            // order is narrowed from long to int, so a value outside the int range
                            // wraps around.
                            _tmpTrackOrder = (int) (_stmt.getLong(_columnIndexOfCursorOrder));
                            _tmpTrack = new StemEntry(_tmpTrackStemId, _tmpTrackSourceId, _tmpTrackTrackType, _tmpTrackOrder);
                        }
                        final String _tmpKey_2;
                        if (_stmt.isNull(0)) {
                            _tmpKey_2 = null;
                        } else {
                            _tmpKey_2 = _stmt.getText(0);
                        }
                        final MediaDescriptor _tmpStem;
                        if (_tmpKey_2 == null) {
                            _tmpStem = null;
                        } else {
                            _tmpStem = _map_1.get(_tmpKey_2);
                        }
                        final TrackEntry _item_1 = new TrackEntry();
                        _item_1.track = _tmpTrack;
                        _item_1.audioFile = _tmpStem;
                        _tmpValue.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Returns the shared raw Collections.EMPTY_LIST. It is immutable, so add or remove throws
     * UnsupportedOperationException, and its raw type gives unchecked warnings at typed call
     * sites.
     */
    public static List emptyList() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Runs the UPDATE through performBlocking with the read-only flag off and the transaction flag
     * on, and blocks the caller until it finishes. An unknown id updates no rows and raises no
     * error.
     */
    @Override
    public void renamePlaylist(final UUID id_, final String title) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            final String _query = "UPDATE Playlists SET title = ? WHERE uuid = ?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                if (title == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, title);
                }
                // The title is bound first and the id second, matching the order of the two
                // placeholders in the SQL.
                _argIndex = 2;
                final String _tmp = TypeConverters.uuidToString(id_);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                // One step runs the UPDATE. The null return only satisfies the lambda's return
                // type.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deletePlaylists(final List<UUID> ids) {
        // The SQL is built once, outside the lambda, with one placeholder per id. For example,
        // three ids give "DELETE FROM Playlists WHERE uuid IN (?,?,?)".
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM Playlists WHERE uuid IN (");
        // A null list still gets one placeholder, which is bound to NULL below. Because uuid IN
        // (NULL) is never true in SQL, a null list deletes nothing.
        final int _inputSize = ids == null ? 1 : ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_sql);
            try {
                int _argIndex = 1;
                if (ids == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    // Ids are bound in list order starting at index 1. A duplicate id only matches
                    // the same row again.
                    for (UUID _item : ids) {
                        final String _tmp = TypeConverters.uuidToString(_item);
                        if (_tmp == null) {
                            _stmt.bindNull(_argIndex);
                        } else {
                            _stmt.bindText(_argIndex, _tmp);
                        }
                        _argIndex++;
                    }
                }
                // The changed-row count is not read, so callers do not learn how many playlists
                // were removed.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Deletes the given entries only within one playlist, so an id that belongs to another
     * playlist is left untouched. Returns the changed-row count that the Room helper reports.
     */
    @Override
    public int deleteEntries(final UUID playlistId, final List<UUID> itemIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM PlaylistEntries WHERE playlistId=");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND uuid IN (");
        // Placeholder 1 is the playlistId, and item ids start at index 2. For itemIds [a, b] the
        // SQL ends "playlistId=? AND uuid IN (?,?)", with a and b bound to indexes 2 and 3.
        final int _inputSize = itemIds == null ? 1 : itemIds.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        return androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_sql);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                _argIndex = 2;
                // A null list binds one NULL, which matches no uuid, so nothing is deleted.
                if (itemIds == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    for (UUID _item : itemIds) {
                        final String _tmp_1 = TypeConverters.uuidToString(_item);
                        if (_tmp_1 == null) {
                            _stmt.bindNull(_argIndex);
                        } else {
                            _stmt.bindText(_argIndex, _tmp_1);
                        }
                        _argIndex++;
                    }
                }
                _stmt.step();
                // The count is read on the same connection and inside the same transaction, right
                // after the DELETE runs and before the statement closes.
                return androidx.room.util.SQLiteConnectionUtil.getTotalChangedRows(_db);
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns LiveData that the invalidation tracker re-runs whenever the Playlists table changes.
     * The false argument means the query is not wrapped in a transaction.
     */
    @Override
    public androidx.lifecycle.LiveData<List<PlaylistEntity>> getAllPlaylistsLive() {
        final String _sql = "SELECT * FROM Playlists";
        return database.getInvalidationTracker().createLiveData(new String[] {"Playlists"}, false, (_connection) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // getColumnIndexOrThrow fails at once if SELECT * no longer yields a column. The
                // private loaders instead return quietly on -1.
                final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _cursorIndexOfTitle = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _cursorIndexOfSystemPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemPlaylistId");
                final List<PlaylistEntity> _result = new ArrayList<>();
                while (_stmt.step()) {
                    final PlaylistEntity _item;
                    final UUID _tmpUuid;
                    final String _tmp;
                    if (_stmt.isNull(_cursorIndexOfUuid)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getText(_cursorIndexOfUuid);
                    }
                    _tmpUuid = TypeConverters.stringToUuid(_tmp);
                    final String _tmpTitle;
                    if (_stmt.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                    }
                    final Long _tmpSystemPlaylistId;
                    if (_stmt.isNull(_cursorIndexOfSystemPlaylistId)) {
                        _tmpSystemPlaylistId = null;
                    } else {
                        // systemPlaylistId is kept as a boxed Long, so NULL stays distinct from 0.
                        _tmpSystemPlaylistId = _stmt.getLong(_cursorIndexOfSystemPlaylistId);
                    }
                    _item = new PlaylistEntity(_tmpUuid, _tmpTitle, _tmpSystemPlaylistId);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Moves the entry at position "from" to position "to" and shifts the entries in between by one.
    @Override
    public void updateRange(final UUID playlistId, final long from, final long to) {
        // Worked example with from=2 and to=5: the row at 2 becomes 5 through the first WHEN, the
        // rows at 3, 4 and 5 drop to 2, 3 and 4, and all other rows keep their value. With from=5
        // and to=2, the row at 5 becomes 2 and the rows at 2, 3 and 4 rise to 3, 4 and 5. CASE
        // stops at the first true branch, so the moved row is never shifted as well.
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            final String _query = "UPDATE PlaylistEntries SET position = CASE WHEN position = ? THEN ? WHEN ? < ? AND position BETWEEN ? and ? THEN position-1 WHEN ? < ? AND position BETWEEN ? and ? THEN position +1 ELSE position END WHERE playlistId = ?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                // The ten long placeholders follow the SQL order: from, to, from, to, from, to,
                // to, from, to, from. If from equals to, only the first WHEN can match, and it
                // writes back the same value, so nothing moves.
                _stmt.bindLong(_argIndex, from);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, to);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, from);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, to);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, from);
                _argIndex = 6;
                _stmt.bindLong(_argIndex, to);
                _argIndex = 7;
                _stmt.bindLong(_argIndex, to);
                _argIndex = 8;
                _stmt.bindLong(_argIndex, from);
                _argIndex = 9;
                _stmt.bindLong(_argIndex, to);
                _argIndex = 10;
                _stmt.bindLong(_argIndex, from);
                _argIndex = 11;
                // Placeholder 11 limits the whole CASE update to one playlist, so positions in
                // other playlists are never shifted.
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Writes the given time into the position column of one entry, found by its uuid alone without
     * a playlist filter. Ordered reads such as getEntries then place the entry by this value.
     */
    @Override
    public void updateLastPlayed(final UUID entryId, final long time) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            final String _query = "UPDATE PlaylistEntries SET position=? WHERE uuid=?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, time);
                _argIndex = 2;
                final String _tmp = TypeConverters.uuidToString(entryId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Emits the playlist's entries ordered by position, each with its fully loaded SongBundle, and
     * emits again when a listed table changes. The true argument runs each query in a transaction,
     * so the entry rows and the relation loads are read together.
     */
    @Override
    public io.reactivex.rxjava3.core.Flowable<List<OperationRow>> observePlaylist(final UUID playlistId) {
        final String _sql = "SELECT * FROM PlaylistEntries WHERE PlaylistEntries.playlistId==? ORDER BY PlaylistEntries.position";
        // The table list must name every table read by loadSongs and its nested loaders. A table
        // left out here would not trigger a new emission when its rows change.
        return androidx.room.rxjava3.RxRoom.createFlowable(this.database, true, (new String[] {"AudioFiles", "MultitrackEntries", "Markers", "Stems", "StemSets", "StemMixerSettings", "Songs", "PlaylistEntries"}), (_connection) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _cursorIndexOfPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlistId");
                final int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "songId");
                final int _cursorIndexOfPosition = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
                // Song keys start as null placeholders. Duplicate songIds across entries collapse
                // into one key, so a song that appears twice is loaded once and both rows share
                // its bundle.
                final androidx.collection.ArrayMap<String, SongBundle> _collectionSong = new androidx.collection.ArrayMap<>();
                while (_stmt.step()) {
                    final String _tmpKey;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _stmt.getText(_cursorIndexOfSongId);
                    }
                    if (_tmpKey != null) {
                        _collectionSong.put(_tmpKey, null);
                    }
                }
                // The statement is rewound with its playlistId binding kept, so the second loop
                // walks the same ordered rows.
                _stmt.reset();
                loadSongs(_connection, _collectionSong);
                final List<OperationRow> _resultList = new ArrayList<>();
                while (_stmt.step()) {
                    final OperationRow _item;
                    final OperationRecord _tmpOperation;
                    // The OperationRecord is null only when all four entry columns are NULL.
                    final boolean _tmpIsNull_c0 = _stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfPlaylistId) && _stmt.isNull(_cursorIndexOfSongId) && _stmt.isNull(_cursorIndexOfPosition);
                    if (_tmpIsNull_c0) {
                        _tmpOperation = null;
                    } else {
                        final UUID _tmpOperationUuid;
                        final String _tmp_1;
                        if (_stmt.isNull(_cursorIndexOfUuid)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
                        }
                        _tmpOperationUuid = TypeConverters.stringToUuid(_tmp_1);
                        final UUID _tmpOperationParentUuid;
                        final String _tmp_2;
                        if (_stmt.isNull(_cursorIndexOfPlaylistId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfPlaylistId);
                        }
                        _tmpOperationParentUuid = TypeConverters.stringToUuid(_tmp_2);
                        final UniqueId2 _tmpOperationVersion;
                        final String _tmp_3;
                        if (_stmt.isNull(_cursorIndexOfSongId)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _stmt.getText(_cursorIndexOfSongId);
                        }
                        _tmpOperationVersion = TypeConverters.stringToTitle(_tmp_3);
                        final long _tmpOperationTimestamp;
                        _tmpOperationTimestamp = _stmt.getLong(_cursorIndexOfPosition);
                        _tmpOperation = new OperationRecord(_tmpOperationUuid, _tmpOperationParentUuid, _tmpOperationVersion, _tmpOperationTimestamp);
                    }
                    final String _tmpKey_1;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _stmt.getText(_cursorIndexOfSongId);
                    }
                    final SongBundle _tmpMedia;
                    if (_tmpKey_1 == null) {
                        _tmpMedia = null;
                    } else {
                        // A songId with no Songs row maps to the null placeholder, so media is
                        // null while operation is still set.
                        _tmpMedia = _collectionSong.get(_tmpKey_1);
                    }
                    _item = new OperationRow();
                    _item.operation = _tmpOperation;
                    _item.media = _tmpMedia;
                    _resultList.add(_item);
                }
                return _resultList;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Loads one entry by its own uuid together with its SongBundle, and returns null when no row
     * matches. It uses the same two-pass pattern as getEntries but builds only from the first row
     * after the reset.
     */
    @Override
    public OperationRow getPlaylist(final UUID entryId) {
        final String _sql = "SELECT * FROM PlaylistEntries WHERE PlaylistEntries.uuid==?";
        return androidx.room.util.DBUtil.performBlocking(database, true, true, (_connection) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(entryId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _cursorIndexOfPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlistId");
                final int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "songId");
                final int _cursorIndexOfPosition = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
                final androidx.collection.ArrayMap<String, SongBundle> _collectionSong = new androidx.collection.ArrayMap<>();
                while (_stmt.step()) {
                    final String _tmpKey;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _stmt.getText(_cursorIndexOfSongId);
                    }
                    if (_tmpKey != null) {
                        _collectionSong.put(_tmpKey, null);
                    }
                }
                _stmt.reset();
                loadSongs(_connection, _collectionSong);
                final OperationRow _result;
                // if rather than while: only the first matching row becomes the result.
                if (_stmt.step()) {
                    final OperationRecord _tmpOperation;
                    final boolean _tmpIsNull_c0 = _stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfPlaylistId) && _stmt.isNull(_cursorIndexOfSongId) && _stmt.isNull(_cursorIndexOfPosition);
                    if (_tmpIsNull_c0) {
                        _tmpOperation = null;
                    } else {
                        final UUID _tmpOperationUuid;
                        final String _tmp_1;
                        if (_stmt.isNull(_cursorIndexOfUuid)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
                        }
                        _tmpOperationUuid = TypeConverters.stringToUuid(_tmp_1);
                        final UUID _tmpOperationParentUuid;
                        final String _tmp_2;
                        if (_stmt.isNull(_cursorIndexOfPlaylistId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfPlaylistId);
                        }
                        _tmpOperationParentUuid = TypeConverters.stringToUuid(_tmp_2);
                        final UniqueId2 _tmpOperationVersion;
                        final String _tmp_3;
                        if (_stmt.isNull(_cursorIndexOfSongId)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _stmt.getText(_cursorIndexOfSongId);
                        }
                        _tmpOperationVersion = TypeConverters.stringToTitle(_tmp_3);
                        final long _tmpOperationTimestamp;
                        _tmpOperationTimestamp = _stmt.getLong(_cursorIndexOfPosition);
                        _tmpOperation = new OperationRecord(_tmpOperationUuid, _tmpOperationParentUuid, _tmpOperationVersion, _tmpOperationTimestamp);
                    }
                    final String _tmpKey_1;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _stmt.getText(_cursorIndexOfSongId);
                    }
                    final SongBundle _tmpMedia;
                    if (_tmpKey_1 == null) {
                        _tmpMedia = null;
                    } else {
                        _tmpMedia = _collectionSong.get(_tmpKey_1);
                    }
                    _result = new OperationRow();
                    _result.operation = _tmpOperation;
                    _result.media = _tmpMedia;
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * An empty playlist and one whose highest position is 0 both return 0, so the result alone
     * cannot tell them apart.
     */
    @Override
    public long getMaxPosition(final UUID playlistId) {
        // When the playlist has no entries,
        // max() still yields one row whose value is NULL, which is read back as 0, the same as an
        // empty result.
        return androidx.room.util.DBUtil.performBlocking(database, true, false, (_db) -> {
            // Runs read-only without a transaction as a single aggregate. For example, positions
            // 0, 1 and 4 give 4.
            final String _query = "SELECT max(position) FROM PlaylistEntries WHERE playlistId=?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final Long _result;
                if (_stmt.step()) {
                    _result = _stmt.getLong(0);
                } else {
                    _result = 0L;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Inserts through the shared adapter in a write transaction. A constraint conflict comes back
     * as an exception from the OR ABORT insert.
     */
    @Override
    public void insertPlaylist(final PlaylistEntity playlist) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            playlistInsertionAdapter.insert(_db, playlist);
            return null;
        });
    }

    /**
     * Returns the position of one entry within one playlist. When no row matches it returns 0, the
     * same value as an entry stored at position 0.
     */
    @Override
    public long getPosition(final UUID playlistId, final UUID uuid) {
        // Read-only with no transaction, since it is a single statement with no relation loads.
        return androidx.room.util.DBUtil.performBlocking(database, true, false, (_db) -> {
            final String _query = "SELECT PlaylistEntries.position FROM PlaylistEntries WHERE playlistId=? AND uuid=?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                _argIndex = 2;
                final String _tmp_1 = TypeConverters.uuidToString(uuid);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp_1);
                }
                final Long _result;
                if (_stmt.step()) {
                    _result = _stmt.getLong(0);
                } else {
                    _result = 0L;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns null both when no playlist has this uuid and when its title is NULL.
     */
    @Override
    public String getTitle(final UUID uuid) {
        return androidx.room.util.DBUtil.performBlocking(database, true, false, (_db) -> {
            final String _query = "SELECT Playlists.title FROM Playlists WHERE uuid=?";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(uuid);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final String _result;
                if (_stmt.step()) {
                    final String _tmp_1;
                    if (_stmt.isNull(0)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getText(0);
                    }
                    _result = _tmp_1;
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Emits the title of the playlist with this uuid and re-queries whenever Playlists changes.
     * The value is wrapped in Optional because RxJava 3 streams cannot carry null, so a missing
     * playlist or a NULL title both emit an empty Optional.
     */
    @Override
    public io.reactivex.rxjava3.core.Flowable<Optional<String>> observeEntries(UUID uuid) {
        String _sql = "SELECT Playlists.title FROM Playlists WHERE uuid=?";
        return androidx.room.rxjava3.RxRoom.createFlowable(this.database, false, (new String[] {"Playlists"}), (_connection) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(uuid);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final Optional<String> _result1;
                if (_stmt.step()) {
                    final String _tmp_1;
                    if (_stmt.isNull(0)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getText(0);
                    }
                    _result1 = Optional.ofNullable(_tmp_1);
                } else {
                    _result1 = Optional.ofNullable(null);
                }
                return _result1;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Blocking counterpart of observePlaylist, with the same SQL, relation loading and row
     * assembly, returned once as a list ordered by position. It runs read-only in a transaction,
     * so the entry rows and the nested loads see one state.
     */
    @Override
    public List<OperationRow> getEntries(final UUID playlistId) {
        // == is SQLite's alias for =, so this filter matches exactly like playlistId=? elsewhere
        // in this class.
        final String _sql = "SELECT * FROM PlaylistEntries WHERE PlaylistEntries.playlistId==? ORDER BY PlaylistEntries.position";
        return androidx.room.util.DBUtil.performBlocking(database, true, true, (_connection) -> {
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _cursorIndexOfPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlistId");
                final int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "songId");
                final int _cursorIndexOfPosition = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
                final androidx.collection.ArrayMap<String, SongBundle> _collectionSong = new androidx.collection.ArrayMap<>();
                while (_stmt.step()) {
                    final String _tmpKey;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _stmt.getText(_cursorIndexOfSongId);
                    }
                    if (_tmpKey != null) {
                        _collectionSong.put(_tmpKey, null);
                    }
                }
                // Rewinding keeps the playlistId binding, so the same ordered rows come back for
                // assembly once loadSongs has filled the map.
                _stmt.reset();
                loadSongs(_connection, _collectionSong);
                List<OperationRow> _resultList = new ArrayList<>();
                while (_stmt.step()) {
                    final OperationRow _item;
                    final OperationRecord _tmpOperation;
                    final boolean _tmpIsNull_c0 = _stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfPlaylistId) && _stmt.isNull(_cursorIndexOfSongId) && _stmt.isNull(_cursorIndexOfPosition);
                    if (_tmpIsNull_c0) {
                        _tmpOperation = null;
                    } else {
                        final UUID _tmpOperationUuid;
                        final String _tmp_1;
                        if (_stmt.isNull(_cursorIndexOfUuid)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
                        }
                        _tmpOperationUuid = TypeConverters.stringToUuid(_tmp_1);
                        final UUID _tmpOperationParentUuid;
                        final String _tmp_2;
                        if (_stmt.isNull(_cursorIndexOfPlaylistId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfPlaylistId);
                        }
                        _tmpOperationParentUuid = TypeConverters.stringToUuid(_tmp_2);
                        final UniqueId2 _tmpOperationVersion;
                        final String _tmp_3;
                        if (_stmt.isNull(_cursorIndexOfSongId)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _stmt.getText(_cursorIndexOfSongId);
                        }
                        _tmpOperationVersion = TypeConverters.stringToTitle(_tmp_3);
                        final long _tmpOperationTimestamp;
                        _tmpOperationTimestamp = _stmt.getLong(_cursorIndexOfPosition);
                        _tmpOperation = new OperationRecord(_tmpOperationUuid, _tmpOperationParentUuid, _tmpOperationVersion, _tmpOperationTimestamp);
                    }
                    final String _tmpKey_1;
                    if (_stmt.isNull(_cursorIndexOfSongId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _stmt.getText(_cursorIndexOfSongId);
                    }
                    final SongBundle _tmpMedia;
                    if (_tmpKey_1 == null) {
                        _tmpMedia = null;
                    } else {
                        _tmpMedia = _collectionSong.get(_tmpKey_1);
                    }
                    _item = new OperationRow();
                    _item.operation = _tmpOperation;
                    _item.media = _tmpMedia;
                    _resultList.add(_item);
                }
                return _resultList;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Inserts through the shared entry adapter in a write transaction. OR ABORT turns a constraint
     * conflict into an exception.
     */
    @Override
    public void insertEntry(final OperationRecord operation) {
        androidx.room.util.DBUtil.performBlocking(database, false, true, (_db) -> {
            playlistEntryInsertionAdapter.insert(_db, operation);
            return null;
        });
    }

    /**
     * Returns every playlist with its entries as ProjectWithItems. The entries for all playlists
     * come from one batched loadPlaylistEntries call instead of one query per playlist.
     */
    @Override
    public List<ProjectWithItems> getAllPlaylists() {
        return androidx.room.util.DBUtil.performBlocking(database, true, true, (_connection) -> {
            final String _sql = "SELECT * FROM Playlists";
            final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
                final int _cursorIndexOfTitle = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _cursorIndexOfSystemPlaylistId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemPlaylistId");
                final androidx.collection.ArrayMap<String, ArrayList<OperationRecord>> _collectionItems = new androidx.collection.ArrayMap<>();
                while (_stmt.step()) {
                    final String _tmpKey;
                    if (_stmt.isNull(_cursorIndexOfUuid)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _stmt.getText(_cursorIndexOfUuid);
                    }
                    if (_tmpKey != null) {
                        // Every playlist uuid gets an empty list up front, so a playlist with no
                        // entries still gets an empty items list rather than null.
                        if (!_collectionItems.containsKey(_tmpKey)) {
                            _collectionItems.put(_tmpKey, new ArrayList<OperationRecord>());
                        }
                    }
                }
                _stmt.reset();
                loadPlaylistEntries(_connection, _collectionItems);
                final List<ProjectWithItems> _resultList = new ArrayList<>();
                while (_stmt.step()) {
                    final ProjectWithItems _item;
                    final PlaylistEntity _tmpHeader;
                    // The header is null only when uuid, title and systemPlaylistId are all NULL.
                    final boolean _tmpIsNull_c0 = _stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfSystemPlaylistId);
                    if (_tmpIsNull_c0) {
                        _tmpHeader = null;
                    } else {
                        final UUID _tmpHeaderUuid;
                        final String _tmp;
                        if (_stmt.isNull(_cursorIndexOfUuid)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_cursorIndexOfUuid);
                        }
                        _tmpHeaderUuid = TypeConverters.stringToUuid(_tmp);
                        final String _tmpHeaderTitle;
                        if (_stmt.isNull(_cursorIndexOfTitle)) {
                            _tmpHeaderTitle = null;
                        } else {
                            _tmpHeaderTitle = _stmt.getText(_cursorIndexOfTitle);
                        }
                        final Long _tmpHeaderSystemPlaylistId;
                        if (_stmt.isNull(_cursorIndexOfSystemPlaylistId)) {
                            _tmpHeaderSystemPlaylistId = null;
                        } else {
                            _tmpHeaderSystemPlaylistId = _stmt.getLong(_cursorIndexOfSystemPlaylistId);
                        }
                        _tmpHeader = new PlaylistEntity(_tmpHeaderUuid, _tmpHeaderTitle, _tmpHeaderSystemPlaylistId);
                    }
                    final String _tmpKey_1;
                    if (_stmt.isNull(_cursorIndexOfUuid)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _stmt.getText(_cursorIndexOfUuid);
                    }
                    final ArrayList<OperationRecord> _tmpItems;
                    if (_tmpKey_1 == null) {
                        // A null uuid gets a new empty list that is not shared with any other
                        // playlist.
                        _tmpItems = new ArrayList<OperationRecord>();
                    } else {
                        _tmpItems = _collectionItems.get(_tmpKey_1);
                    }
                    _item = new ProjectWithItems();
                    _item.header = _tmpHeader;
                    _item.items = _tmpItems;
                    _resultList.add(_item);
                }
                return _resultList;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Finds an entry by playlist and song. The song value goes through TypeConverters.fromTitle,
     * the same converter the entry adapter uses for songId. Returns null when nothing matches.
     */
    @Override
    public UUID findEntryId(final UUID playlistId, final UniqueId2 title) {
        return androidx.room.util.DBUtil.performBlocking(database, true, false, (_db) -> {
            // LIMIT 1 with no ORDER BY means that when a song appears more than once in the
            // playlist, this query does not fix which entry's uuid is returned.
            final String _query = "SELECT uuid FROM PlaylistEntries WHERE PlaylistEntries.playlistId=? AND PlaylistEntries.songId=? LIMIT 1";
            final androidx.sqlite.SQLiteStatement _stmt = _db.prepare(_query);
            try {
                int _argIndex = 1;
                final String _tmp = TypeConverters.uuidToString(playlistId);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp);
                }
                _argIndex = 2;
                final String _tmp_1 = TypeConverters.fromTitle(title);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, _tmp_1);
                }
                final UUID _result;
                if (_stmt.step()) {
                    final String _tmp_2;
                    if (_stmt.isNull(0)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _stmt.getText(0);
                    }
                    _result = TypeConverters.stringToUuid(_tmp_2);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });}
}
