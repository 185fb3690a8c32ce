/*
 * Reads and writes rows of the ExportJobs table through Room's SQLite connection API, and for a
 * single job also builds the whole related song graph. Each public method runs its work inside
 * DBUtil.performBlocking. getById then calls a chain of private loaders: loadSongs, which calls
 * loadAudioFiles, loadMultitrackEntries, loadMarkers, loadStemSets (which calls loadStems) and
 * loadStemMixerSettings. Every loader works the same way: it takes an ArrayMap whose keys are ids,
 * queries a child table with an IN list of those keys, and writes the built objects back into that
 * map, so the caller reads results out by key afterwards. Enum columns pass through private switch
 * converters that throw IllegalArgumentException on any text they do not know.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import androidx.room.RoomDatabase;

import androidx.collection.ArrayMap;

import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;


/**
 * Holds one RoomDatabase and one insert adapter and keeps no other state between calls, so each
 * method prepares its own statements and closes them before returning.
 */
public final class ExportJobDaoImpl implements ExportJobDao {
  /**
   * Every performBlocking call runs against this database; the connection it hands to each lambda
   * is valid only during that call, which is why the loaders receive the connection as a parameter
   * instead of storing it.
   */
  private final @NonNull androidx.room.RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert(), so the INSERT text and the order of the
   * bind calls stay together in one place.
   */
  private final @NonNull androidx.room.EntityInsertAdapter<ExportSettings> __insertionAdapterOfExportSettings;

  public ExportJobDaoImpl(@NonNull final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter pairs createQuery's twelve placeholders with twelve bind calls; both
    // lists must be changed together or values land in the wrong columns.
    this.__insertionAdapterOfExportSettings = new androidx.room.EntityInsertAdapter<ExportSettings>() {
      @Override
      protected void bind(@NonNull final androidx.sqlite.SQLiteStatement statement,
          @NonNull final ExportSettings entity) {
        // Placeholder 1 (the uuid column) gets the UUID turned into text by TypeConverters; if the
        // converter gives null, SQL NULL is bound instead.
        final String _tmpuuid = TypeConverters.uuidToString(entity.uuid);
        if (_tmpuuid == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmpuuid);
        }
        // Each nullable field is bound at its position in createQuery's column list, so
        // entity.name is written to the status column.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        // entity.version passes through TypeConverters.fromTitle and is written to songId, the
        // column getById reads back with stringToTitle and uses as the key into the Songs table.
        final String _tmpversion = TypeConverters.fromTitle(entity.version);
        if (_tmpversion == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmpversion);
        }
        if (entity.chain == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.chain);
        }
        // The boolean is stored as 1 or 0 in stereoOutput; getById turns any non-zero value back
        // into true.
        final int _tmp = entity.enabled ? 1 : 0;
        statement.bindLong(5, _tmp);
        // quality is a primitive and is bound straight into the bitrate column with no null
        // branch.
        statement.bindLong(6, entity.quality);
        if (entity.format == null) {
          statement.bindNull(7);
        } else {
          // The format enum is stored as its constant name (M4A, MP3 or FLAC) in exportType; a
          // constant outside those three makes the converter throw IllegalArgumentException and
          // the insert does not happen.
          statement.bindText(7, __ExportRequest_Format_enumToString(entity.format));
        }
        if (entity.effectSettings == null) {
          statement.bindNull(8);
        } else {
          // effectSettings is written to pitchAlgorithm as fast, accurate or old by the matching
          // converter at the end of the class.
          statement.bindText(8, __PitchTempoMode_enumToString(entity.effectSettings));
        }
        // Placeholders 9 to 12 take key, value, uri and outputPath, which land in title, artist,
        // album and albumArtist.
        if (entity.key == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.key);
        }
        if (entity.value == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.value);
        }
        if (entity.uri == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.uri);
        }
        if (entity.outputPath == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.outputPath);
        }
      }

      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint violation, such as a duplicate key, undo just this statement
        // and throw. The column list order defines which placeholder each bind call above fills.
        return "INSERT OR ABORT INTO `ExportJobs` (`uuid`,`status`,`songId`,`target`,`stereoOutput`,`bitrate`,`exportType`,`pitchAlgorithm`,`title`,`artist`,`album`,`albumArtist`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  @Override
  public void insert(final ExportSettings settings) {
    // Writable (isReadOnly false) and inside a transaction (inTransaction true); the calling
    // thread blocks until the insert commits or throws.
    androidx.room.util.DBUtil.performBlocking(__db, false, true, (__connection) -> {
      __insertionAdapterOfExportSettings.insert(__connection, settings);
      return null;
    });
  }

  /**
   * Changes only the status column of rows whose uuid equals exportJobId; if no row matches, the
   * UPDATE succeeds and changes nothing.
   */
  @Override
  public void updateStatus(final String exportJobId, final String status) {
    androidx.room.util.DBUtil.performBlocking(__db, false, true, (__connection) -> {
      final String _sql = "UPDATE ExportJobs SET status=? WHERE uuid=? ";
      final androidx.sqlite.SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        // A null id binds NULL, and uuid=NULL is never true in SQL, so the update then touches no
        // row at all.
        if (exportJobId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, exportJobId);
        }
        // One step runs the UPDATE; it yields no rows, so the return value is not checked.
        _stmt.step();
        return null;
      } finally {
        // Closed in finally so the prepared statement is released even when binding or stepping
        // throws.
        _stmt.close();
      }
    });
  }

  /**
   * Returns every uuid in ExportJobs as a new list, in whatever order SQLite produces since the
   * query has no ORDER BY; an empty table gives an empty list, not null.
   */
  @Override
  public List<String> getAll() {
    // Read-only and outside a transaction, because a single SELECT already sees one consistent
    // state.
    return androidx.room.util.DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final String _sql = "SELECT uuid FROM ExportJobs";
      final androidx.sqlite.SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // A NULL uuid is kept as a null element instead of being skipped, so the list length
          // always equals the row count.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Loads one export job together with its fully built song bundle, or returns null when no row
   * has the given uuid, which includes a null id.
   */
  @Override
  public ExportJobPair getById(final String id) {
    // Read-only but inside a transaction, so the ExportJobs row and every table the loaders query
    // afterwards are read from the same consistent state.
    return androidx.room.util.DBUtil.performBlocking(this.__db, true, true, (_connection) -> {
      String _sql = "SELECT * FROM ExportJobs WHERE uuid=?";
      androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);

      ExportJobPair _found;
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }

        // Column positions are resolved by name because SELECT * gives no fixed order in this
        // code; a missing column throws at once instead of reading wrong data.
        int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        int _cursorIndexOfStatus = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        int _cursorIndexOfSongId = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "songId");
        int _cursorIndexOfTarget = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target");
        int _cursorIndexOfStereoOutput = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stereoOutput");
        int _cursorIndexOfBitrate = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bitrate");
        int _cursorIndexOfExportType = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exportType");
        int _cursorIndexOfPitchAlgorithm = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAlgorithm");
        int _cursorIndexOfTitle = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        int _cursorIndexOfArtist = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "artist");
        int _cursorIndexOfAlbum = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "album");
        int _cursorIndexOfAlbumArtist = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "albumArtist");
        // Collects songId values as keys with null values; loadSongs later replaces each null with
        // the SongBundle built for that id.
        androidx.collection.ArrayMap<String, SongBundle> _collectionTrack = new androidx.collection.ArrayMap();
            String _tmpKey;
        // First pass over every matching row only gathers keys; two rows with the same songId give
        // one entry because the map holds each key once.
        while(_stmt.step()) {
              if (_stmt.isNull(_cursorIndexOfSongId)) {
              _tmpKey = null;
            } else {
                _tmpKey = _stmt.getText(_cursorIndexOfSongId);
            }

            if (_tmpKey != null) {
                _collectionTrack.put(_tmpKey, null);
            }
        }

        // reset rewinds the statement so its rows can be stepped again; SQLite keeps the bound id
        // across a reset, so the second pass sees the same rows.
        _stmt.reset();
        // Must run between the two passes, since the second pass reads bundles out of
        // _collectionTrack and would find only null values otherwise.
        this.loadSongs(_connection, _collectionTrack);

        ExportJobPair _result;
        // Only the first row becomes the result; if the uuid matched several rows, the others
        // served only to add keys for loadSongs.
        if (_stmt.step()) {
            ExportSettings _tmpExportJob;
            // When all twelve columns are NULL the settings object stays null, yet a pair is still
            // returned, its track looked up by songId.
            if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfStatus) && _stmt.isNull(_cursorIndexOfSongId) && _stmt.isNull(_cursorIndexOfTarget) && _stmt.isNull(_cursorIndexOfStereoOutput) && _stmt.isNull(_cursorIndexOfBitrate) && _stmt.isNull(_cursorIndexOfExportType) && _stmt.isNull(_cursorIndexOfPitchAlgorithm) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfArtist) && _stmt.isNull(_cursorIndexOfAlbum) && _stmt.isNull(_cursorIndexOfAlbumArtist)) {
                _tmpExportJob = null;
            }else{


                final String _tmpUuid;
                if (_stmt.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _stmt.getText(_cursorIndexOfUuid);
                }

              final String _tmpStatus;
              if (_stmt.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _stmt.getText(_cursorIndexOfStatus);
              }

              final String _tmpSongId;
              if (_stmt.isNull(_cursorIndexOfSongId)) {
                _tmpSongId = null;
              } else {
                _tmpSongId = _stmt.getText(_cursorIndexOfSongId);
              }

              final String _tmpTarget;
              if (_stmt.isNull(_cursorIndexOfTarget)) {
                _tmpTarget = null;
              } else {
                _tmpTarget = _stmt.getText(_cursorIndexOfTarget);
              }

              final boolean _tmpStereoOutput;
              // stereoOutput and bitrate have no null check; a NULL integer column reads as 0,
              // giving false and a bitrate of 0.
              final int _tmp = (int) (_stmt.getLong(_cursorIndexOfStereoOutput));
              _tmpStereoOutput = _tmp != 0;

              final int _tmpBitrate;
              _tmpBitrate = (int) (_stmt.getLong(_cursorIndexOfBitrate));
              final ExportRequest.Format _tmpExportType;


                if (_stmt.isNull(_cursorIndexOfExportType)) {
                    _tmpExportType = null;
                } else {
                    // Text that is not M4A, MP3 or FLAC makes the converter throw
                    // IllegalArgumentException, which leaves getById through performBlocking with
                    // no result.
                    _tmpExportType = ExportJobDaoImpl.this.__ExportRequest_Format_stringToEnum(_stmt.getText(_cursorIndexOfExportType));
                }

                final PitchTempoEffect.PitchTempoMode _tmpPitchAlgorithm;
                if (_stmt.isNull(_cursorIndexOfPitchAlgorithm)) {
                    _tmpPitchAlgorithm = null;
                } else {
                    _tmpPitchAlgorithm = ExportJobDaoImpl.this.__PitchTempoMode_stringToEnum(_stmt.getText(_cursorIndexOfPitchAlgorithm));
                }

                final String _tmpTitle;
                if (_stmt.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                }

                final String _tmpArtist;
                if (_stmt.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                }

                final String _tmpAlbum;
                if (_stmt.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _stmt.getText(_cursorIndexOfAlbum);
                }

                final String _tmpAlbumArtist;
                if (_stmt.isNull(_cursorIndexOfAlbumArtist)) {
                    _tmpAlbumArtist = null;
                } else {
                    _tmpAlbumArtist = _stmt.getText(_cursorIndexOfAlbumArtist);
                }

                // The uuid text becomes a UUID and songId becomes the type stringToTitle returns,
                // the inverses of the converters insert uses on the same columns.
                _tmpExportJob = new ExportSettings(TypeConverters.stringToUuid(_tmpUuid),
                        _tmpStatus,
                        TypeConverters.stringToTitle(_tmpSongId),
                        _tmpTarget,
                        _tmpStereoOutput,
                        _tmpBitrate,
                        _tmpExportType,
                        _tmpPitchAlgorithm,
                        _tmpTitle,
                        _tmpArtist,
                        _tmpAlbum,
                        _tmpAlbumArtist);
            }

            SongBundle _tmpTrack;

          // songId is read again for this row because _tmpKey still holds the value from the last
          // row of the first pass.
          if (_stmt.isNull(_cursorIndexOfSongId)) {
            _tmpKey = null;
          } else {
              _tmpKey = _stmt.getText(_cursorIndexOfSongId);
          }

            if (_tmpKey != null) {
                // Can still be null when loadSongs found no Songs row for this id, so callers must
                // handle a pair whose track is null.
                _tmpTrack = _collectionTrack.get(_tmpKey);
            } else {
                _tmpTrack = null;
            }

            _result = new ExportJobPair();
            _result.exportJob = _tmpExportJob;
            _result.track = _tmpTrack;
        } else {
            // No row matched, so null is returned rather than an empty pair.
            _result = null;
        }

        _found = _result;
      } finally {
        _stmt.close();
      }

      return _found;
    });
  }

  @Override
  public void deleteAll() {
    // Removes every ExportJobs row in one writable transaction; only this table is named, so the
    // Songs and other tables read by getById are not part of this statement.
    androidx.room.util.DBUtil.performBlocking(__db, false, true, (__connection) -> {
      final String _sql = "DELETE FROM ExportJobs";
      final androidx.sqlite.SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Fills _map in place: each key is a Songs uuid, and on return it maps to a SongBundle, or stays
   * null when no Songs row has that uuid.
   */
  private void loadSongs(
      @NonNull final androidx.sqlite.SQLiteConnection _connection,
      @NonNull final androidx.collection.ArrayMap<String, SongBundle> _map) {
    // Empty input returns at once, so no query with an empty IN () list is ever prepared.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are fetched in chunks that fit SQLite's bind-parameter limit.
    if (_map.size() > 999) {
      // recursiveFetchArrayMap splits the keys into batches of at most 999, calls this method for
      // each batch and copies the filled values back; false marks each value as one object rather
      // than a list. For 2,500 keys that gives batches of 999, 999 and 502.
      androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, false, (_tmpMap) -> {
        loadSongs(_connection, _tmpMap);
        return kotlin.Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // The SELECT list fixes the column positions used below, so adding or moving a column here
    // means changing those constant indexes too.
    _stringBuilder.append("SELECT `uuid`,`audioFileId`,`loopFrom`,`loopTo`,`loopEnabled`,`effects`,`reverseTrack`,`trimStartMillis`,`trimEndMillis`,`fadeInDurationMillis`,`fadeOutDurationMillis`,`settingsName`,`lastActiveTrackConfig`,`settingType`,`lastEdited` FROM `Songs` WHERE `uuid` IN (");
    final int _inputSize = _map.size();
    // Adds one ? per key joined by commas, so the placeholder count always equals the map size and
    // the loop below fills exactly that many.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
      // Keys are bound in the map's iteration order starting at index 1; IN does not depend on
      // order, only on the count matching.
      for (String _item : _map.keySet()) {
          if (_item == null) {
              _stmt.bindNull(_argIndex);
          } else {
              _stmt.bindText(_argIndex, _item);
          }
          ++_argIndex;
      }

    try {
      // uuid is found by name and links each result row back to _map; if it were absent (-1), the
      // method would return leaving every value null.
      final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
      if (_cursorIndexOfUuid == -1) {
        return;
      }
      // The remaining positions follow the fixed SELECT list, so they are constants; position 0 is
      // uuid again, now read as a value rather than as the link key.
      final int _cursorIndexOfUuid_1 = 0;
      final int _cursorIndexOfAudioFileId = 1;
      final int _cursorIndexOfLoopFrom = 2;
      final int _cursorIndexOfLoopTo = 3;
      final int _cursorIndexOfLoopEnabled = 4;
      final int _cursorIndexOfEffects = 5;
      final int _cursorIndexOfReverseTrack = 6;
      final int _cursorIndexOfTrimStartMillis = 7;
      final int _cursorIndexOfTrimEndMillis = 8;
      final int _cursorIndexOfFadeInDurationMillis = 9;
      final int _cursorIndexOfFadeOutDurationMillis = 10;
      final int _cursorIndexOfSettingsName = 11;
      final int _cursorIndexOfLastActiveTrackConfig = 12;
      final int _cursorIndexOfSettingType = 13;
      final int _cursorIndexOfLastEdited = 14;
      // One map per relation: the audio file and stem sets are keyed by audioFileId, while
      // multitrack entries, markers and stem mixer settings are keyed by the song uuid.
      final androidx.collection.ArrayMap<String, MediaDescriptor> _collectionTrack = new androidx.collection.ArrayMap<>();
      final androidx.collection.ArrayMap<String, ArrayList<TrackPair>> _collectionEntries = new androidx.collection.ArrayMap<>();
      final androidx.collection.ArrayMap<String, ArrayList<Marker>> _collectionMarkers = new androidx.collection.ArrayMap<>();
      final androidx.collection.ArrayMap<String, ArrayList<TrackGroup>> _collectionTrackGroups = new androidx.collection.ArrayMap<>();
      final androidx.collection.ArrayMap<String, ArrayList<TrackSettings>> _collectionStemMixerSettings = new androidx.collection.ArrayMap<>();
      // First pass only registers keys: audio file ids with null placeholders, and an empty list
      // for each list-valued relation.
      while (_stmt.step()) {
        final String _tmpKey2;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
          _tmpKey2 = null;
        } else {
            _tmpKey2 = _stmt.getText(_cursorIndexOfAudioFileId);
        }

          if (_tmpKey2 != null) {
              _collectionTrack.put(_tmpKey2, null);
          }
          final String _tmpKey_2;
        if (_stmt.isNull(_cursorIndexOfUuid_1)) {
          _tmpKey_2 = null;
        } else {
            _tmpKey_2 = _stmt.getText(_cursorIndexOfUuid_1);
        }

          if (_tmpKey_2 != null) {
              // containsKey keeps an existing list, so two rows with the same uuid share one list
              // instead of the second replacing the first.
              if (!_collectionEntries.containsKey(_tmpKey_2)) {
                  _collectionEntries.put(_tmpKey_2, new ArrayList<TrackPair>());
              }
          }
        final String _tmpKey_3;
        if (_stmt.isNull(_cursorIndexOfUuid_1)) {
          _tmpKey_3 = null;
        } else {
            _tmpKey_3 = _stmt.getText(_cursorIndexOfUuid_1);
        }

          if (_tmpKey_3 != null) {
              if (!_collectionMarkers.containsKey(_tmpKey_3)) {
                  _collectionMarkers.put(_tmpKey_3, new ArrayList<Marker>());
              }
          }
          final String _tmpKey_4;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
              _tmpKey_4 = null;
          } else {
              _tmpKey_4 = _stmt.getText(_cursorIndexOfAudioFileId);
          }

          // Stem sets are keyed by the song's audio file id, not by its uuid, because loadStemSets
          // matches them on StemSets.sourceAudioFileId.
          if (_tmpKey_4 != null) {
              if (!_collectionTrackGroups.containsKey(_tmpKey_4)) {
                  _collectionTrackGroups.put(_tmpKey_4, new ArrayList<TrackGroup>());
              }
          }
          final String _tmpKey_6;
          if (_stmt.isNull(_cursorIndexOfUuid_1)) {
              _tmpKey_6 = null;
          } else {
              _tmpKey_6 = _stmt.getText(_cursorIndexOfUuid_1);
          }

          if (_tmpKey_6 != null) {
              if (!_collectionStemMixerSettings.containsKey(_tmpKey_6)) {
                  _collectionStemMixerSettings.put(_tmpKey_6, new ArrayList<TrackSettings>());
              }
          }
      }
      // Rewinds for the second pass once the loaders below have filled the five maps.
      _stmt.reset();
      // Each loader runs its own queries on the same connection and transaction; all must finish
      // before the second pass reads their results.
      loadAudioFiles(_connection, _collectionTrack);
      loadMultitrackEntries(_connection, _collectionEntries);
      loadMarkers(_connection, _collectionMarkers);
      loadStemSets(_connection, _collectionTrackGroups);
        loadStemMixerSettings(_connection, _collectionStemMixerSettings);
      while (_stmt.step()) {
        final String _tmpKey_7;
        if (_stmt.isNull(_cursorIndexOfUuid)) {
          _tmpKey_7 = null;
        } else {
          _tmpKey_7 = _stmt.getText(_cursorIndexOfUuid);
        }
        // Only rows whose uuid was asked for are stored; under batching, _map here holds just the
        // keys of the current batch.
        if (_tmpKey_7 != null) {
            if (_map.containsKey(_tmpKey_7)) {
                final SongBundle _item_1;
                    final SpeedProjectEntity _tmpSong;
                    // A row with all fifteen columns NULL yields a null song entity, but the
                    // bundle around it is still built and stored.
                    if (_stmt.isNull(_cursorIndexOfUuid_1) && _stmt.isNull(_cursorIndexOfAudioFileId) && _stmt.isNull(_cursorIndexOfLoopFrom) && _stmt.isNull(_cursorIndexOfLoopTo) && _stmt.isNull(_cursorIndexOfLoopEnabled) && _stmt.isNull(_cursorIndexOfEffects) && _stmt.isNull(_cursorIndexOfReverseTrack) && _stmt.isNull(_cursorIndexOfTrimStartMillis) && _stmt.isNull(_cursorIndexOfTrimEndMillis) && _stmt.isNull(_cursorIndexOfFadeInDurationMillis) && _stmt.isNull(_cursorIndexOfFadeOutDurationMillis) && _stmt.isNull(_cursorIndexOfSettingsName) && _stmt.isNull(_cursorIndexOfLastActiveTrackConfig) && _stmt.isNull(_cursorIndexOfSettingType) && _stmt.isNull(_cursorIndexOfLastEdited)) {
                        _tmpSong = null;
                    } else {
                        final String _tmpUuid;
                        if (_stmt.isNull(_cursorIndexOfUuid_1)) {
                          _tmpUuid = null;
                        } else {
                          _tmpUuid = _stmt.getText(_cursorIndexOfUuid_1);
                        }
                        final UniqueId2 _tmpUuid_1;
                        // The song uuid passes through stringToTitle, the converter used for
                        // ExportJobs.songId, so both sides of that link use the same id type.
                        _tmpUuid_1 = TypeConverters.stringToTitle(_tmpUuid);
                        final UniqueId _tmpAudioFileId;

                        final String _tmp_1;
                          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                            _tmp_1 = null;
                          } else {
                              _tmp_1 = _stmt.getText(_cursorIndexOfAudioFileId);
                          }
                          _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);

                            final UUID _tmpLoopFrom;

                            final String _tmp_2;
                            if (_stmt.isNull(_cursorIndexOfLoopFrom)) {
                              _tmp_2 = null;
                            } else {
                                _tmp_2 = _stmt.getText(_cursorIndexOfLoopFrom);
                            }
                            _tmpLoopFrom = TypeConverters.stringToUuid(_tmp_2);
                            final UUID _tmpLoopTo;
                            final String _tmp_3;
                            if (_stmt.isNull(_cursorIndexOfLoopTo)) {
                              _tmp_3 = null;
                            } else {
                                _tmp_3 = _stmt.getText(_cursorIndexOfLoopTo);
                            }
                            _tmpLoopTo = TypeConverters.stringToUuid(_tmp_3);
                        final boolean _tmpLoopEnabled;
                        final int _tmp_4;
                        // Integer and real columns are read with no null check; a NULL reads as 0
                        // or 0.0, so loopEnabled and reverseTrack become false.
                        _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfLoopEnabled));
                        _tmpLoopEnabled = _tmp_4 != 0;
                        final String _tmpEffects;
                        if (_stmt.isNull(_cursorIndexOfEffects)) {
                          _tmpEffects = null;
                        } else {
                            _tmpEffects = _stmt.getText(_cursorIndexOfEffects);
                        }
                        final boolean _tmpReverseTrack;

                        final int _tmp_5;
                        _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfReverseTrack));
                        _tmpReverseTrack = _tmp_5 != 0;

                        final double _tmpTrimStartMillis;

                        _tmpTrimStartMillis = _stmt.getDouble(_cursorIndexOfTrimStartMillis);

                        final double _tmpTrimEndMillis;

                        _tmpTrimEndMillis = _stmt.getDouble(_cursorIndexOfTrimEndMillis);

                        final long _tmpFadeInDurationMillis;
                        _tmpFadeInDurationMillis = _stmt.getLong(_cursorIndexOfFadeInDurationMillis);
                        final long _tmpFadeOutDurationMillis;

                        _tmpFadeOutDurationMillis = _stmt.getLong(_cursorIndexOfFadeOutDurationMillis);

                        final String _tmpSettingsName;

                          if (_stmt.isNull(_cursorIndexOfSettingsName)) {
                            _tmpSettingsName = null;
                          } else {
                              _tmpSettingsName = _stmt.getText(_cursorIndexOfSettingsName);
                          }

                          final UUID _tmpLastActiveTrackConfig;
                          final String _tmp_6;
                          if (_stmt.isNull(_cursorIndexOfLastActiveTrackConfig)) {
                            _tmp_6 = null;
                          } else {
                              _tmp_6 = _stmt.getText(_cursorIndexOfLastActiveTrackConfig);
                          }
                          _tmpLastActiveTrackConfig = TypeConverters.stringToUuid(_tmp_6);
                        final int _tmpSettingType;
                        _tmpSettingType = (int) (_stmt.getLong(_cursorIndexOfSettingType));
                        final long _tmpLastEdited;
                        _tmpLastEdited = _stmt.getLong(_cursorIndexOfLastEdited);
                        // The constructor takes settingType and lastEdited before settingsName and
                        // lastActiveTrackConfig, an order that differs from the SELECT list.
                        _tmpSong = new SpeedProjectEntity(_tmpUuid_1,_tmpAudioFileId,_tmpLoopFrom,_tmpLoopTo,_tmpLoopEnabled,_tmpEffects,_tmpReverseTrack,_tmpTrimStartMillis,_tmpTrimEndMillis,_tmpFadeInDurationMillis,_tmpFadeOutDurationMillis,_tmpSettingType,_tmpLastEdited,_tmpSettingsName,_tmpLastActiveTrackConfig);
                    }
                    final MediaDescriptor _tmpAudioFile;
                    final String _tmpKey_8;
                    if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                      _tmpKey_8 = null;
                    } else {
                        _tmpKey_8 = _stmt.getText(_cursorIndexOfAudioFileId);
                    }

                      if (_tmpKey_8 != null) {
                        // Null when loadAudioFiles found no AudioFiles row for this id, or when
                        // audioFileId itself is NULL.
                        _tmpAudioFile = _collectionTrack.get(_tmpKey_8);
                    } else {
                        _tmpAudioFile = null;
                    }
                    final ArrayList<TrackPair> _tmpEntries;
                    final String _tmpKey_9;

                    if (_stmt.isNull(_cursorIndexOfUuid_1)) {
                      _tmpKey_9 = null;
                    } else {
                        _tmpKey_9 = _stmt.getText(_cursorIndexOfUuid_1);
                    }

                      if (_tmpKey_9 != null) {
                        // Not null for a non-null uuid, since the first pass made a list for it;
                        // the list is empty when the song has no MultitrackEntries rows.
                        _tmpEntries = _collectionEntries.get(_tmpKey_9);
                    } else {
                        _tmpEntries = new ArrayList<TrackPair>();
                    }
                    final ArrayList<Marker> _tmpMarkers;
                    final String _tmpKey_10;
                    if (_stmt.isNull(_cursorIndexOfUuid_1)) {
                      _tmpKey_10 = null;
                    } else {
                        _tmpKey_10 = _stmt.getText(_cursorIndexOfUuid_1);
                    }
                      if (_tmpKey_10 != null) {
                        _tmpMarkers = _collectionMarkers.get(_tmpKey_10);
                    } else {
                        _tmpMarkers = new ArrayList<Marker>();
                    }
                    final ArrayList<TrackGroup> _tmpSources;
                    final String _tmpKey_11;
                      if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                          _tmpKey_11 = null;
                      } else {
                          _tmpKey_11 = _stmt.getText(_cursorIndexOfAudioFileId);
                      }

                      if (_tmpKey_11 != null) {
                          _tmpSources = _collectionTrackGroups.get(_tmpKey_11);
                      } else {
                          _tmpSources = new ArrayList<TrackGroup>();
                      }
                      final ArrayList<TrackSettings> _tmpStemMixerSettings;
                      final String _tmpKey_13;
                      if (_stmt.isNull(_cursorIndexOfUuid_1)) {
                          _tmpKey_13 = null;
                      } else {
                          _tmpKey_13 = _stmt.getText(_cursorIndexOfUuid_1);
                      }

                      if (_tmpKey_13 != null) {
                          _tmpStemMixerSettings = _collectionStemMixerSettings.get(_tmpKey_13);
                      } else {
                          _tmpStemMixerSettings = new ArrayList<TrackSettings>();
                      }
                      // Fields are filled as: tracks gets the multitrack pairs, entries gets the
                      // markers, trackGroups gets the stem groups found by audio file id, and
                      // analysisResults gets the stem mixer settings.
                      _item_1 = new SongBundle();
                      _item_1.song = _tmpSong;
                      _item_1.audioFile = _tmpAudioFile;
                      _item_1.tracks = _tmpEntries;
                      _item_1.entries = _tmpMarkers;
                      _item_1.trackGroups = _tmpSources;
                      _item_1.analysisResults = _tmpStemMixerSettings;
                // Replaces the null placeholder for this key; if two rows share a uuid, the later
                // row's bundle is the one kept.
                _map.put(_tmpKey_7, _item_1);
              }


        }

      }
    } finally {
      // finally closes the statement on every exit, including the early return when the uuid
      // column is missing.
      _stmt.close();
    }
  }

    /**
     * Fills _map in place with one MediaDescriptor per AudioFiles uuid key, leaving null for ids
     * with no row; loadSongs, loadMultitrackEntries and loadStems all call it for their audio
     * links.
     */
    private void loadAudioFiles(@NonNull final androidx.sqlite.SQLiteConnection _connection,
                                @NonNull final androidx.collection.ArrayMap<String, MediaDescriptor> _map) {
        if (_map.isEmpty()) {
            return;
        }

        if (_map.size() > 999) {
            // false because each key maps to a single descriptor, so batches write values back
            // instead of merging lists.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, false, (_tmpMap) -> {
                loadAudioFiles(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });

            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        // The five SELECT columns fix the positions 0 to 4 read below.
        _stringBuilder.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");

        final int _inputSize = _map.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);

        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();

        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;

        for (String _item : _map.keySet()) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            ++_argIndex;
        }

        try {
            // uuid is the link back to _map; -1 would mean the column is absent and the map is
            // left with its null values.
            final int _cursorIndexOfUuid = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");

            if (_cursorIndexOfUuid == -1) {
                return;
            }

            // Positions 0 to 4 follow the SELECT list: uuid, uri, originalUri, title and artist,
            // and reach the MediaDescriptor constructor in that same order.
            final int _cursorIndexOfUuid_1 = 0;
            final int _cursorIndexOfAudioFileId = 1;
            final int _cursorIndexOfUri = 2;
            final int _cursorIndexOfOriginalUri = 3;
            final int _cursorIndexOfTitle = 4;

            while (_stmt.step()) {
                final String _tmpKey;

                if (_stmt.isNull(_cursorIndexOfUuid)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfUuid);
                }
                if (_tmpKey != null) {
                    // Rows whose uuid was not requested are skipped; under batching only the
                    // current batch's keys are present.
                    if(_map.containsKey(_tmpKey)){
                        final MediaDescriptor _item_1;

                        final UniqueId _tmpAudioFileId;
                        final String _tmp_2;
                        if (_stmt.isNull(_cursorIndexOfUuid_1)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfUuid_1);
                        }
                        _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_2);
                        final String _tmpUri;

                        if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                            _tmpUri = null;
                        } else {
                            _tmpUri = _stmt.getText(_cursorIndexOfAudioFileId);
                        }
                        final String _tmpOriginalUri;

                        if (_stmt.isNull(_cursorIndexOfUri)) {
                            _tmpOriginalUri = null;
                        } else {
                            _tmpOriginalUri = _stmt.getText(_cursorIndexOfUri);
                        }
                        final String _tmpTitle;

                        if (_stmt.isNull(_cursorIndexOfOriginalUri)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _stmt.getText(_cursorIndexOfOriginalUri);
                        }
                        final String _tmpArtist;
                        if (_stmt.isNull(_cursorIndexOfTitle)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _stmt.getText(_cursorIndexOfTitle);
                        }

                        // Replaces the null placeholder; stringToAudioFileId turns the uuid text
                        // into the id type used for audio files elsewhere in this class.
                        _item_1 = new MediaDescriptor(_tmpAudioFileId,_tmpUri, _tmpOriginalUri, _tmpTitle, _tmpArtist);
                        _map.put(_tmpKey, _item_1);
                    }

                }

            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Appends a TrackSettings for each StemMixerSettings row to the list stored under its songId;
     * keys with no rows keep the empty list the caller made.
     */
    private void loadStemMixerSettings(@NonNull final androidx.sqlite.SQLiteConnection _connection,
                                       @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackSettings>> _map) {
        if (_map.isEmpty()) {
            return;
        }

        if (_map.size() > 999) {
            // true marks list values, so each batch appends to the caller's lists instead of
            // replacing them.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadStemMixerSettings(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });

            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo` FROM `StemMixerSettings` WHERE `songId` IN (");

        final int _inputSize = _map.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);

        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();

        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;

        for (String _item : _map.keySet()) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            ++_argIndex;
        }

        try {
            // songId is both a selected column and the link key, and is found by name; -1 would
            // leave every list empty.
            final int _cursorIndexOfItemKey = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "songId");

            if (_cursorIndexOfItemKey == -1) {
                return;
            }

            final int _cursorIndexOfStemSetId = 0;
            final int _cursorIndexOfStemId = 1;
            final int _cursorIndexOfSongId = 2;
            final int _cursorIndexOfGainDbs = 3;
            final int _cursorIndexOfMute = 4;
            final int _cursorIndexOfSolo = 5;

            while (_stmt.step()) {
                final String _tmpKey;

                if (_stmt.isNull(_cursorIndexOfItemKey)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfItemKey);
                }
                if (_tmpKey != null) {
                    // A missing list means the key was not requested, so the row is dropped
                    // instead of a new entry being created.
                    final ArrayList<TrackSettings> _collection = _map.get(_tmpKey);

                    if (_collection != null) {
                        final UUID _tmpStemSetId;

                        final String _tmp;
                        if (_stmt.isNull(_cursorIndexOfStemSetId)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_cursorIndexOfStemSetId);
                        }
                        _tmpStemSetId = TypeConverters.stringToUuid(_tmp);
                        final UniqueId _tmpStemId;

                        final String _tmp_1;
                        if (_stmt.isNull(_cursorIndexOfStemId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_cursorIndexOfStemId);
                        }
                        _tmpStemId = TypeConverters.stringToAudioFileId(_tmp_1);
                        final UniqueId2 _tmpSongId;

                        final String _tmp_2;
                        if (_stmt.isNull(_cursorIndexOfSongId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _stmt.getText(_cursorIndexOfSongId);
                        }
                        _tmpSongId = TypeConverters.stringToTitle(_tmp_2);
                        final double _tmpGainDbs;
                        // gainDbs is a double; mute and solo are 0 or non-zero integers, and a
                        // NULL in any of them gives 0.0 or false.
                        _tmpGainDbs = _stmt.getDouble(_cursorIndexOfGainDbs);

                        final boolean _tmpMute;

                        final int _tmp_3;
                        _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfMute));

                        _tmpMute = _tmp_3 != 0;

                        final boolean _tmpSolo;

                        final int _tmp_4;
                        _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfSolo));

                        _tmpSolo = _tmp_4 != 0;

                        final TrackSettings _item_1;
                        _item_1 = new TrackSettings(_tmpStemSetId, _tmpStemId, _tmpSongId, _tmpGainDbs, _tmpMute, _tmpSolo);
                        _collection.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }


  /**
   * Appends one TrackGroup per StemSets row under its sourceAudioFileId and loads each group's
   * stems through loadStems, keyed by setId.
   */
  private void loadStemSets(@NonNull final androidx.sqlite.SQLiteConnection _connection,
      @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackGroup>> _map) {
    if (_map.isEmpty()) {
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
    // The three SELECT columns fix positions 0 to 2; position 1 is also found by name as the link
    // key.
    _stringBuilder.append("SELECT `setId`,`sourceAudioFileId`,`modelType` FROM `StemSets` WHERE `sourceAudioFileId` IN (");
    final int _inputSize = _map.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    for (String _item : _map.keySet()) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _item);
      }
      ++_argIndex;
    }
    try {
      final int _cursorIndexOfItemKey = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "sourceAudioFileId");
      if (_cursorIndexOfItemKey == -1) {
        return;
      }
      final int _cursorIndexOfStemSetId = 0;
      final int _cursorIndexOfStemSourceId = 1;
      final int _cursorIndexOfModelType = 2;
      // Local map from setId to that set's stems; empty lists are made in the first pass and
      // filled by loadStems before the second.
      final androidx.collection.ArrayMap<String, ArrayList<TrackEntry>> _collection = new androidx.collection.ArrayMap<>();
      while (_stmt.step()) {
        String _tmpKey;
        // First pass registers each non-null setId once, whatever sourceAudioFileId it belongs to.
        if (_stmt.isNull(_cursorIndexOfStemSetId)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_cursorIndexOfStemSetId);
        }
        if (_tmpKey != null) {
          if (!_collection.containsKey(_tmpKey)) {
            _collection.put(_tmpKey, new ArrayList<TrackEntry>());
          }
        }
      }
      _stmt.reset();
      // Must run before the second pass, which attaches these lists to each group.
      loadStems(_connection, _collection);
      while (_stmt.step()) {
        final String _tmpKey_1;
        if (_stmt.isNull(_cursorIndexOfItemKey)) {
          _tmpKey_1 = null;
        } else {
          _tmpKey_1 = _stmt.getText(_cursorIndexOfItemKey);
        }
        if (_tmpKey_1 != null) {
          final ArrayList<TrackGroup> _collectionStemResults = _map.get(_tmpKey_1);
          if (_collectionStemResults != null) {
            final StemRequest _tmpStemSet;
            // All three columns NULL gives a null StemRequest, but a group is still appended with
            // it.
            if (_stmt.isNull(_cursorIndexOfStemSetId) && _stmt.isNull(_cursorIndexOfStemSourceId) && _stmt.isNull(_cursorIndexOfModelType)) {
              _tmpStemSet = null;
            } else {
              final UUID _tmpSetId;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfStemSetId)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfStemSetId);
              }
              _tmpSetId = TypeConverters.stringToUuid(_tmp);
              final UniqueId _tmpSourceAudioFileId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfStemSourceId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfStemSourceId);
              }
              _tmpSourceAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
              final app.effects.params.Mixdown.Quality _tmpModelType;
              if (_stmt.isNull(_cursorIndexOfModelType)) {
                _tmpModelType = null;
              } else {
                // modelType must be exactly lq2Track, lq4Track, hq2Track or hq4Track; other text
                // throws IllegalArgumentException and ends the whole getById read.
                _tmpModelType = __Mixdown_MixdownQuality_stringToEnum(_stmt.getText(_cursorIndexOfModelType));
              }
              _tmpStemSet = new StemRequest(_tmpSetId, _tmpSourceAudioFileId, _tmpModelType);
            }
            final ArrayList<TrackEntry> _collectionStemResultStemAssetJunctions;
            final String _tmpKey_2;
            if (_stmt.isNull(_cursorIndexOfStemSetId)) {
              _tmpKey_2 = null;
            } else {
              _tmpKey_2 = _stmt.getText(_cursorIndexOfStemSetId);
            }
            if (_tmpKey_2 != null) {
              // Not null for a non-null setId, since the first pass made it; empty when the set
              // has no Stems rows.
              _collectionStemResultStemAssetJunctions = _collection.get(_tmpKey_2);
            } else {
              _collectionStemResultStemAssetJunctions = new ArrayList<TrackEntry>();
            }
            final TrackGroup _item_1 = new TrackGroup();
            _item_1.track = _tmpStemSet;
            _item_1.entries = _collectionStemResultStemAssetJunctions;
            _collectionStemResults.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }

    /**
     * Appends a Marker for each Markers row under its songId key; markers keep the order SQLite
     * returns, as the query has no ORDER BY.
     */
    private void loadMarkers(@NonNull final androidx.sqlite.SQLiteConnection _connection,
                       @NonNull final androidx.collection.ArrayMap<String, ArrayList<Marker>> _map) {
        if (_map.isEmpty()) {
            return;
        }

        if (_map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
                loadMarkers(_connection, _tmpMap);
                return kotlin.Unit.INSTANCE;
            });

            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers` WHERE `songId` IN (");

        final int _inputSize = _map.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);

        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();

        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;

        for (String _item : _map.keySet()) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            ++_argIndex;
        }

        try {
            // songId is the link key, found by name; -1 leaves every list empty.
            final int _cursorIndexOfItemKey = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "songId");

            if (_cursorIndexOfItemKey == -1) {
                return;
            }

            final int _cursorIndexOfUuid = 0;
            final int _cursorIndexOfSongId = 1;
            final int _cursorIndexOfLabel = 2;
            final int _cursorIndexOfPositionMillis = 3;

            while (_stmt.step()) {
                final String _tmpKey;
                if (_stmt.isNull(_cursorIndexOfItemKey)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfItemKey);
                }

                if (_tmpKey != null) {
                    // Rows for songs that were not requested find no list and are skipped.
                    final ArrayList<Marker> _collection = _map.get(_tmpKey);

                    if (_collection != null) {
                        final Marker _item_1;
                        final UUID _tmpMarkerUUID;
                        final String _tmp;
                        if (_stmt.isNull(_cursorIndexOfUuid)) {
                            _tmp = null;
                        } else {
                            _tmp = _stmt.getText(_cursorIndexOfUuid);
                        }
                        _tmpMarkerUUID = TypeConverters.stringToUuid(_tmp);
                        final UniqueId2 _tmpUUID;
                        final String _tmp_1;
                        if (_stmt.isNull(_cursorIndexOfSongId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _stmt.getText(_cursorIndexOfSongId);
                        }
                        _tmpUUID = TypeConverters.stringToTitle(_tmp_1);
                        final String _tmpLabel;
                        if (_stmt.isNull(_cursorIndexOfLabel)) {
                            _tmpLabel = null;
                        } else {
                            _tmpLabel = _stmt.getText(_cursorIndexOfLabel);
                        }

                        final double _tmpPositionMs;
                        // positionMillis is read as a double, so fractional milliseconds are kept;
                        // NULL reads as 0.0.
                        _tmpPositionMs = _stmt.getDouble(_cursorIndexOfPositionMillis);
                        _item_1 = new Marker(_tmpMarkerUUID, _tmpUUID, _tmpLabel,_tmpPositionMs);
                        _collection.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * Appends a TrackPair for each MultitrackEntries row under its parentId, pairing the entry
     * with the audio file named by its trackId.
     */
    private void loadMultitrackEntries(@NonNull final androidx.sqlite.SQLiteConnection _connection,
                                       @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackPair>> _map) {
        if (_map.isEmpty()) {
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
        // Twelve SELECT columns fix positions 0 to 11; `order` is quoted with backticks because
        // ORDER is an SQL keyword.
        _stringBuilder.append("SELECT `uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo` FROM `MultitrackEntries` WHERE `parentId` IN (");

        final int _inputSize = _map.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);

        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();

        final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
        int _argIndex = 1;

        for (String _item : _map.keySet()) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindText(_argIndex, _item);
            }
            ++_argIndex;
        }

        try {
            final int _cursorIndexOfItemKey = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "parentId");

            if (_cursorIndexOfItemKey == -1) {
                return;
            }

            final int _cursorIndexOfUuid = 0;
            final int _cursorIndexOfOrder = 1;
            final int _cursorIndexOfParentId = 2;
            final int _cursorIndexOfTrackId = 3;
            final int _cursorIndexOfStartTimeMillis = 4;
            final int _cursorIndexOfTrimStartMillis = 5;
            final int _cursorIndexOfTrimEndMillis = 6;
            final int _cursorIndexOfFadeInMillis = 7;
            final int _cursorIndexOfFadeOutMillis = 8;
            final int _cursorIndexOfGainDbs = 9;
            final int _cursorIndexOfMute = 10;
            final int _cursorIndexOfSolo = 11;

            // trackId values become keys for a nested loadAudioFiles call made between the two
            // passes.
            final androidx.collection.ArrayMap<String, MediaDescriptor> _collectionAudioAsset = new androidx.collection.ArrayMap();

            String _tmpKey;

            // First pass collects trackIds only; a track used by several entries is loaded once.
            while (_stmt.step()) {
                if (_stmt.isNull(_cursorIndexOfTrackId)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _stmt.getText(_cursorIndexOfTrackId);
                }

                if (_tmpKey != null) {
                    _collectionAudioAsset.put(_tmpKey, null);
                }
            }
            _stmt.reset();

            loadAudioFiles(_connection, _collectionAudioAsset);

            // Second pass builds one TrackPair per row whose parentId was requested, appending to
            // that parent's list in row order.
            while (_stmt.step()) {
                final String _tmpKey_1;

                if (_stmt.isNull(_cursorIndexOfItemKey)) {
                    _tmpKey_1 = null;
                } else {
                    _tmpKey_1 = _stmt.getText(_cursorIndexOfItemKey);
                }

                if (_tmpKey_1 != null) {
                    final ArrayList<TrackPair> _collection = _map.get(_tmpKey_1);

                    if (_collection != null) {
                        final TrackPair _item_1;
                        final ProjectRecord _tmpEntry;

                            // All twelve columns NULL gives a null record while a pair is still
                            // appended.
                            if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfOrder) && _stmt.isNull(_cursorIndexOfParentId) && _stmt.isNull(_cursorIndexOfTrackId) && _stmt.isNull(_cursorIndexOfStartTimeMillis) && _stmt.isNull(_cursorIndexOfTrimStartMillis) && _stmt.isNull(_cursorIndexOfTrimEndMillis) && _stmt.isNull(_cursorIndexOfFadeInMillis) && _stmt.isNull(_cursorIndexOfFadeOutMillis) && _stmt.isNull(_cursorIndexOfGainDbs) && _stmt.isNull(_cursorIndexOfMute) && _stmt.isNull(_cursorIndexOfSolo)) {
                                _tmpEntry = null;
                            } else {
                                final UUID _tmpUUID;

                                final String _tmp;

                                if (_stmt.isNull(_cursorIndexOfUuid)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _stmt.getText(_cursorIndexOfUuid);
                                }
                                _tmpUUID = TypeConverters.stringToUuid(_tmp);
                                final int _tmpOrder;
                                // order is read as a long and cast to int, which keeps only its
                                // low 32 bits for values outside the int range.
                                _tmpOrder = (int) (_stmt.getLong(_cursorIndexOfOrder));
                                final UniqueId2 _tmpParentId;

                                final String _tmp_1;
                                if (_stmt.isNull(_cursorIndexOfParentId)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _stmt.getText(_cursorIndexOfParentId);
                                }
                                _tmpParentId = TypeConverters.stringToTitle(_tmp_1);
                                final UniqueId _tmpTrackId;

                                final String _tmp_2;
                                if (_stmt.isNull(_cursorIndexOfTrackId)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _stmt.getText(_cursorIndexOfTrackId);
                                }
                                _tmpTrackId = TypeConverters.stringToAudioFileId(_tmp_2);
                                final long _tmpStartPositionMs;
                                _tmpStartPositionMs = _stmt.getLong(_cursorIndexOfStartTimeMillis);
                                final long _tmpTrimStartMs;
                                _tmpTrimStartMs = _stmt.getLong(_cursorIndexOfTrimStartMillis);
                                final long _tmpTrimEndMs;
                                _tmpTrimEndMs = _stmt.getLong(_cursorIndexOfTrimEndMillis);
                                final long _tmpFadeInMs;
                                _tmpFadeInMs = _stmt.getLong(_cursorIndexOfFadeInMillis);

                                final long _tmpFadeOutMs;

                                _tmpFadeOutMs = _stmt.getLong(_cursorIndexOfFadeOutMillis);
                                final double _tmpGainDbs;
                                _tmpGainDbs = _stmt.getDouble(_cursorIndexOfGainDbs);

                                final boolean _tmpMute;

                                final int _tmp_3;
                                _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfMute));

                                _tmpMute = _tmp_3 != 0;
                                final boolean _tmpSolo;

                                final int _tmp_4;
                                _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfSolo));

                                _tmpSolo = _tmp_4 != 0;

                                _tmpEntry = new ProjectRecord(_tmpUUID,_tmpOrder,_tmpParentId,_tmpTrackId,_tmpStartPositionMs,_tmpTrimStartMs,_tmpTrimEndMs,_tmpFadeInMs,_tmpFadeOutMs,_tmpGainDbs,_tmpMute,_tmpSolo);
                            }
                            final MediaDescriptor _tmpTrackAudioFile;
                            final String _tmpKey_2;


                            if (_stmt.isNull(_cursorIndexOfTrackId)) {
                                _tmpKey_2 = null;
                            } else {
                                _tmpKey_2 = _stmt.getText(_cursorIndexOfTrackId);
                            }

                            if (_tmpKey_2 != null) {
                                // Null when no AudioFiles row matched this trackId, or when
                                // trackId is NULL.
                                _tmpTrackAudioFile = _collectionAudioAsset.get(_tmpKey_2);
                            } else {
                                _tmpTrackAudioFile = null;
                            }
                        // track holds the MultitrackEntries record and config holds the matched
                        // audio file descriptor.
                        _item_1 = new TrackPair();
                        _item_1.track = _tmpEntry;
                        _item_1.config = _tmpTrackAudioFile;
                        _collection.add(_item_1);
                    }
                }
            }
        } finally {
            _stmt.close();
        }
    }

  /**
   * Returns the shared immutable empty list from Collections; trying to add to it throws
   * UnsupportedOperationException.
   */
  public static List<?> emptyList() {
    return Collections.emptyList();
  }

    /**
     * Maps each PitchTempoMode to the exact lower-case text stored in pitchAlgorithm; it must stay
     * in step with __PitchTempoMode_stringToEnum so values read back unchanged.
     */
    private String __PitchTempoMode_enumToString(
            @NonNull final PitchTempoEffect.PitchTempoMode _value) {
        switch (_value) {
            case fast:
                return "fast";


            case accurate:
                return "accurate";

            case old:
                return "old";


            // Reached only by a constant without a case here; the insert that called it then fails
            // with this exception.
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: "
                        + _value);
        }
    }

    /**
     * Stored text equals the constant names; it must mirror __ExportRequest_Format_stringToEnum,
     * which getById uses for exportType.
     */
    private String __ExportRequest_Format_enumToString(
            @NonNull final ExportRequest.Format _value) {
        switch (_value) {
            case M4A:
                return "M4A";
            case MP3:
                return "MP3";
            case FLAC:
                return "FLAC";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    /**
     * Matching is an exact, case-sensitive String switch, so stored text such as Fast instead of
     * fast would throw.
     */
    private PitchTempoEffect.PitchTempoMode __PitchTempoMode_stringToEnum(
            @NonNull final String _value) {
        switch (_value) {
            case "fast":
                return PitchTempoEffect.PitchTempoMode.fast;
            case "accurate":
                return PitchTempoEffect.PitchTempoMode.accurate;
            case "old":
                return PitchTempoEffect.PitchTempoMode.old;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Inverse of __ExportRequest_Format_enumToString; a value written by insert reads back as the
     * same constant.
     */
    private ExportRequest.Format __ExportRequest_Format_stringToEnum(
            @NonNull final String _value) {
        switch (_value) {
            case "M4A":
                return ExportRequest.Format.M4A;
            case "MP3":
                return ExportRequest.Format.MP3;
            case "FLAC":
                return ExportRequest.Format.FLAC;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Used by loadStemSets for modelType; accepts exactly four names and throws on any other text.
     */
    private Mixdown.Quality __Mixdown_MixdownQuality_stringToEnum(@NonNull final String _value) {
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
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Used by loadStems for trackType; accepts exactly five names, unknown among them, and throws
     * on any other text.
     */
    private Mixdown.StemType __Mixdown_StemType_stringToEnum(@NonNull final String _value) {
        switch (_value) {
            case "vocals":
                return Mixdown.StemType.vocals;
            case "unknown":
                return Mixdown.StemType.unknown;
            case "bass":
                return Mixdown.StemType.bass;
            case "drums":
                return Mixdown.StemType.drums;
            case "other":
                return Mixdown.StemType.other;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

  /**
   * Appends a TrackEntry for each Stems row under its setId, pairing the stem with the audio file
   * named by stemFileId through a nested loadAudioFiles call.
   */
  private void loadStems(@NonNull final androidx.sqlite.SQLiteConnection _connection,
      @NonNull final androidx.collection.ArrayMap<String, ArrayList<TrackEntry>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      // true because each key maps to a list, so every batch appends to the caller's lists.
      androidx.room.util.RelationUtil.recursiveFetchArrayMap(_map, true, (_tmpMap) -> {
        loadStems(_connection, _tmpMap);
        return kotlin.Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `stemFileId`,`setId`,`trackType`,`order` FROM `Stems` WHERE `setId` IN (");
    final int _inputSize = _map.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    for (String _item : _map.keySet()) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _item);
      }
      ++_argIndex;
    }
    try {
      // setId is the link key, found by name; -1 leaves every list empty.
      final int _cursorIndexOfItemKey = androidx.room.util.SQLiteStatementUtil.getColumnIndex(_stmt, "setId");
      if (_cursorIndexOfItemKey == -1) {
        return;
      }
      final int _cursorIndexOfStemFileId = 0;
      final int _cursorIndexOfStemSetId = 1;
      final int _cursorIndexOfTrackType = 2;
      final int _cursorIndexOfOrder = 3;
      // Keys are stem file ids with null values, replaced by loadAudioFiles before the second pass
      // reads them.
      final androidx.collection.ArrayMap<String, MediaDescriptor> _collectionStem = new androidx.collection.ArrayMap<>();
      String _tmpKey;
      while (_stmt.step()) {
          if (_stmt.isNull(_cursorIndexOfStemFileId)) {
              _tmpKey = null;
          } else {
              _tmpKey = _stmt.getText(_cursorIndexOfStemFileId);
          }
          if (_tmpKey != null) {
              _collectionStem.put(_tmpKey, null);
          }
      }
      // Rewinds so the same rows can be read again once the audio files are loaded.
      _stmt.reset();

      loadAudioFiles(_connection, _collectionStem);
      while (_stmt.step()) {
        final String _tmpKey_1;

          if (_stmt.isNull(_cursorIndexOfItemKey)) {
              _tmpKey_1 = null;
          } else {
              _tmpKey_1 = _stmt.getText(_cursorIndexOfItemKey);
          }
          if (_tmpKey_1 != null) {
          final ArrayList<TrackEntry> _collectionResults = _map.get(_tmpKey_1);
          if (_collectionResults != null) {
            final StemEntry _tmpStem;
            // All four columns NULL gives a null StemEntry while a TrackEntry is still appended.
            if (_stmt.isNull(_cursorIndexOfStemFileId) && _stmt.isNull(_cursorIndexOfStemSetId) && _stmt.isNull(_cursorIndexOfTrackType) && _stmt.isNull(_cursorIndexOfOrder)) {
              _tmpStem = null;
            } else {
              final UniqueId _tmpStemFileId;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfStemFileId)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfStemFileId);
              }
              _tmpStemFileId = TypeConverters.stringToAudioFileId(_tmp);
              final UUID _tmpSetId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfStemSetId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfStemSetId);
              }
              _tmpSetId = TypeConverters.stringToUuid(_tmp_1);
              final app.effects.params.Mixdown.StemType _tmpTrackType;
              if (_stmt.isNull(_cursorIndexOfTrackType)) {
                _tmpTrackType = null;
              } else {
                // Unknown trackType text throws IllegalArgumentException and ends the whole
                // getById read.
                _tmpTrackType = __Mixdown_StemType_stringToEnum(_stmt.getText(_cursorIndexOfTrackType));
              }
              final int _tmpOrder;
              // order has no null check; NULL reads as 0.
              _tmpOrder = (int) (_stmt.getLong(_cursorIndexOfOrder));
              _tmpStem = new StemEntry(_tmpStemFileId, _tmpSetId, _tmpTrackType, _tmpOrder);
            }
              final MediaDescriptor _collectionResultStem;
              final String _tmpKey_2;
              if (_stmt.isNull(_cursorIndexOfStemFileId)) {
                  _tmpKey_2 = null;
              } else {
                  _tmpKey_2 = _stmt.getText(_cursorIndexOfStemFileId);
              }

              if (_tmpKey_2 != null) {
                  // Null when loadAudioFiles found no AudioFiles row for this stem file id.
                  _collectionResultStem = _collectionStem.get(_tmpKey_2);
              } else {
                  _collectionResultStem = null;
              }
            // track holds the Stems record and audioFile holds its matched descriptor; the entry
            // is appended to the list of its set.
            final TrackEntry _item_1 = new TrackEntry();
            _item_1.track = _tmpStem;
            _item_1.audioFile = _collectionResultStem;
            _collectionResults.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }
}
