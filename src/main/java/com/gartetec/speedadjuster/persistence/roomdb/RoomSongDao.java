/*
 * Stores song projects and their related rows in SQLite through Room, and reads them back as
 * assembled SongBundle objects. Six insert adapters each bind one entity type to a fixed INSERT OR
 * ABORT statement, and the public insert methods run them through a blocking connection. The three
 * read methods query Songs rows, walk the result once to collect keys, resolve each relation with
 * batched IN queries, then rewind and walk again to build one bundle per row from the filled maps.
 * Nested relations repeat that two-walk pattern: multitrack entries and stems attach audio files,
 * and stem sets attach stems. Every relationship helper runs on the connection passed in by the
 * calling read method, inside its single blocking call.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.room.util.SQLiteStatementUtil;
import kotlin.Unit;
import app.effects.params.Mixdown.Quality;
import app.effects.params.Mixdown.StemType;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

/**
 * Implements ProjectDao2 over one RoomDatabase; its fields are set once in the constructor, and
 * every map used while reading is local to one call, so instances keep no state between calls.
 */
public final class RoomSongDao implements ProjectDao2 {
  /**
   * Database handle given to DBUtil.performBlocking by every public method; it is assigned only in
   * the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Binds a SpeedProjectEntity to the 15 columns of Songs; only insert(SpeedProjectEntity) uses
   * it.
   */
  private final EntityInsertAdapter<SpeedProjectEntity> __insertionAdapterOfSpeedProjectEntity;

  /**
   * Binds a Marker to the four Markers columns; only insertMarkers uses it.
   */
  private final EntityInsertAdapter<Marker> __insertionAdapterOfMarker;

  /**
   * Binds a ProjectRecord to the twelve MultitrackEntries columns; only insertMultitrackEntries
   * uses it.
   */
  private final EntityInsertAdapter<ProjectRecord> __insertionAdapterOfProjectRecord;

  /**
   * Binds a StemRequest to the three StemSets columns; only insertStemSet uses it.
   */
  private final EntityInsertAdapter<StemRequest> __insertionAdapterOfStemRequest;

  /**
   * Binds a StemEntry to the four Stems columns; only insertStems uses it.
   */
  private final EntityInsertAdapter<StemEntry> __insertionAdapterOfStemEntry;

  /**
   * Binds a TrackSettings to the six StemMixerSettings columns; only insertStemMixerSettings uses
   * it.
   */
  private final EntityInsertAdapter<TrackSettings> __insertionAdapterOfTrackSettings;

  /**
   * Builds all six adapters up front. Each pairs a bind method with the SQL from createQuery; bind
   * positions are 1-based and must follow the column order written in that SQL, so adding or
   * moving a column means editing both together, and the matching SELECT and reader code further
   * down as well.
   */
  public RoomSongDao(final RoomDatabase __db) {
    this.__db = __db;
    // Writes one Songs row; the key written here in the uuid column is what the markers,
    // multitrack and mixer fetches later match against.
    this.__insertionAdapterOfSpeedProjectEntity = new EntityInsertAdapter<SpeedProjectEntity>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final SpeedProjectEntity entity) {
        // Each nullable value goes through a converter first, and a null result binds SQL NULL, so
        // a missing id is stored as NULL rather than as text.
        final String _tmp;
        // The project's song id, converted with fromTitle, fills the uuid column; the read methods
        // parse it back with stringToTitle.
        _tmp = TypeConverters.fromTitle(entity.getSongId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1;
        // The audio file id fills audioFileId; reads use it to attach the song's MediaDescriptor
        // and the stem sets whose sourceAudioFileId equals it.
        _tmp_1 = TypeConverters.fromAudioFileId(entity.getAudioFileId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        final String _tmp_2;
        // loopFrom and loopTo hold UUID text from uuidToString; the read methods turn them back
        // into UUID values with stringToUuid.
        _tmp_2 = TypeConverters.uuidToString(entity.getLoopFromMarker());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = TypeConverters.uuidToString(entity.getLoopToMarker());
        if (_tmp_3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_3);
        }
        final int _tmp_4;
        // Booleans are stored as the integers 1 or 0; the readers compare against 0, so any
        // nonzero value stored by other means also reads as true.
        _tmp_4 = entity.isLoopEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp_4);
        // effects is plain text with no converter, bound as is or as NULL.
        if (entity.getEffects() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getEffects());
        }
        final int _tmp_5;
        _tmp_5 = entity.isReverseTrack() ? 1 : 0;
        statement.bindLong(7, _tmp_5);
        // The two trim values are bound as doubles, while the two fade durations that follow are
        // bound as integers; the readers use getDouble and getLong for the same columns, which
        // keeps the types matched.
        statement.bindDouble(8, entity.getTrimStartMillis());
        statement.bindDouble(9, entity.getTrimEndMillis());
        statement.bindLong(10, entity.getFadeInDurationMillis());
        statement.bindLong(11, entity.getFadeOutDurationMillis());
        if (entity.getSettingsName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getSettingsName());
        }
        final String _tmp_6;
        _tmp_6 = TypeConverters.uuidToString(entity.getLastActiveTrackConfig());
        if (_tmp_6 == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp_6);
        }
        // settingType is the column every read method in this class filters on with settingType=1,
        // so a row written with any other value is stored but never returned by them.
        statement.bindLong(14, entity.getSettingType());
        statement.bindLong(15, entity.getLastEdited());
      }

      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint conflict stop the statement and throw, rather than
        // replacing or silently skipping the existing row.
        return "INSERT OR ABORT INTO `Songs` (`uuid`,`audioFileId`,`loopFrom`,`loopTo`,`loopEnabled`,`effects`,`reverseTrack`,`trimStartMillis`,`trimEndMillis`,`fadeInDurationMillis`,`fadeOutDurationMillis`,`settingsName`,`lastActiveTrackConfig`,`settingType`,`lastEdited`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Markers rows point back to their song through songId, written with the same fromTitle
    // conversion used for Songs.uuid, which lets the marker fetch group them by song.
    this.__insertionAdapterOfMarker = new EntityInsertAdapter<Marker>() {
      @Override
      protected void bind(final SQLiteStatement statement, final Marker entity) {
        final String _tmp;
        _tmp = TypeConverters.uuidToString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverters.fromTitle(entity.getSongId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        // positionMillis is bound as a double and read back with getDouble, so fractional
        // milliseconds survive the round trip.
        statement.bindDouble(4, entity.getPositionMillis());
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `Markers` (`uuid`,`songId`,`label`,`positionMillis`) VALUES (?,?,?,?)";
      }
    };
    // MultitrackEntries rows hang under a song through parentId and point to an audio file through
    // trackId; both keys drive the nested fetch that pairs each entry with its MediaDescriptor.
    this.__insertionAdapterOfProjectRecord = new EntityInsertAdapter<ProjectRecord>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final ProjectRecord entity) {
        final String _tmp;
        _tmp = TypeConverters.uuidToString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        // getIndex fills the column named order, which the SQL wraps in backticks because ORDER is
        // an SQL keyword.
        statement.bindLong(2, entity.getIndex());
        final String _tmp_1;
        _tmp_1 = TypeConverters.fromTitle(entity.getParentId());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = TypeConverters.fromAudioFileId(entity.getTrackId());
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_2);
        }
        statement.bindLong(5, entity.getStartTimeMillis());
        statement.bindLong(6, entity.getTrimStartMillis());
        statement.bindLong(7, entity.getTrimEndMillis());
        statement.bindLong(8, entity.getFadeInMillis());
        statement.bindLong(9, entity.getFadeOutMillis());
        // gainDbs is the only fractional value of this row; the time fields are whole milliseconds
        // bound with bindLong.
        statement.bindDouble(10, entity.getGainDbs());
        final int _tmp_3;
        _tmp_3 = entity.isMute() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isSolo() ? 1 : 0;
        statement.bindLong(12, _tmp_4);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `MultitrackEntries` (`uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Writes one StemSets row; its setId is the key that Stems rows refer to, and
    // sourceAudioFileId is the key the read methods group sets by.
    this.__insertionAdapterOfStemRequest = new EntityInsertAdapter<StemRequest>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final StemRequest entity) {
        final String _tmp;
        _tmp = TypeConverters.uuidToString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverters.fromAudioFileId(entity.getAudioFileId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        // The stem type is a Quality value written as its constant name into modelType; null is
        // checked first because a switch on a null enum throws a NullPointerException.
        if (entity.getStemType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, __Mixdown_Quality_enumToString(entity.getStemType()));
        }
      }

      @Override
      protected String createQuery() {
        // The entity's uuid becomes setId, and the audio file id becomes sourceAudioFileId, the
        // column the stem set fetch matches against the song's audioFileId.
        return "INSERT OR ABORT INTO `StemSets` (`setId`,`sourceAudioFileId`,`modelType`) VALUES (?,?,?)";
      }
    };
    // In this adapter the audio file id is bound first, into stemFileId, and the entity's uuid
    // second, into setId, so the uuid value stored here is the id of the set the stem belongs to.
    this.__insertionAdapterOfStemEntry = new EntityInsertAdapter<StemEntry>() {
      @Override
      protected void bind(final SQLiteStatement statement, final StemEntry entity) {
        final String _tmp;
        _tmp = TypeConverters.fromAudioFileId(entity.getAudioFileId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverters.uuidToString(entity.getUuid());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        if (entity.getKind() == null) {
          statement.bindNull(3);
        } else {
          // The kind is written through the StemType name switch; for example StemType.drums is
          // stored as the text drums.
          statement.bindText(3, __Mixdown_StemType_enumToString(entity.getKind()));
        }
        // getIndex fills order; the stems fetch reads it back as an int but does not sort by it.
        statement.bindLong(4, entity.getIndex());
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `Stems` (`stemFileId`,`setId`,`trackType`,`order`) VALUES (?,?,?,?)";
      }
    };
    // Writes one StemMixerSettings row; the entity's values map by position onto columns whose
    // names differ from the getters, as traced below.
    this.__insertionAdapterOfTrackSettings = new EntityInsertAdapter<TrackSettings>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final TrackSettings entity) {
        final String _tmp;
        _tmp = TypeConverters.uuidToString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverters.fromAudioFileId(entity.getAudioFileId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        final String _tmp_2;
        // The category value, converted with fromTitle, fills songId; the mixer fetch matches
        // songId against Songs.uuid, so it has to hold the owning song's id for the row to be read
        // back.
        _tmp_2 = TypeConverters.fromTitle(entity.getCategory());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_2);
        }
        // tempo is bound to the gainDbs column and the enabled and looped flags to mute and solo;
        // the mixer fetch reads those columns back by position into the same constructor slots, so
        // each value returns to the field it came from.
        statement.bindDouble(4, entity.getTempo());
        final int _tmp_3;
        _tmp_3 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isLooped() ? 1 : 0;
        statement.bindLong(6, _tmp_4);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `StemMixerSettings` (`stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?)";
      }
    };
  }

  /**
   * Maps each Quality constant to text equal to its name, for example hq4Track to hq4Track;
   * __Mixdown_Quality_stringToEnum is its exact inverse, so renaming a constant makes rows already
   * stored with the old text fail to read.
   */
  private String __Mixdown_Quality_enumToString(final Quality _value) {
    switch (_value) {
      case lq2Track: return "lq2Track";
      case lq4Track: return "lq4Track";
      case hq2Track: return "hq2Track";
      case hq4Track: return "hq4Track";
      default: {
        // Reached only by a constant with no case above; a new Quality constant must get a case
        // here and in the reverse switch before it can be written.
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }


  /**
   * Maps each StemType constant to text equal to its name; __Mixdown_StemType_stringToEnum
   * reverses it, and the two switches must list the same names.
   */
  private String __Mixdown_StemType_enumToString(final StemType _value) {
    switch (_value) {
      case unknown: return "unknown";
      case vocals: return "vocals";
      case drums: return "drums";
      case other: return "other";
      case bass: return "bass";
      default: {
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Fills a map of AudioFiles uuid to MediaDescriptor in place: callers first put each key with a
   * null value, and this method replaces the value of each key that has a matching row. Keys with
   * no row keep null, which callers pass on as a missing audio file.
   */
  private void __fetchRelationshipAudioFiles(
      final SQLiteConnection _connection,
      final ArrayMap<String, MediaDescriptor> _map) {
    Set<String> __mapKeySet = _map.keySet();
    // An empty map needs no query, and skipping it keeps the SQL from ending in an empty IN list.
    if (!__mapKeySet.isEmpty()) {
      // Large key sets are queried in chunks to stay below the bind variable limit.
      if (_map.size() > 999) {
        // The false flag tells RelationUtil the map values are single objects, not lists; each
        // chunk re-enters this method. A map of 1,000 keys takes this branch, while 999 keys go
        // straight to one query with 999 placeholders.
        RelationUtil.recursiveFetchArrayMap(_map, false, (chunk) -> {
          __fetchRelationshipAudioFiles(_connection, chunk);
          return Unit.INSTANCE;
        });
        return;
      }
      final StringBuilder _stringBuilder = new StringBuilder();
      _stringBuilder.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");
      final int _inputSize = __mapKeySet.size();
      // appendPlaceholders writes one ? per key, comma separated; three keys give IN (?,?,?), and
      // the loop below binds the keys in key-set iteration order to positions 1, 2 and 3.
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      for (String _item : __mapKeySet) {
        // A null key binds NULL, which matches no row, because NULL never compares equal inside an
        // IN test.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _item);
        }
        _argIndex++;
      }
      try {
        // The key column is looked up by name; if absent, the method returns with every map value
        // unchanged, and the finally block still closes the statement.
        final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "uuid");
        if (_itemKeyIndex == -1) {
          return;
        }
        // Fixed positions are valid because the SELECT above names its columns explicitly in this
        // order.
        final int _cursorIndexOfUuid = 0;
        final int _cursorIndexOfUri = 1;
        final int _cursorIndexOfOriginalUri = 2;
        final int _cursorIndexOfTitle = 3;
        final int _cursorIndexOfArtist = 4;
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_itemKeyIndex)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_itemKeyIndex);
          }
          // Only keys the caller asked for are filled; if two rows shared one uuid, the later
          // row's descriptor would overwrite the earlier one.
          if (_tmpKey != null) {
            if (_map.containsKey(_tmpKey)) {
              final UniqueId _tmpAudioFileId;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp);
              final String _tmpUri;
              if (_stmt.isNull(_cursorIndexOfUri)) {
                _tmpUri = null;
              } else {
                _tmpUri = _stmt.getText(_cursorIndexOfUri);
              }
              final String _tmpOriginalUri;
              if (_stmt.isNull(_cursorIndexOfOriginalUri)) {
                _tmpOriginalUri = null;
              } else {
                _tmpOriginalUri = _stmt.getText(_cursorIndexOfOriginalUri);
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
              // The descriptor is built from the row's own columns; since the key column is uuid
              // too, its id equals the map key it is stored under.
              final MediaDescriptor _item_1 = new MediaDescriptor(_tmpAudioFileId,_tmpUri,_tmpOriginalUri,_tmpTitle,_tmpArtist);
              _map.put(_tmpKey, _item_1);
            }
          }
        }
      } finally {
        _stmt.close();
      }
    }
  }

  /**
   * Appends each Markers row to the list stored under its songId. Callers put an empty list for
   * every song uuid beforehand, so a song with no markers ends with an empty list, not null.
   */
  private void __fetchRelationshipMarkers(
      final SQLiteConnection _connection,
      final ArrayMap<String, ArrayList<Marker>> _map) {
    Set<String> __mapKeySet = _map.keySet();
    if (!__mapKeySet.isEmpty()) {
      if (_map.size() > 999) {
        // The true flag tells RelationUtil the values are lists, which the chunked calls then
        // fill.
        RelationUtil.recursiveFetchArrayMap(_map, true, (chunk) -> {
          __fetchRelationshipMarkers(_connection, chunk);
          return Unit.INSTANCE;
        });
        return;
      }
      final StringBuilder _stringBuilder = new StringBuilder();
      _stringBuilder.append("SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers` WHERE `songId` IN (");
      final int _inputSize = __mapKeySet.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      // prepare runs before the try, so if it throws there is no statement to close; once
      // prepared, the finally block closes it on every path.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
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
        final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "songId");
        if (_itemKeyIndex == -1) {
          return;
        }
        final int _cursorIndexOfUuid = 0;
        final int _cursorIndexOfSongId = 1;
        final int _cursorIndexOfLabel = 2;
        final int _cursorIndexOfPositionMillis = 3;
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_itemKeyIndex)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_itemKeyIndex);
          }
          if (_tmpKey != null) {
            // Rows whose songId is not in the map are skipped. Marker order within a list is the
            // order SQLite returns rows, since the query has no ORDER BY.
            final ArrayList<Marker> _tmpRelation = _map.get(_tmpKey);
            if (_tmpRelation != null) {
              final UUID _tmpUuid;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpUuid = TypeConverters.stringToUuid(_tmp);
              final UniqueId2 _tmpSongId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfSongId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfSongId);
              }
              _tmpSongId = TypeConverters.stringToTitle(_tmp_1);
              final String _tmpLabel;
              if (_stmt.isNull(_cursorIndexOfLabel)) {
                _tmpLabel = null;
              } else {
                _tmpLabel = _stmt.getText(_cursorIndexOfLabel);
              }
              final double _tmpPositionMillis;
              _tmpPositionMillis = _stmt.getDouble(_cursorIndexOfPositionMillis);
              final Marker _item_1 = new Marker(_tmpUuid,_tmpSongId,_tmpLabel,_tmpPositionMillis);
              _tmpRelation.add(_item_1);
            }
          }
        }
      } finally {
        _stmt.close();
      }
    }
  }

  /**
   * Fills each song's list with TrackPair objects, each holding one MultitrackEntries row and the
   * MediaDescriptor of its trackId. The query runs once and is walked twice, with a reset and an
   * audio file fetch in between so the second walk can attach descriptors.
   */
  private void __fetchRelationshipMultitrackEntries(
      final SQLiteConnection _connection,
      final ArrayMap<String, ArrayList<TrackPair>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      // Each chunk is a full recursive call, so each chunk also runs its own nested audio file
      // query for the track ids it finds.
      RelationUtil.recursiveFetchArrayMap(_map, true, (chunk) -> {
        __fetchRelationshipMultitrackEntries(_connection, chunk);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // order needs backticks as an SQL keyword; there is no ORDER BY, so entries are not sorted by
    // that column here.
    _stringBuilder.append("SELECT `uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo` FROM `MultitrackEntries` WHERE `parentId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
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
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "parentId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfIndex = 1;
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
      // First pass collects the audio file keys, then the statement is rewound to build the rows.
      final ArrayMap<String, MediaDescriptor> _tmpRelationMap = new ArrayMap<String, MediaDescriptor>();
      // This walk reads trackId, not the parentId key; track ids repeat across entries on the same
      // audio file, and putting a key twice just overwrites null with null, so each id is queried
      // once.
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_cursorIndexOfTrackId)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_cursorIndexOfTrackId);
        }
        if (_tmpKey != null) {
          _tmpRelationMap.put(_tmpKey, null);
        }
      }
      // reset rewinds the statement to before its first row while the bound parentId values stay
      // in place, so the next loop steps through the same rows again.
      _stmt.reset();
      // Must run before the second walk so that each trackId collected above already maps to its
      // descriptor, or stays null when AudioFiles has no such uuid.
      __fetchRelationshipAudioFiles(_connection, _tmpRelationMap);
      while (_stmt.step()) {
        final String _tmpKey_1;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null;
        } else {
          _tmpKey_1 = _stmt.getText(_itemKeyIndex);
        }
        if (_tmpKey_1 != null) {
          final ArrayList<TrackPair> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            ProjectRecord _tmpFirst;
            // Each returned row matched parentId IN (...), so parentId is never NULL here; the
            // all-NULL test is therefore false and a ProjectRecord is built for every row.
            if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfIndex) && _stmt.isNull(_cursorIndexOfParentId) && _stmt.isNull(_cursorIndexOfTrackId) && _stmt.isNull(_cursorIndexOfStartTimeMillis) && _stmt.isNull(_cursorIndexOfTrimStartMillis) && _stmt.isNull(_cursorIndexOfTrimEndMillis) && _stmt.isNull(_cursorIndexOfFadeInMillis) && _stmt.isNull(_cursorIndexOfFadeOutMillis) && _stmt.isNull(_cursorIndexOfGainDbs) && _stmt.isNull(_cursorIndexOfMute) && _stmt.isNull(_cursorIndexOfSolo)) {
              _tmpFirst = null;
            } else {
              final UUID _tmpUuid;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpUuid = TypeConverters.stringToUuid(_tmp);
              final int _tmpIndex;
              // order is read as a long and cast to int; a stored value outside the int range
              // wraps on the cast.
              _tmpIndex = (int) (_stmt.getLong(_cursorIndexOfIndex));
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
              final long _tmpStartTimeMillis;
              _tmpStartTimeMillis = _stmt.getLong(_cursorIndexOfStartTimeMillis);
              final long _tmpTrimStartMillis;
              _tmpTrimStartMillis = _stmt.getLong(_cursorIndexOfTrimStartMillis);
              final long _tmpTrimEndMillis;
              _tmpTrimEndMillis = _stmt.getLong(_cursorIndexOfTrimEndMillis);
              final long _tmpFadeInMillis;
              _tmpFadeInMillis = _stmt.getLong(_cursorIndexOfFadeInMillis);
              final long _tmpFadeOutMillis;
              _tmpFadeOutMillis = _stmt.getLong(_cursorIndexOfFadeOutMillis);
              final double _tmpGainDbs;
              _tmpGainDbs = _stmt.getDouble(_cursorIndexOfGainDbs);
              final boolean _tmpMute;
              final int _tmp_3;
              // mute and solo are read as integers and compared to 0, so 1 gives true and 0 gives
              // false.
              _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfMute));
              _tmpMute = _tmp_3 != 0;
              final boolean _tmpSolo;
              final int _tmp_4;
              _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfSolo));
              _tmpSolo = _tmp_4 != 0;
              _tmpFirst = new ProjectRecord(_tmpUuid,_tmpIndex,_tmpParentId,_tmpTrackId,_tmpStartTimeMillis,_tmpTrimStartMillis,_tmpTrimEndMillis,_tmpFadeInMillis,_tmpFadeOutMillis,_tmpGainDbs,_tmpMute,_tmpSolo);
            }
            MediaDescriptor _tmpSecond;
            final String _tmpKey_3;
            // The descriptor is looked up by this row's trackId; entries sharing a trackId receive
            // the same MediaDescriptor object, and a NULL trackId or an id missing from AudioFiles
            // gives a null config.
            if (_stmt.isNull(_cursorIndexOfTrackId)) {
              _tmpKey_3 = null;
            } else {
              _tmpKey_3 = _stmt.getText(_cursorIndexOfTrackId);
            }
            if (_tmpKey_3 != null) {
              _tmpSecond = _tmpRelationMap.get(_tmpKey_3);
            } else {
              _tmpSecond = null;
            }
            final TrackPair _item_1 = new TrackPair();
            _item_1.track = _tmpFirst;
            _item_1.config = _tmpSecond;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Appends TrackSettings rows to the list of each songId; as with markers, callers supply an
   * empty list per song, and no nested fetch is needed.
   */
  private void __fetchRelationshipStemMixerSettings(
      final SQLiteConnection _connection,
      final ArrayMap<String, ArrayList<TrackSettings>> _map) {
    Set<String> __mapKeySet = _map.keySet();
    if (!__mapKeySet.isEmpty()) {
      if (_map.size() > 999) {
        RelationUtil.recursiveFetchArrayMap(_map, true, (chunk) -> {
          __fetchRelationshipStemMixerSettings(_connection, chunk);
          return Unit.INSTANCE;
        });
        return;
      }
      final StringBuilder _stringBuilder = new StringBuilder();
      // The selected columns are the ones the TrackSettings adapter writes, in the same order.
      _stringBuilder.append("SELECT `stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo` FROM `StemMixerSettings` WHERE `songId` IN (");
      final int _inputSize = __mapKeySet.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      final SQLiteStatement _stmt = _connection.prepare(_sql);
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
        final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "songId");
        if (_itemKeyIndex == -1) {
          return;
        }
        // The local names differ from the selected columns, but position decides: stemSetId to the
        // uuid, stemId to the audio file id, songId to the category, gainDbs to tempo, and mute
        // and solo to the enabled and looped flags.
        final int _cursorIndexOfUuid = 0;
        final int _cursorIndexOfAudioFileId = 1;
        final int _cursorIndexOfSongId = 2;
        final int _cursorIndexOfTempo = 3;
        final int _cursorIndexOfIsEnabled = 4;
        final int _cursorIndexOfIsLooped = 5;
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_itemKeyIndex)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_itemKeyIndex);
          }
          if (_tmpKey != null) {
            // The list object comes from the caller's map, so adding here fills the list that ends
            // up in the bundle.
            final ArrayList<TrackSettings> _tmpRelation = _map.get(_tmpKey);
            if (_tmpRelation != null) {
              final UUID _tmpUuid;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpUuid = TypeConverters.stringToUuid(_tmp);
              final UniqueId _tmpAudioFileId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfAudioFileId);
              }
              _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
              final UniqueId2 _tmpCategory;
              final String _tmp_2;
              if (_stmt.isNull(_cursorIndexOfSongId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _stmt.getText(_cursorIndexOfSongId);
              }
              _tmpCategory = TypeConverters.stringToTitle(_tmp_2);
              final double _tmpTempo;
              _tmpTempo = _stmt.getDouble(_cursorIndexOfTempo);
              final boolean _tmpIsEnabled;
              final int _tmp_3;
              _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfIsEnabled));
              _tmpIsEnabled = _tmp_3 != 0;
              final boolean _tmpIsLooped;
              final int _tmp_4;
              _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfIsLooped));
              _tmpIsLooped = _tmp_4 != 0;
              final TrackSettings _item_1 = new TrackSettings(_tmpUuid,_tmpAudioFileId,_tmpCategory,_tmpTempo,_tmpIsEnabled,_tmpIsLooped);
              _tmpRelation.add(_item_1);
            }
          }
        }
      } finally {
        _stmt.close();
      }
    }
  }

  /**
   * Case-sensitive inverse of the Quality name mapping; any other text, such as HQ4Track, throws,
   * and nothing in this class catches it, so the whole read method fails.
   */
  private Quality __Mixdown_Quality_stringToEnum(final String _value) {
    switch (_value) {
      case "lq2Track": return Quality.lq2Track;
      case "lq4Track": return Quality.lq4Track;
      case "hq2Track": return Quality.hq2Track;
      case "hq4Track": return Quality.hq4Track;
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Groups StemSets rows by sourceAudioFileId into TrackGroup objects, each holding the set row
   * and its stems. The first walk creates an empty stem list per setId, the stems fetch fills
   * those lists, and the second walk attaches them.
   */
  private void __fetchRelationshipStemSets(
      final SQLiteConnection _connection,
      final ArrayMap<String, ArrayList<TrackGroup>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (chunk) -> {
        __fetchRelationshipStemSets(_connection, chunk);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `setId`,`sourceAudioFileId`,`modelType` FROM `StemSets` WHERE `sourceAudioFileId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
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
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "sourceAudioFileId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfSourceAudioFileId = 1;
      final int _cursorIndexOfStemType = 2;
      final ArrayMap<String, ArrayList<TrackEntry>> _tmpRelationMap = new ArrayMap<String, ArrayList<TrackEntry>>();
      // This walk keys on setId, the first column, while the second walk keys on sourceAudioFileId
      // to find the caller's list.
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_cursorIndexOfUuid)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_cursorIndexOfUuid);
        }
        if (_tmpKey != null) {
          // containsKey keeps a single list per setId, so rows sharing a setId would share one
          // stem list.
          if (!_tmpRelationMap.containsKey(_tmpKey)) {
            _tmpRelationMap.put(_tmpKey, new ArrayList<TrackEntry>());
          }
        }
      }
      _stmt.reset();
      // Stems are fetched by setId before the second walk; that fetch resolves each stem's audio
      // file in turn, so one call here issues three levels of queries.
      __fetchRelationshipStems(_connection, _tmpRelationMap);
      while (_stmt.step()) {
        final String _tmpKey_1;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null;
        } else {
          _tmpKey_1 = _stmt.getText(_itemKeyIndex);
        }
        if (_tmpKey_1 != null) {
          final ArrayList<TrackGroup> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            StemRequest _tmpFirst;
            // sourceAudioFileId matched the IN list, so it is not NULL and this test never takes
            // the null branch.
            if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfSourceAudioFileId) && _stmt.isNull(_cursorIndexOfStemType)) {
              _tmpFirst = null;
            } else {
              final UUID _tmpUuid;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpUuid = TypeConverters.stringToUuid(_tmp);
              final UniqueId _tmpAudioFileId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfSourceAudioFileId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfSourceAudioFileId);
              }
              _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
              final Quality _tmpStemType;
              if (_stmt.isNull(_cursorIndexOfStemType)) {
                _tmpStemType = null;
              } else {
                // A NULL modelType stays null; any other text goes through the strict name switch
                // and throws if unknown.
                _tmpStemType = __Mixdown_Quality_stringToEnum(_stmt.getText(_cursorIndexOfStemType));
              }
              _tmpFirst = new StemRequest(_tmpUuid,_tmpAudioFileId,_tmpStemType);
            }
            ArrayList<TrackEntry> _tmpSecond;
            final String _tmpKey_2;
            if (_stmt.isNull(_cursorIndexOfUuid)) {
              _tmpKey_2 = null;
            } else {
              _tmpKey_2 = _stmt.getText(_cursorIndexOfUuid);
            }
            // A NULL setId was never put in the stem map, so it gets a fresh empty list here.
            if (_tmpKey_2 != null) {
              _tmpSecond = _tmpRelationMap.get(_tmpKey_2);
            } else {
              _tmpSecond = new ArrayList<TrackEntry>();
            }
            final TrackGroup _item_1 = new TrackGroup();
            _item_1.track = _tmpFirst;
            _item_1.entries = _tmpSecond;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Case-sensitive inverse of the StemType name mapping; text such as Bass, with a capital letter,
   * throws rather than mapping to bass.
   */
  private StemType __Mixdown_StemType_stringToEnum(final String _value) {
    switch (_value) {
      case "vocals": return StemType.vocals;
      case "unknown": return StemType.unknown;
      case "bass": return StemType.bass;
      case "drums": return StemType.drums;
      case "other": return StemType.other;
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Groups Stems rows by setId into TrackEntry objects, each pairing a StemEntry with the
   * MediaDescriptor of its stemFileId, using the same two walks around a reset as the multitrack
   * fetch.
   */
  private void __fetchRelationshipStems(
      final SQLiteConnection _connection,
      final ArrayMap<String, ArrayList<TrackEntry>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (chunk) -> {
        __fetchRelationshipStems(_connection, chunk);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `stemFileId`,`setId`,`trackType`,`order` FROM `Stems` WHERE `setId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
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
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "setId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions follow the SELECT: stemFileId first, then setId, so the local named for the uuid
      // reads the setId column.
      final int _cursorIndexOfAudioFileId = 0;
      final int _cursorIndexOfUuid = 1;
      final int _cursorIndexOfKind = 2;
      final int _cursorIndexOfIndex = 3;
      final ArrayMap<String, MediaDescriptor> _tmpRelationMap = new ArrayMap<String, MediaDescriptor>();
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_cursorIndexOfAudioFileId);
        }
        if (_tmpKey != null) {
          // Stem audio file ids are collected as keys with null values for the audio file fetch to
          // fill.
          _tmpRelationMap.put(_tmpKey, null);
        }
      }
      _stmt.reset();
      __fetchRelationshipAudioFiles(_connection, _tmpRelationMap);
      while (_stmt.step()) {
        final String _tmpKey_1;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null;
        } else {
          _tmpKey_1 = _stmt.getText(_itemKeyIndex);
        }
        if (_tmpKey_1 != null) {
          final ArrayList<TrackEntry> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            StemEntry _tmpFirst;
            // setId matched the IN list, so it is not NULL and a StemEntry is built for every row.
            if (_stmt.isNull(_cursorIndexOfAudioFileId) && _stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfKind) && _stmt.isNull(_cursorIndexOfIndex)) {
              _tmpFirst = null;
            } else {
              final UniqueId _tmpAudioFileId;
              final String _tmp;
              if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_cursorIndexOfAudioFileId);
              }
              _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp);
              final UUID _tmpSetId;
              final String _tmp_1;
              if (_stmt.isNull(_cursorIndexOfUuid)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
              }
              _tmpSetId = TypeConverters.stringToUuid(_tmp_1);
              final StemType _tmpKind;
              if (_stmt.isNull(_cursorIndexOfKind)) {
                _tmpKind = null;
              } else {
                _tmpKind = __Mixdown_StemType_stringToEnum(_stmt.getText(_cursorIndexOfKind));
              }
              final int _tmpIndex;
              // order is cast from long to int; values outside the int range wrap.
              _tmpIndex = (int) (_stmt.getLong(_cursorIndexOfIndex));
              _tmpFirst = new StemEntry(_tmpAudioFileId,_tmpSetId,_tmpKind,_tmpIndex);
            }
            MediaDescriptor _tmpSecond;
            final String _tmpKey_2;
            if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
              _tmpKey_2 = null;
            } else {
              _tmpKey_2 = _stmt.getText(_cursorIndexOfAudioFileId);
            }
            if (_tmpKey_2 != null) {
              // Stems sharing one stemFileId receive the same descriptor object; a NULL stemFileId
              // or an id with no AudioFiles row leaves audioFile null.
              _tmpSecond = _tmpRelationMap.get(_tmpKey_2);
            } else {
              _tmpSecond = null;
            }
            final TrackEntry _item_1 = new TrackEntry();
            _item_1.track = _tmpFirst;
            _item_1.audioFile = _tmpSecond;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Returns the immutable empty list; the TypeConverters methods used throughout are static calls,
   * so no converter instance is supplied.
   */
  public static List requiredConverters() {
    return Collections.EMPTY_LIST;
  }

  /**
   * Runs the Songs adapter on a writable connection inside a transaction and blocks the calling
   * thread until the row is written or the insert throws.
   */
  @Override
  public void insert(final SpeedProjectEntity entity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfSpeedProjectEntity.insert(_connection, entity);
      return null;
    });
  }

  /**
   * Inserts the markers in list order inside one transaction; if one row conflicts, the exception
   * ends the transaction without committing, so none of this call's markers are kept.
   */
  @Override
  public void insertMarkers(final List<Marker> entities) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfMarker.insert(_connection, entities);
      return null;
    });
  }

  /**
   * Each ProjectRecord in the list becomes one row; an empty list runs the transaction without
   * writing anything.
   */
  @Override
  public void insertMultitrackEntries(final List<ProjectRecord> entity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfProjectRecord.insert(_connection, entity);
      return null;
    });
  }

  /**
   * Writes the set row alone; its stems are inserted separately through insertStems.
   */
  @Override
  public void insertStemSet(final StemRequest entity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfStemRequest.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public void insertStems(final List<StemEntry> entity) {
    // An existing key aborts the batch.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Each StemEntry is stored with its own setId, so all stems of one set must carry that set's
      // uuid for the stem set fetch to find them.
      __insertionAdapterOfStemEntry.insert(_connection, entity);
      return null;
    });
  }

  /**
   * All settings in the list are written in list order within one blocking transaction.
   */
  @Override
  public void insertStemMixerSettings(final List<TrackSettings> trackSettings) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfTrackSettings.insert(_connection, trackSettings);
      return null;
    });
  }

  /**
   * Deletes Songs rows whose uuid matches any given id; this single statement touches no other
   * table.
   */
  @Override
  public void deleteSongs(final List<UniqueId2> songIds) {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM Songs WHERE uuid in (");
    // A null list still gets one placeholder, bound to NULL below, so the statement becomes uuid
    // in (?) and deletes nothing; two ids give in (?,?).
    final int _inputSize = songIds == null ? 1 : songIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text is built before the blocking call; the statement is prepared and run on a
    // writable connection inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (songIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (UniqueId2 _item : songIds) {
            // Ids use fromTitle, the converter the Songs adapter uses for uuid, so the compared
            // text matches what was stored.
            final String _tmp = TypeConverters.fromTitle(_item);
            if (_tmp == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _tmp);
            }
            _argIndex++;
          }
        }
        // A DELETE returns no rows, so one step runs it to completion.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  /**
   * Returns one SongBundle per matching Songs row, in the order SQLite returns them, since there
   * is no ORDER BY. An empty result gives an empty list, and each relationship fetch then returns
   * at once on its empty map.
   */
  @Override
  public List<SongBundle> getSaved() {
    // Only rows with settingType 1 are returned.
    final String _sql = "SELECT * FROM Songs WHERE settingType=1";
    // The flags request a read-only connection inside a transaction, so the Songs query and all
    // the relationship queries read one consistent state of the tables.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SELECT * leaves column order to the table, so indices are looked up by name, and a
        // missing column throws instead of silently reading a wrong field.
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfAudioFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "audioFileId");
        final int _cursorIndexOfLoopFromMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopFrom");
        final int _cursorIndexOfLoopToMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopTo");
        final int _cursorIndexOfIsLoopEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopEnabled");
        final int _cursorIndexOfTrackEffectsSettings = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effects");
        // The column name in each call decides the value, not the local name: this index reads
        // reverseTrack, and the next two read the trim columns.
        final int _cursorIndexOfIsKeepPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reverseTrack");
        final int _cursorIndexOfPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimStartMillis");
        final int _cursorIndexOfSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimEndMillis");
        final int _cursorIndexOfStartTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeInDurationMillis");
        final int _cursorIndexOfEndTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeOutDurationMillis");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingsName");
        final int _cursorIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActiveTrackConfig");
        final int _cursorIndexOfLoopCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingType");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastEdited");
        // One map per relation: the audio file and stem set maps are keyed by the row's
        // audioFileId, the other three by the song uuid. The first walk fills them with
        // placeholder values, and the fetch helpers fill in the results afterwards.
        final ArrayMap<String, MediaDescriptor> _collectionAudiofile = new ArrayMap<String, MediaDescriptor>();
        final ArrayMap<String, ArrayList<TrackPair>> _collectionMultitrackEntries = new ArrayMap<String, ArrayList<TrackPair>>();
        final ArrayMap<String, ArrayList<Marker>> _collectionMarkers = new ArrayMap<String, ArrayList<Marker>>();
        final ArrayMap<String, ArrayList<TrackGroup>> _collectionSetsForTracks = new ArrayMap<String, ArrayList<TrackGroup>>();
        final ArrayMap<String, ArrayList<TrackSettings>> _collectionMixerTracks = new ArrayMap<String, ArrayList<TrackSettings>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey != null) {
            // Songs sharing an audio file collapse to one key here, so that file is looked up
            // once.
            _collectionAudiofile.put(_tmpKey, null);
          }
          final String _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            // containsKey keeps the first list created for a uuid, so rows with the same uuid
            // would share one list.
            if (!_collectionMultitrackEntries.containsKey(_tmpKey_1)) {
              _collectionMultitrackEntries.put(_tmpKey_1, new ArrayList<TrackPair>());
            }
          }
          final String _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionMarkers.containsKey(_tmpKey_2)) {
              _collectionMarkers.put(_tmpKey_2, new ArrayList<Marker>());
            }
          }
          final String _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_3 != null) {
            if (!_collectionSetsForTracks.containsKey(_tmpKey_3)) {
              _collectionSetsForTracks.put(_tmpKey_3, new ArrayList<TrackGroup>());
            }
          }
          final String _tmpKey_4;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            if (!_collectionMixerTracks.containsKey(_tmpKey_4)) {
              _collectionMixerTracks.put(_tmpKey_4, new ArrayList<TrackSettings>());
            }
          }
        }
        // reset rewinds to the first Songs row so the second walk can build bundles once each
        // relation map is filled; without it the loop below would find no rows.
        _stmt.reset();
        // These five calls each work on their own map, so their order among themselves does not
        // matter, but all must finish before the second walk, which only reads the finished maps.
        __fetchRelationshipAudioFiles(_connection, _collectionAudiofile);
        __fetchRelationshipMultitrackEntries(_connection, _collectionMultitrackEntries);
        __fetchRelationshipMarkers(_connection, _collectionMarkers);
        __fetchRelationshipStemSets(_connection, _collectionSetsForTracks);
        __fetchRelationshipStemMixerSettings(_connection, _collectionMixerTracks);
        final List<SongBundle> _result = new ArrayList<SongBundle>();
        while (_stmt.step()) {
          final SpeedProjectEntity _tmpProject;
          // settingType=1 in the WHERE clause keeps that column from being NULL, so this test is
          // false and a SpeedProjectEntity is built for every row.
          if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfAudioFileId) && _stmt.isNull(_cursorIndexOfLoopFromMs) && _stmt.isNull(_cursorIndexOfLoopToMs) && _stmt.isNull(_cursorIndexOfIsLoopEnabled) && _stmt.isNull(_cursorIndexOfTrackEffectsSettings) && _stmt.isNull(_cursorIndexOfIsKeepPitch) && _stmt.isNull(_cursorIndexOfPitch) && _stmt.isNull(_cursorIndexOfSpeed) && _stmt.isNull(_cursorIndexOfStartTimeMs) && _stmt.isNull(_cursorIndexOfEndTimeMs) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfSessionUuid) && _stmt.isNull(_cursorIndexOfLoopCount) && _stmt.isNull(_cursorIndexOfCreatedAt)) {
            _tmpProject = null;
          } else {
            final UniqueId2 _tmpUuid;
            final String _tmp;
            if (_stmt.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_cursorIndexOfUuid);
            }
            // stringToTitle reverses the fromTitle conversion the Songs adapter applied to uuid.
            _tmpUuid = TypeConverters.stringToTitle(_tmp);
            final UniqueId _tmpAudioFileId;
            final String _tmp_1;
            if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _stmt.getText(_cursorIndexOfAudioFileId);
            }
            _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_1);
            final UUID _tmpLastLoopFrom;
            final String _tmp_2;
            if (_stmt.isNull(_cursorIndexOfLoopFromMs)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getText(_cursorIndexOfLoopFromMs);
            }
            _tmpLastLoopFrom = TypeConverters.stringToUuid(_tmp_2);
            final UUID _tmpLastLoopTo;
            final String _tmp_3;
            if (_stmt.isNull(_cursorIndexOfLoopToMs)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getText(_cursorIndexOfLoopToMs);
            }
            _tmpLastLoopTo = TypeConverters.stringToUuid(_tmp_3);
            final boolean _tmpIsLoopEnabled;
            final int _tmp_4;
            _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfIsLoopEnabled));
            _tmpIsLoopEnabled = _tmp_4 != 0;
            final String _tmpTrackEffectsSettings;
            if (_stmt.isNull(_cursorIndexOfTrackEffectsSettings)) {
              _tmpTrackEffectsSettings = null;
            } else {
              _tmpTrackEffectsSettings = _stmt.getText(_cursorIndexOfTrackEffectsSettings);
            }
            final boolean _tmpIsKeepPitch;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfIsKeepPitch));
            _tmpIsKeepPitch = _tmp_5 != 0;
            final double _tmpPitch;
            // The trim columns are read as doubles into the locals named for pitch and speed and
            // passed in those argument positions.
            _tmpPitch = _stmt.getDouble(_cursorIndexOfPitch);
            final double _tmpSpeed;
            _tmpSpeed = _stmt.getDouble(_cursorIndexOfSpeed);
            final long _tmpStartTimeMs;
            _tmpStartTimeMs = _stmt.getLong(_cursorIndexOfStartTimeMs);
            final long _tmpEndTimeMs;
            _tmpEndTimeMs = _stmt.getLong(_cursorIndexOfEndTimeMs);
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            final UUID _tmpSessionUuid;
            final String _tmp_6;
            if (_stmt.isNull(_cursorIndexOfSessionUuid)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _stmt.getText(_cursorIndexOfSessionUuid);
            }
            _tmpSessionUuid = TypeConverters.stringToUuid(_tmp_6);
            final int _tmpLoopCount;
            // The settingType column is read into the setting type field; in these queries it is
            // always 1 because of the WHERE clause.
            _tmpLoopCount = (int) (_stmt.getLong(_cursorIndexOfLoopCount));
            final long _tmpCreatedAt;
            _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            // Argument order differs from column order: settingType and lastEdited come before
            // settingsName and lastActiveTrackConfig, so changing this call means checking the
            // SpeedProjectEntity constructor rather than the SELECT.
            _tmpProject = new SpeedProjectEntity(_tmpUuid,_tmpAudioFileId,_tmpLastLoopFrom,_tmpLastLoopTo,_tmpIsLoopEnabled,_tmpTrackEffectsSettings,_tmpIsKeepPitch,_tmpPitch,_tmpSpeed,_tmpStartTimeMs,_tmpEndTimeMs,_tmpLoopCount,_tmpCreatedAt,_tmpTitle,_tmpSessionUuid);
          }
          final MediaDescriptor _tmpProducesAudiofile;
          final String _tmpKey_5;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_5 != null) {
            // Songs sharing an audioFileId receive the same MediaDescriptor object; an id with no
            // AudioFiles row gives null.
            _tmpProducesAudiofile = _collectionAudiofile.get(_tmpKey_5);
          } else {
            _tmpProducesAudiofile = null;
          }
          final ArrayList<TrackPair> _tmpMultitrackEntriesList;
          final String _tmpKey_6;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            // The map's list object goes into the bundle as is, so each bundle built for the same
            // uuid would share it.
            _tmpMultitrackEntriesList = _collectionMultitrackEntries.get(_tmpKey_6);
          } else {
            _tmpMultitrackEntriesList = new ArrayList<TrackPair>();
          }
          final ArrayList<Marker> _tmpMarkersList;
          final String _tmpKey_7;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_7 != null) {
            _tmpMarkersList = _collectionMarkers.get(_tmpKey_7);
          } else {
            _tmpMarkersList = new ArrayList<Marker>();
          }
          final ArrayList<TrackGroup> _tmpSetsForTracksList;
          final String _tmpKey_8;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_8 = null;
          } else {
            _tmpKey_8 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_8 != null) {
            // Stem sets are looked up by the song's audio file, not its uuid, so songs on the same
            // audio file share one TrackGroup list.
            _tmpSetsForTracksList = _collectionSetsForTracks.get(_tmpKey_8);
          } else {
            _tmpSetsForTracksList = new ArrayList<TrackGroup>();
          }
          final ArrayList<TrackSettings> _tmpMixerTracksList;
          final String _tmpKey_9;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_9 = null;
          } else {
            _tmpKey_9 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_9 != null) {
            _tmpMixerTracksList = _collectionMixerTracks.get(_tmpKey_9);
          } else {
            _tmpMixerTracksList = new ArrayList<TrackSettings>();
          }
          // The bundle takes the song, its audio file, the multitrack pairs as tracks, the markers
          // as entries, the stem set groups, and the mixer settings as analysisResults.
          final SongBundle _item = new SongBundle();
          _item.song = _tmpProject;
          _item.audioFile = _tmpProducesAudiofile;
          _item.tracks = _tmpMultitrackEntriesList;
          _item.entries = _tmpMarkersList;
          _item.trackGroups = _tmpSetsForTracksList;
          _item.analysisResults = _tmpMixerTracksList;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Builds bundles exactly as getSaved does, limited to rows whose audioFileId equals the key; a
   * null key binds NULL, and since = NULL matches nothing the result is an empty list.
   */
  @Override
  public List<SongBundle> getByAudioFile(final UniqueId key) {
    // The LEFT JOIN keeps songs that have no AudioFiles row, and only Songs columns are selected,
    // so the audio file still comes from the later AudioFiles fetch.
    final String _sql = "SELECT Songs.* FROM Songs LEFT JOIN AudioFiles ON Songs.audioFileId==AudioFiles.uuid WHERE settingType=1 AND Songs.audioFileId = ?";
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // fromAudioFileId is the converter the Songs adapter used for audioFileId, so the bound
        // text matches stored values.
        final String _tmp = TypeConverters.fromAudioFileId(key);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfAudioFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "audioFileId");
        final int _cursorIndexOfLoopFromMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopFrom");
        final int _cursorIndexOfLoopToMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopTo");
        final int _cursorIndexOfIsLoopEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopEnabled");
        final int _cursorIndexOfTrackEffectsSettings = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effects");
        final int _cursorIndexOfIsKeepPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reverseTrack");
        final int _cursorIndexOfPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimStartMillis");
        final int _cursorIndexOfSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimEndMillis");
        final int _cursorIndexOfStartTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeInDurationMillis");
        final int _cursorIndexOfEndTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeOutDurationMillis");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingsName");
        final int _cursorIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActiveTrackConfig");
        final int _cursorIndexOfLoopCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingType");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastEdited");
        // Every row here shares the one bound audioFileId, so the audio file and stem set maps end
        // up with at most one key.
        final ArrayMap<String, MediaDescriptor> _collectionAudiofile = new ArrayMap<String, MediaDescriptor>();
        final ArrayMap<String, ArrayList<TrackPair>> _collectionMultitrackEntries = new ArrayMap<String, ArrayList<TrackPair>>();
        final ArrayMap<String, ArrayList<Marker>> _collectionMarkers = new ArrayMap<String, ArrayList<Marker>>();
        final ArrayMap<String, ArrayList<TrackGroup>> _collectionSetsForTracks = new ArrayMap<String, ArrayList<TrackGroup>>();
        final ArrayMap<String, ArrayList<TrackSettings>> _collectionMixerTracks = new ArrayMap<String, ArrayList<TrackSettings>>();
        while (_stmt.step()) {
          final String _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_1 != null) {
            _collectionAudiofile.put(_tmpKey_1, null);
          }
          final String _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionMultitrackEntries.containsKey(_tmpKey_2)) {
              _collectionMultitrackEntries.put(_tmpKey_2, new ArrayList<TrackPair>());
            }
          }
          final String _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_cursorIndexOfUuid);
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
          if (_tmpKey_4 != null) {
            if (!_collectionSetsForTracks.containsKey(_tmpKey_4)) {
              _collectionSetsForTracks.put(_tmpKey_4, new ArrayList<TrackGroup>());
            }
          }
          final String _tmpKey_5;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            if (!_collectionMixerTracks.containsKey(_tmpKey_5)) {
              _collectionMixerTracks.put(_tmpKey_5, new ArrayList<TrackSettings>());
            }
          }
        }
        // Rewinds for the second walk; the bound audio file key stays in place, so the same rows
        // come back.
        _stmt.reset();
        __fetchRelationshipAudioFiles(_connection, _collectionAudiofile);
        __fetchRelationshipMultitrackEntries(_connection, _collectionMultitrackEntries);
        __fetchRelationshipMarkers(_connection, _collectionMarkers);
        __fetchRelationshipStemSets(_connection, _collectionSetsForTracks);
        __fetchRelationshipStemMixerSettings(_connection, _collectionMixerTracks);
        final List<SongBundle> _result = new ArrayList<SongBundle>();
        while (_stmt.step()) {
          final SpeedProjectEntity _tmpProject;
          // Rows here passed the settingType=1 filter, so that column is not NULL and this branch
          // always builds the entity.
          if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfAudioFileId) && _stmt.isNull(_cursorIndexOfLoopFromMs) && _stmt.isNull(_cursorIndexOfLoopToMs) && _stmt.isNull(_cursorIndexOfIsLoopEnabled) && _stmt.isNull(_cursorIndexOfTrackEffectsSettings) && _stmt.isNull(_cursorIndexOfIsKeepPitch) && _stmt.isNull(_cursorIndexOfPitch) && _stmt.isNull(_cursorIndexOfSpeed) && _stmt.isNull(_cursorIndexOfStartTimeMs) && _stmt.isNull(_cursorIndexOfEndTimeMs) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfSessionUuid) && _stmt.isNull(_cursorIndexOfLoopCount) && _stmt.isNull(_cursorIndexOfCreatedAt)) {
            _tmpProject = null;
          } else {
            final UniqueId2 _tmpUuid;
            final String _tmp_1;
            if (_stmt.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
            }
            _tmpUuid = TypeConverters.stringToTitle(_tmp_1);
            final UniqueId _tmpAudioFileId;
            final String _tmp_2;
            if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getText(_cursorIndexOfAudioFileId);
            }
            _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_2);
            final UUID _tmpLastLoopFrom;
            final String _tmp_3;
            if (_stmt.isNull(_cursorIndexOfLoopFromMs)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getText(_cursorIndexOfLoopFromMs);
            }
            _tmpLastLoopFrom = TypeConverters.stringToUuid(_tmp_3);
            final UUID _tmpLastLoopTo;
            final String _tmp_4;
            if (_stmt.isNull(_cursorIndexOfLoopToMs)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _stmt.getText(_cursorIndexOfLoopToMs);
            }
            _tmpLastLoopTo = TypeConverters.stringToUuid(_tmp_4);
            final boolean _tmpIsLoopEnabled;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfIsLoopEnabled));
            _tmpIsLoopEnabled = _tmp_5 != 0;
            final String _tmpTrackEffectsSettings;
            if (_stmt.isNull(_cursorIndexOfTrackEffectsSettings)) {
              _tmpTrackEffectsSettings = null;
            } else {
              _tmpTrackEffectsSettings = _stmt.getText(_cursorIndexOfTrackEffectsSettings);
            }
            final boolean _tmpIsKeepPitch;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfIsKeepPitch));
            _tmpIsKeepPitch = _tmp_6 != 0;
            final double _tmpPitch;
            _tmpPitch = _stmt.getDouble(_cursorIndexOfPitch);
            final double _tmpSpeed;
            _tmpSpeed = _stmt.getDouble(_cursorIndexOfSpeed);
            final long _tmpStartTimeMs;
            _tmpStartTimeMs = _stmt.getLong(_cursorIndexOfStartTimeMs);
            final long _tmpEndTimeMs;
            _tmpEndTimeMs = _stmt.getLong(_cursorIndexOfEndTimeMs);
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            final UUID _tmpSessionUuid;
            final String _tmp_7;
            if (_stmt.isNull(_cursorIndexOfSessionUuid)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getText(_cursorIndexOfSessionUuid);
            }
            _tmpSessionUuid = TypeConverters.stringToUuid(_tmp_7);
            final int _tmpLoopCount;
            _tmpLoopCount = (int) (_stmt.getLong(_cursorIndexOfLoopCount));
            final long _tmpCreatedAt;
            _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            _tmpProject = new SpeedProjectEntity(_tmpUuid,_tmpAudioFileId,_tmpLastLoopFrom,_tmpLastLoopTo,_tmpIsLoopEnabled,_tmpTrackEffectsSettings,_tmpIsKeepPitch,_tmpPitch,_tmpSpeed,_tmpStartTimeMs,_tmpEndTimeMs,_tmpLoopCount,_tmpCreatedAt,_tmpTitle,_tmpSessionUuid);
          }
          final MediaDescriptor _tmpProducesAudiofile;
          final String _tmpKey_6;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_6 != null) {
            // With a single audio file per call, every bundle returned shares this one descriptor
            // object.
            _tmpProducesAudiofile = _collectionAudiofile.get(_tmpKey_6);
          } else {
            _tmpProducesAudiofile = null;
          }
          final ArrayList<TrackPair> _tmpMultitrackEntriesList;
          final String _tmpKey_7;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_7 != null) {
            _tmpMultitrackEntriesList = _collectionMultitrackEntries.get(_tmpKey_7);
          } else {
            _tmpMultitrackEntriesList = new ArrayList<TrackPair>();
          }
          final ArrayList<Marker> _tmpMarkersList;
          final String _tmpKey_8;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_8 = null;
          } else {
            _tmpKey_8 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_8 != null) {
            _tmpMarkersList = _collectionMarkers.get(_tmpKey_8);
          } else {
            _tmpMarkersList = new ArrayList<Marker>();
          }
          final ArrayList<TrackGroup> _tmpSetsForTracksList;
          final String _tmpKey_9;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_9 = null;
          } else {
            _tmpKey_9 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_9 != null) {
            _tmpSetsForTracksList = _collectionSetsForTracks.get(_tmpKey_9);
          } else {
            _tmpSetsForTracksList = new ArrayList<TrackGroup>();
          }
          final ArrayList<TrackSettings> _tmpMixerTracksList;
          final String _tmpKey_10;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_10 = null;
          } else {
            _tmpKey_10 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_10 != null) {
            _tmpMixerTracksList = _collectionMixerTracks.get(_tmpKey_10);
          } else {
            _tmpMixerTracksList = new ArrayList<TrackSettings>();
          }
          final SongBundle _item = new SongBundle();
          _item.song = _tmpProject;
          _item.audioFile = _tmpProducesAudiofile;
          _item.tracks = _tmpMultitrackEntriesList;
          _item.entries = _tmpMarkersList;
          _item.trackGroups = _tmpSetsForTracksList;
          _item.analysisResults = _tmpMixerTracksList;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns the bundle for the first row whose uuid matches and whose settingType is 1, or null
   * when there is no such row.
   */
  @Override
  public SongBundle getBySongId(final UniqueId2 songId) {
    final String _sql = "SELECT * FROM Songs WHERE settingType=1 AND Songs.uuid = ?";
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // fromTitle matches the conversion used when the uuid column was written.
        final String _tmp = TypeConverters.fromTitle(songId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        final int _cursorIndexOfUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uuid");
        final int _cursorIndexOfAudioFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "audioFileId");
        final int _cursorIndexOfLoopFromMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopFrom");
        final int _cursorIndexOfLoopToMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopTo");
        final int _cursorIndexOfIsLoopEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loopEnabled");
        final int _cursorIndexOfTrackEffectsSettings = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effects");
        final int _cursorIndexOfIsKeepPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reverseTrack");
        final int _cursorIndexOfPitch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimStartMillis");
        final int _cursorIndexOfSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trimEndMillis");
        final int _cursorIndexOfStartTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeInDurationMillis");
        final int _cursorIndexOfEndTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fadeOutDurationMillis");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingsName");
        final int _cursorIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActiveTrackConfig");
        final int _cursorIndexOfLoopCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingType");
        final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastEdited");
        // The maps are built as in the list queries, so if several rows shared this uuid, their
        // relations would all be fetched although only the first row is returned.
        final ArrayMap<String, MediaDescriptor> _collectionAudiofile = new ArrayMap<String, MediaDescriptor>();
        final ArrayMap<String, ArrayList<TrackPair>> _collectionMultitrackEntries = new ArrayMap<String, ArrayList<TrackPair>>();
        final ArrayMap<String, ArrayList<Marker>> _collectionMarkers = new ArrayMap<String, ArrayList<Marker>>();
        final ArrayMap<String, ArrayList<TrackGroup>> _collectionSetsForTracks = new ArrayMap<String, ArrayList<TrackGroup>>();
        final ArrayMap<String, ArrayList<TrackSettings>> _collectionMixerTracks = new ArrayMap<String, ArrayList<TrackSettings>>();
        while (_stmt.step()) {
          final String _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_1 != null) {
            _collectionAudiofile.put(_tmpKey_1, null);
          }
          final String _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionMultitrackEntries.containsKey(_tmpKey_2)) {
              _collectionMultitrackEntries.put(_tmpKey_2, new ArrayList<TrackPair>());
            }
          }
          final String _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_cursorIndexOfUuid);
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
          if (_tmpKey_4 != null) {
            if (!_collectionSetsForTracks.containsKey(_tmpKey_4)) {
              _collectionSetsForTracks.put(_tmpKey_4, new ArrayList<TrackGroup>());
            }
          }
          final String _tmpKey_5;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            if (!_collectionMixerTracks.containsKey(_tmpKey_5)) {
              _collectionMixerTracks.put(_tmpKey_5, new ArrayList<TrackSettings>());
            }
          }
        }
        _stmt.reset();
        __fetchRelationshipAudioFiles(_connection, _collectionAudiofile);
        __fetchRelationshipMultitrackEntries(_connection, _collectionMultitrackEntries);
        __fetchRelationshipMarkers(_connection, _collectionMarkers);
        __fetchRelationshipStemSets(_connection, _collectionSetsForTracks);
        __fetchRelationshipStemMixerSettings(_connection, _collectionMixerTracks);
        // A single step instead of a loop: only the first row becomes a bundle and any later rows
        // are ignored.
        if (_stmt.step()) {
          final SpeedProjectEntity _tmpProject;
          // As in the other reads, the settingType filter rules out the all-NULL case, so the
          // entity is always built here.
          if (_stmt.isNull(_cursorIndexOfUuid) && _stmt.isNull(_cursorIndexOfAudioFileId) && _stmt.isNull(_cursorIndexOfLoopFromMs) && _stmt.isNull(_cursorIndexOfLoopToMs) && _stmt.isNull(_cursorIndexOfIsLoopEnabled) && _stmt.isNull(_cursorIndexOfTrackEffectsSettings) && _stmt.isNull(_cursorIndexOfIsKeepPitch) && _stmt.isNull(_cursorIndexOfPitch) && _stmt.isNull(_cursorIndexOfSpeed) && _stmt.isNull(_cursorIndexOfStartTimeMs) && _stmt.isNull(_cursorIndexOfEndTimeMs) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfSessionUuid) && _stmt.isNull(_cursorIndexOfLoopCount) && _stmt.isNull(_cursorIndexOfCreatedAt)) {
            _tmpProject = null;
          } else {
            final UniqueId2 _tmpUuid;
            final String _tmp_1;
            if (_stmt.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _stmt.getText(_cursorIndexOfUuid);
            }
            _tmpUuid = TypeConverters.stringToTitle(_tmp_1);
            final UniqueId _tmpAudioFileId;
            final String _tmp_2;
            if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getText(_cursorIndexOfAudioFileId);
            }
            _tmpAudioFileId = TypeConverters.stringToAudioFileId(_tmp_2);
            final UUID _tmpLastLoopFrom;
            final String _tmp_3;
            if (_stmt.isNull(_cursorIndexOfLoopFromMs)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getText(_cursorIndexOfLoopFromMs);
            }
            _tmpLastLoopFrom = TypeConverters.stringToUuid(_tmp_3);
            final UUID _tmpLastLoopTo;
            final String _tmp_4;
            if (_stmt.isNull(_cursorIndexOfLoopToMs)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _stmt.getText(_cursorIndexOfLoopToMs);
            }
            _tmpLastLoopTo = TypeConverters.stringToUuid(_tmp_4);
            final boolean _tmpIsLoopEnabled;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfIsLoopEnabled));
            _tmpIsLoopEnabled = _tmp_5 != 0;
            final String _tmpTrackEffectsSettings;
            if (_stmt.isNull(_cursorIndexOfTrackEffectsSettings)) {
              _tmpTrackEffectsSettings = null;
            } else {
              _tmpTrackEffectsSettings = _stmt.getText(_cursorIndexOfTrackEffectsSettings);
            }
            final boolean _tmpIsKeepPitch;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfIsKeepPitch));
            _tmpIsKeepPitch = _tmp_6 != 0;
            final double _tmpPitch;
            _tmpPitch = _stmt.getDouble(_cursorIndexOfPitch);
            final double _tmpSpeed;
            _tmpSpeed = _stmt.getDouble(_cursorIndexOfSpeed);
            final long _tmpStartTimeMs;
            _tmpStartTimeMs = _stmt.getLong(_cursorIndexOfStartTimeMs);
            final long _tmpEndTimeMs;
            _tmpEndTimeMs = _stmt.getLong(_cursorIndexOfEndTimeMs);
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            final UUID _tmpSessionUuid;
            final String _tmp_7;
            if (_stmt.isNull(_cursorIndexOfSessionUuid)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getText(_cursorIndexOfSessionUuid);
            }
            _tmpSessionUuid = TypeConverters.stringToUuid(_tmp_7);
            final int _tmpLoopCount;
            _tmpLoopCount = (int) (_stmt.getLong(_cursorIndexOfLoopCount));
            final long _tmpCreatedAt;
            _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            _tmpProject = new SpeedProjectEntity(_tmpUuid,_tmpAudioFileId,_tmpLastLoopFrom,_tmpLastLoopTo,_tmpIsLoopEnabled,_tmpTrackEffectsSettings,_tmpIsKeepPitch,_tmpPitch,_tmpSpeed,_tmpStartTimeMs,_tmpEndTimeMs,_tmpLoopCount,_tmpCreatedAt,_tmpTitle,_tmpSessionUuid);
          }
          final MediaDescriptor _tmpProducesAudiofile;
          final String _tmpKey_6;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_6 != null) {
            _tmpProducesAudiofile = _collectionAudiofile.get(_tmpKey_6);
          } else {
            _tmpProducesAudiofile = null;
          }
          final ArrayList<TrackPair> _tmpMultitrackEntriesList;
          final String _tmpKey_7;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_7 != null) {
            _tmpMultitrackEntriesList = _collectionMultitrackEntries.get(_tmpKey_7);
          } else {
            _tmpMultitrackEntriesList = new ArrayList<TrackPair>();
          }
          final ArrayList<Marker> _tmpMarkersList;
          final String _tmpKey_8;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_8 = null;
          } else {
            _tmpKey_8 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_8 != null) {
            _tmpMarkersList = _collectionMarkers.get(_tmpKey_8);
          } else {
            _tmpMarkersList = new ArrayList<Marker>();
          }
          final ArrayList<TrackGroup> _tmpSetsForTracksList;
          final String _tmpKey_9;
          if (_stmt.isNull(_cursorIndexOfAudioFileId)) {
            _tmpKey_9 = null;
          } else {
            _tmpKey_9 = _stmt.getText(_cursorIndexOfAudioFileId);
          }
          if (_tmpKey_9 != null) {
            _tmpSetsForTracksList = _collectionSetsForTracks.get(_tmpKey_9);
          } else {
            _tmpSetsForTracksList = new ArrayList<TrackGroup>();
          }
          final ArrayList<TrackSettings> _tmpMixerTracksList;
          final String _tmpKey_10;
          if (_stmt.isNull(_cursorIndexOfUuid)) {
            _tmpKey_10 = null;
          } else {
            _tmpKey_10 = _stmt.getText(_cursorIndexOfUuid);
          }
          if (_tmpKey_10 != null) {
            _tmpMixerTracksList = _collectionMixerTracks.get(_tmpKey_10);
          } else {
            _tmpMixerTracksList = new ArrayList<TrackSettings>();
          }
          final SongBundle _item = new SongBundle();
          _item.song = _tmpProject;
          _item.audioFile = _tmpProducesAudiofile;
          _item.tracks = _tmpMultitrackEntriesList;
          _item.entries = _tmpMarkersList;
          _item.trackGroups = _tmpSetsForTracksList;
          _item.analysisResults = _tmpMixerTracksList;
          // The bundle is returned from inside the try, and the finally block still closes the
          // statement first.
          return _item;
        }
        // No matching row gives null; the relation fetches above still ran but met empty maps and
        // returned immediately.
        return null;
      } finally {
        // Closes the statement whether a bundle, null or an exception leaves the block.
        _stmt.close();
      }
    });
  }
}
