/*
 * Defines the Room database behind twelve tables of songs, audio files, stems, markers, playlists
 * and export and separation jobs, and hands out one shared instance of each DAO. The open delegate
 * builds the schema with CREATE statements, turns foreign-key enforcement on each time a
 * connection opens, and checks on request that every table's columns, keys and indices match what
 * it expects. The schema is written twice, as SQL in createAllTables and as TableInfo expectations
 * in onValidateSchema, so the two must be edited together. clearAllTables empties every table in
 * one transaction and then compacts the file, and the six DAO getters create their implementations
 * lazily under a lock on this instance.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import android.os.Build;
import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDb_Impl extends RoomDb {
  // Each DAO field starts null and is set once by its getter below. volatile lets a getter's
  // unlocked first read see a fully built instance that another thread published inside the
  // synchronized block.
  private volatile ProjectDao projectDao;

  private volatile ProjectDao2 songBundleDao;

  private volatile ProjectStore separationJobDao;

  private volatile SongDao audioFileDao;

  private volatile ExportJobDao exportJobDao;

  private volatile PlaylistDao playlistDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument, 30, is the schema version handed to Room. The second string is the same
    // text that createAllTables writes into room_master_table, so the two literals must stay
    // identical.
    return new RoomOpenDelegate(30, "e5a0315af8ec650df421bf27c4012002", "8cc24a75a3be0b8c5e0d56d35b1b997a") {
      // Every statement uses IF NOT EXISTS, so running this on a file that already holds some of
      // these tables or indices skips them instead of failing. Songs names AudioFiles in a foreign
      // key before AudioFiles exists, which SQLite accepts because it checks references when rows
      // change, not when a table is created.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // The FOREIGN KEY to AudioFiles uses ON DELETE NO ACTION, unlike the CASCADE keys on the
        // other tables. While foreign keys are on, deleting an AudioFiles row that some Songs row
        // still names is rejected. Inserts that leave out trimEndMillis store -1, and those that
        // leave out the trim start or fade columns store 0.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Songs` (`uuid` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, `loopFrom` TEXT, `loopTo` TEXT, `loopEnabled` INTEGER NOT NULL, `effects` TEXT, `reverseTrack` INTEGER NOT NULL, `trimStartMillis` REAL NOT NULL DEFAULT 0, `trimEndMillis` REAL NOT NULL DEFAULT -1, `fadeInDurationMillis` INTEGER NOT NULL DEFAULT 0, `fadeOutDurationMillis` INTEGER NOT NULL DEFAULT 0, `settingsName` TEXT, `lastActiveTrackConfig` TEXT, `settingType` INTEGER NOT NULL, `lastEdited` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Each foreign-key child column gets its own index, and onValidateSchema expects every one
        // of them by name. Without these, a cascade from the parent table would have to scan the
        // whole child table.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Songs_audioFileId` ON `Songs` (`audioFileId`)");
        // AudioFiles has no foreign keys, so it is a root table. Deleting one of its rows cascades
        // into Fingerprints, MultitrackEntries, StemSets, Stems and SeparationJobs.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `AudioFiles` (`uuid` TEXT NOT NULL, `uri` TEXT NOT NULL, `originalUri` TEXT NOT NULL, `title` TEXT, `artist` TEXT, PRIMARY KEY(`uuid`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Fingerprints` (`uuid` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, `fingerprint` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Fingerprints_audioFileId` ON `Fingerprints` (`audioFileId`)");
        // `order` is back-quoted because ORDER is an SQL keyword. Each entry points both to a
        // Songs row through parentId and to an AudioFiles row through trackId, and deleting either
        // parent removes the entry.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `MultitrackEntries` (`uuid` TEXT NOT NULL, `order` INTEGER NOT NULL DEFAULT 0, `parentId` TEXT NOT NULL, `trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, `trimStartMillis` INTEGER NOT NULL DEFAULT 0, `trimEndMillis` INTEGER NOT NULL DEFAULT -1, `fadeInMillis` INTEGER NOT NULL DEFAULT 0, `fadeOutMillis` INTEGER NOT NULL DEFAULT 0, `gainDbs` REAL NOT NULL DEFAULT 0, `mute` INTEGER NOT NULL DEFAULT 0, `solo` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uuid`), FOREIGN KEY(`parentId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trackId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_parentId` ON `MultitrackEntries` (`parentId`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_trackId` ON `MultitrackEntries` (`trackId`)");
        // The primary key column here is setId rather than uuid. Stems refers to it under that
        // same column name.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `StemSets` (`setId` TEXT NOT NULL, `sourceAudioFileId` TEXT NOT NULL, `modelType` TEXT, PRIMARY KEY(`setId`), FOREIGN KEY(`sourceAudioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_StemSets_sourceAudioFileId` ON `StemSets` (`sourceAudioFileId`)");
        // The composite key (stemFileId, setId) lets one audio file appear in several stem sets,
        // but only once in each set. The column order matters because StemMixerSettings refers to
        // this pair in the same order.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Stems` (`stemFileId` TEXT NOT NULL, `setId` TEXT NOT NULL, `trackType` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`stemFileId`, `setId`), FOREIGN KEY(`setId`) REFERENCES `StemSets`(`setId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`stemFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Stems_setId` ON `Stems` (`setId`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Stems_stemFileId` ON `Stems` (`stemFileId`)");
        // The key is (stemId, songId), so a song holds at most one setting per stem file, even
        // across sets. The two-column foreign key pairs stemId with stemFileId and stemSetId with
        // setId, following the order of the Stems key. Deleting either the stem or the song drops
        // the setting.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `StemMixerSettings` (`stemSetId` TEXT NOT NULL, `stemId` TEXT NOT NULL, `songId` TEXT NOT NULL, `gainDbs` REAL NOT NULL DEFAULT 0, `mute` INTEGER NOT NULL DEFAULT 0, `solo` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`stemId`, `songId`), FOREIGN KEY(`stemId`, `stemSetId`) REFERENCES `Stems`(`stemFileId`, `setId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_StemMixerSettings_stemId_stemSetId` ON `StemMixerSettings` (`stemId`, `stemSetId`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_StemMixerSettings_songId` ON `StemMixerSettings` (`songId`)");
        // The key (uuid, songId) allows the same marker uuid under different songs. Deleting the
        // song removes all of its markers.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Markers` (`uuid` TEXT NOT NULL, `songId` TEXT NOT NULL, `label` TEXT NOT NULL, `positionMillis` REAL NOT NULL, PRIMARY KEY(`uuid`, `songId`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Markers_songId` ON `Markers` (`songId`)");
        // Playlists has no foreign keys. systemPlaylistId is a nullable INTEGER that nothing here
        // constrains.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Playlists` (`uuid` TEXT NOT NULL, `title` TEXT, `systemPlaylistId` INTEGER, PRIMARY KEY(`uuid`))");
        // playlistId may be NULL, and SQLite skips the foreign-key check for a row whose key
        // column is NULL. An entry with a null playlistId therefore belongs to no playlist and is
        // removed only when its song is deleted.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `PlaylistEntries` (`uuid` TEXT NOT NULL, `playlistId` TEXT, `songId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlists`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_songId` ON `PlaylistEntries` (`songId`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_playlistId` ON `PlaylistEntries` (`playlistId`)");
        // Every export job hangs off one song and is deleted with it. status and songId are the
        // only NOT NULL columns besides the key and the two INTEGER settings.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `ExportJobs` (`uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `songId` TEXT NOT NULL, `target` TEXT, `stereoOutput` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `exportType` TEXT, `pitchAlgorithm` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `albumArtist` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_ExportJobs_songId` ON `ExportJobs` (`songId`)");
        // progress defaults to -1 when an insert omits it. A job is removed when its AudioFiles
        // row is deleted.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `SeparationJobs` (`uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, `progress` INTEGER NOT NULL DEFAULT -1, `modelType` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_SeparationJobs_audioFileId` ON `SeparationJobs` (`audioFileId`)");
        // room_master_table sits outside the twelve entity tables. dropAllTables, clearAllTables
        // and the invalidation tracker do not list it.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row, so running this again
        // overwrites the stored string instead of adding a second row.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e5a0315af8ec650df421bf27c4012002')");
      }

      // Only the twelve entity tables are dropped, and room_master_table is kept. SQLite removes
      // each table's indices along with it, so no separate DROP INDEX is needed.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Songs`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `AudioFiles`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Fingerprints`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `MultitrackEntries`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `StemSets`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Stems`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `StemMixerSettings`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Markers`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Playlists`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `PlaylistEntries`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `ExportJobs`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `SeparationJobs`");
      }

      // Left empty because createAllTables already builds the whole schema.
      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        SQLite.execSQL(db, "PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
      }

      // Runs after migrations finish. It removes any full-text-search sync triggers that DBUtil
      // finds on the connection.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks the twelve tables in a fixed order, each by building the expected TableInfo and
      // comparing it with TableInfo.read on the live file. It returns at the first mismatch, with
      // a message holding both descriptions. So if Songs and Markers both differ, only the Songs
      // mismatch is reported.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection db) {
        // The map capacity matches the column count of 15. Keys are column names, so column order
        // in the CREATE statement does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsSongs = new HashMap<>(15);
        // The arguments are name, declared type, NOT NULL, and the 1-based position in the primary
        // key, where 0 means not part of the key. The fifth argument is the default as SQL text.
        _columnsSongs.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("audioFileId", new TableInfo.Column("audioFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("loopFrom", new TableInfo.Column("loopFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("loopTo", new TableInfo.Column("loopTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("loopEnabled", new TableInfo.Column("loopEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("effects", new TableInfo.Column("effects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("reverseTrack", new TableInfo.Column("reverseTrack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match the literal DEFAULT 0 in createAllTables. Editing only one of
        // the two makes validation fail on every newly created database.
        _columnsSongs.put("trimStartMillis", new TableInfo.Column("trimStartMillis", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("trimEndMillis", new TableInfo.Column("trimEndMillis", "REAL", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("fadeInDurationMillis", new TableInfo.Column("fadeInDurationMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("fadeOutDurationMillis", new TableInfo.Column("fadeOutDurationMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("settingsName", new TableInfo.Column("settingsName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("lastActiveTrackConfig", new TableInfo.Column("lastActiveTrackConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("settingType", new TableInfo.Column("settingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongs.put("lastEdited", new TableInfo.Column("lastEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The TableInfo.ForeignKey arguments are the referenced table, the ON DELETE action, the
        // ON UPDATE action, the local columns and the referenced columns.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSongs = new HashSet<>(1);
        // Both actions are "NO ACTION" to match the Songs DDL. A Songs row therefore blocks
        // deletion of its audio file instead of cascading.
        _foreignKeysSongs.add(new TableInfo.ForeignKey("AudioFiles", "NO ACTION", "NO ACTION", Arrays.asList("audioFileId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesSongs = new HashSet<>(1);
        // The arguments are the index name, false for a non-unique index, the indexed columns and
        // their sort orders. The name must equal the one in CREATE INDEX.
        _indicesSongs.add(new TableInfo.Index("index_Songs_audioFileId", false, Arrays.asList("audioFileId"), Arrays.asList("ASC")));
        final TableInfo _infoSongs = new TableInfo("Songs", _columnsSongs, _foreignKeysSongs, _indicesSongs);
        // TableInfo.read inspects the table as it exists on this connection. That lets a migration
        // that left the table in a different shape be caught here.
        final TableInfo _existingSongs = TableInfo.read(db, "Songs");
        // The failure text begins with the table name followed by the entity class in parentheses.
        // It then prints the expected and found descriptions.
        if (!_infoSongs.equals(_existingSongs)) {
          return new RoomOpenDelegate.ValidationResult(false, "Songs(com.gartetec.speedadjuster.persistence.roomdb.RSong).\n"
                  + " Expected:\n" + _infoSongs + "\n"
                  + " Found:\n" + _existingSongs);
        }
        final HashMap<String, TableInfo.Column> _columnsAudioFiles = new HashMap<>(5);
        _columnsAudioFiles.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFiles.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFiles.put("originalUri", new TableInfo.Column("originalUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFiles.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFiles.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioFiles = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesAudioFiles = new HashSet<>(0);
        final TableInfo _infoAudioFiles = new TableInfo("AudioFiles", _columnsAudioFiles, _foreignKeysAudioFiles, _indicesAudioFiles);
        final TableInfo _existingAudioFiles = TableInfo.read(db, "AudioFiles");
        if (!_infoAudioFiles.equals(_existingAudioFiles)) {
          return new RoomOpenDelegate.ValidationResult(false, "AudioFiles(com.gartetec.speedadjuster.persistence.roomdb.RAudioFile).\n"
                  + " Expected:\n" + _infoAudioFiles + "\n"
                  + " Found:\n" + _existingAudioFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsFingerprints = new HashMap<>(3);
        _columnsFingerprints.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFingerprints.put("audioFileId", new TableInfo.Column("audioFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFingerprints.put("fingerprint", new TableInfo.Column("fingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFingerprints = new HashSet<>(1);
        // "CASCADE" comes first because the second argument is the delete action. It matches ON
        // DELETE CASCADE in the DDL.
        _foreignKeysFingerprints.add(new TableInfo.ForeignKey("AudioFiles", "CASCADE", "NO ACTION", Arrays.asList("audioFileId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesFingerprints = new HashSet<>(1);
        _indicesFingerprints.add(new TableInfo.Index("index_Fingerprints_audioFileId", false, Arrays.asList("audioFileId"), Arrays.asList("ASC")));
        final TableInfo _infoFingerprints = new TableInfo("Fingerprints", _columnsFingerprints, _foreignKeysFingerprints, _indicesFingerprints);
        final TableInfo _existingFingerprints = TableInfo.read(db, "Fingerprints");
        if (!_infoFingerprints.equals(_existingFingerprints)) {
          return new RoomOpenDelegate.ValidationResult(false, "Fingerprints(com.gartetec.speedadjuster.persistence.roomdb.RFingerprint).\n"
                  + " Expected:\n" + _infoFingerprints + "\n"
                  + " Found:\n" + _existingFingerprints);
        }
        final HashMap<String, TableInfo.Column> _columnsMultitrackEntries = new HashMap<>(12);
        _columnsMultitrackEntries.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The `order` column's default "0" is checked just like any other column default.
        _columnsMultitrackEntries.put("order", new TableInfo.Column("order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("startTimeMillis", new TableInfo.Column("startTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("trimStartMillis", new TableInfo.Column("trimStartMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("trimEndMillis", new TableInfo.Column("trimEndMillis", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("fadeInMillis", new TableInfo.Column("fadeInMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("fadeOutMillis", new TableInfo.Column("fadeOutMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("gainDbs", new TableInfo.Column("gainDbs", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMultitrackEntries.put("solo", new TableInfo.Column("solo", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMultitrackEntries = new HashSet<>(2);
        _foreignKeysMultitrackEntries.add(new TableInfo.ForeignKey("Songs", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("uuid")));
        _foreignKeysMultitrackEntries.add(new TableInfo.ForeignKey("AudioFiles", "CASCADE", "NO ACTION", Arrays.asList("trackId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesMultitrackEntries = new HashSet<>(2);
        _indicesMultitrackEntries.add(new TableInfo.Index("index_MultitrackEntries_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        _indicesMultitrackEntries.add(new TableInfo.Index("index_MultitrackEntries_trackId", false, Arrays.asList("trackId"), Arrays.asList("ASC")));
        final TableInfo _infoMultitrackEntries = new TableInfo("MultitrackEntries", _columnsMultitrackEntries, _foreignKeysMultitrackEntries, _indicesMultitrackEntries);
        final TableInfo _existingMultitrackEntries = TableInfo.read(db, "MultitrackEntries");
        if (!_infoMultitrackEntries.equals(_existingMultitrackEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "MultitrackEntries(com.gartetec.speedadjuster.persistence.roomdb.RMultitrackEntry).\n"
                  + " Expected:\n" + _infoMultitrackEntries + "\n"
                  + " Found:\n" + _existingMultitrackEntries);
        }
        final HashMap<String, TableInfo.Column> _columnsStemSets = new HashMap<>(3);
        _columnsStemSets.put("setId", new TableInfo.Column("setId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStemSets.put("sourceAudioFileId", new TableInfo.Column("sourceAudioFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStemSets.put("modelType", new TableInfo.Column("modelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStemSets = new HashSet<>(1);
        _foreignKeysStemSets.add(new TableInfo.ForeignKey("AudioFiles", "CASCADE", "NO ACTION", Arrays.asList("sourceAudioFileId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesStemSets = new HashSet<>(1);
        _indicesStemSets.add(new TableInfo.Index("index_StemSets_sourceAudioFileId", false, Arrays.asList("sourceAudioFileId"), Arrays.asList("ASC")));
        final TableInfo _infoStemSets = new TableInfo("StemSets", _columnsStemSets, _foreignKeysStemSets, _indicesStemSets);
        final TableInfo _existingStemSets = TableInfo.read(db, "StemSets");
        if (!_infoStemSets.equals(_existingStemSets)) {
          return new RoomOpenDelegate.ValidationResult(false, "StemSets(com.gartetec.speedadjuster.persistence.roomdb.RStemSet).\n"
                  + " Expected:\n" + _infoStemSets + "\n"
                  + " Found:\n" + _existingStemSets);
        }
        final HashMap<String, TableInfo.Column> _columnsStems = new HashMap<>(4);
        // Positions 1 and 2 encode PRIMARY KEY(`stemFileId`, `setId`) in that order. Swapping them
        // would describe a different key and fail the comparison.
        _columnsStems.put("stemFileId", new TableInfo.Column("stemFileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStems.put("setId", new TableInfo.Column("setId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStems.put("trackType", new TableInfo.Column("trackType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStems.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStems = new HashSet<>(2);
        _foreignKeysStems.add(new TableInfo.ForeignKey("StemSets", "CASCADE", "NO ACTION", Arrays.asList("setId"), Arrays.asList("setId")));
        _foreignKeysStems.add(new TableInfo.ForeignKey("AudioFiles", "CASCADE", "NO ACTION", Arrays.asList("stemFileId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesStems = new HashSet<>(2);
        _indicesStems.add(new TableInfo.Index("index_Stems_setId", false, Arrays.asList("setId"), Arrays.asList("ASC")));
        _indicesStems.add(new TableInfo.Index("index_Stems_stemFileId", false, Arrays.asList("stemFileId"), Arrays.asList("ASC")));
        final TableInfo _infoStems = new TableInfo("Stems", _columnsStems, _foreignKeysStems, _indicesStems);
        final TableInfo _existingStems = TableInfo.read(db, "Stems");
        if (!_infoStems.equals(_existingStems)) {
          return new RoomOpenDelegate.ValidationResult(false, "Stems(com.gartetec.speedadjuster.persistence.roomdb.RStem).\n"
                  + " Expected:\n" + _infoStems + "\n"
                  + " Found:\n" + _existingStems);
        }
        final HashMap<String, TableInfo.Column> _columnsStemMixerSettings = new HashMap<>(6);
        // stemSetId has key position 0 because the primary key is (stemId, songId). It takes part
        // in the foreign key to Stems but not in the primary key.
        _columnsStemMixerSettings.put("stemSetId", new TableInfo.Column("stemSetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStemMixerSettings.put("stemId", new TableInfo.Column("stemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStemMixerSettings.put("songId", new TableInfo.Column("songId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStemMixerSettings.put("gainDbs", new TableInfo.Column("gainDbs", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStemMixerSettings.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStemMixerSettings.put("solo", new TableInfo.Column("solo", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStemMixerSettings = new HashSet<>(2);
        // The two column lists are paired by index, so stemId maps to stemFileId and stemSetId
        // maps to setId, as in the DDL.
        _foreignKeysStemMixerSettings.add(new TableInfo.ForeignKey("Stems", "CASCADE", "NO ACTION", Arrays.asList("stemId", "stemSetId"), Arrays.asList("stemFileId", "setId")));
        _foreignKeysStemMixerSettings.add(new TableInfo.ForeignKey("Songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesStemMixerSettings = new HashSet<>(2);
        _indicesStemMixerSettings.add(new TableInfo.Index("index_StemMixerSettings_stemId_stemSetId", false, Arrays.asList("stemId", "stemSetId"), Arrays.asList("ASC", "ASC")));
        _indicesStemMixerSettings.add(new TableInfo.Index("index_StemMixerSettings_songId", false, Arrays.asList("songId"), Arrays.asList("ASC")));
        final TableInfo _infoStemMixerSettings = new TableInfo("StemMixerSettings", _columnsStemMixerSettings, _foreignKeysStemMixerSettings, _indicesStemMixerSettings);
        final TableInfo _existingStemMixerSettings = TableInfo.read(db, "StemMixerSettings");
        if (!_infoStemMixerSettings.equals(_existingStemMixerSettings)) {
          return new RoomOpenDelegate.ValidationResult(false, "StemMixerSettings(com.gartetec.speedadjuster.persistence.roomdb.RStemMixerSetting).\n"
                  + " Expected:\n" + _infoStemMixerSettings + "\n"
                  + " Found:\n" + _existingStemMixerSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsMarkers = new HashMap<>(4);
        _columnsMarkers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // songId is the second key column. This encodes PRIMARY KEY(`uuid`, `songId`) for Markers.
        _columnsMarkers.put("songId", new TableInfo.Column("songId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarkers.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarkers.put("positionMillis", new TableInfo.Column("positionMillis", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarkers = new HashSet<>(1);
        _foreignKeysMarkers.add(new TableInfo.ForeignKey("Songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesMarkers = new HashSet<>(1);
        _indicesMarkers.add(new TableInfo.Index("index_Markers_songId", false, Arrays.asList("songId"), Arrays.asList("ASC")));
        final TableInfo _infoMarkers = new TableInfo("Markers", _columnsMarkers, _foreignKeysMarkers, _indicesMarkers);
        final TableInfo _existingMarkers = TableInfo.read(db, "Markers");
        if (!_infoMarkers.equals(_existingMarkers)) {
          return new RoomOpenDelegate.ValidationResult(false, "Markers(com.gartetec.speedadjuster.persistence.roomdb.RMarker).\n"
                  + " Expected:\n" + _infoMarkers + "\n"
                  + " Found:\n" + _existingMarkers);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<>(3);
        _columnsPlaylists.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylists.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylists.put("systemPlaylistId", new TableInfo.Column("systemPlaylistId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<>(0);
        final TableInfo _infoPlaylists = new TableInfo("Playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(db, "Playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return new RoomOpenDelegate.ValidationResult(false, "Playlists(com.gartetec.speedadjuster.persistence.roomdb.RPlaylist).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistEntries = new HashMap<>(4);
        _columnsPlaylistEntries.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The false NOT NULL flag matches the nullable playlistId in the DDL, which allows entries
        // that sit in no playlist.
        _columnsPlaylistEntries.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistEntries.put("songId", new TableInfo.Column("songId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistEntries.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistEntries = new HashSet<>(2);
        _foreignKeysPlaylistEntries.add(new TableInfo.ForeignKey("Songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("uuid")));
        _foreignKeysPlaylistEntries.add(new TableInfo.ForeignKey("Playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPlaylistEntries = new HashSet<>(2);
        _indicesPlaylistEntries.add(new TableInfo.Index("index_PlaylistEntries_songId", false, Arrays.asList("songId"), Arrays.asList("ASC")));
        _indicesPlaylistEntries.add(new TableInfo.Index("index_PlaylistEntries_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
        final TableInfo _infoPlaylistEntries = new TableInfo("PlaylistEntries", _columnsPlaylistEntries, _foreignKeysPlaylistEntries, _indicesPlaylistEntries);
        final TableInfo _existingPlaylistEntries = TableInfo.read(db, "PlaylistEntries");
        if (!_infoPlaylistEntries.equals(_existingPlaylistEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "PlaylistEntries(com.gartetec.speedadjuster.persistence.roomdb.RPlaylistEntry).\n"
                  + " Expected:\n" + _infoPlaylistEntries + "\n"
                  + " Found:\n" + _existingPlaylistEntries);
        }
        final HashMap<String, TableInfo.Column> _columnsExportJobs = new HashMap<>(12);
        _columnsExportJobs.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("songId", new TableInfo.Column("songId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("stereoOutput", new TableInfo.Column("stereoOutput", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("exportType", new TableInfo.Column("exportType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("pitchAlgorithm", new TableInfo.Column("pitchAlgorithm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportJobs.put("albumArtist", new TableInfo.Column("albumArtist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExportJobs = new HashSet<>(1);
        _foreignKeysExportJobs.add(new TableInfo.ForeignKey("Songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesExportJobs = new HashSet<>(1);
        _indicesExportJobs.add(new TableInfo.Index("index_ExportJobs_songId", false, Arrays.asList("songId"), Arrays.asList("ASC")));
        final TableInfo _infoExportJobs = new TableInfo("ExportJobs", _columnsExportJobs, _foreignKeysExportJobs, _indicesExportJobs);
        final TableInfo _existingExportJobs = TableInfo.read(db, "ExportJobs");
        if (!_infoExportJobs.equals(_existingExportJobs)) {
          return new RoomOpenDelegate.ValidationResult(false, "ExportJobs(com.gartetec.speedadjuster.persistence.roomdb.RExportJob).\n"
                  + " Expected:\n" + _infoExportJobs + "\n"
                  + " Found:\n" + _existingExportJobs);
        }
        final HashMap<String, TableInfo.Column> _columnsSeparationJobs = new HashMap<>(5);
        _columnsSeparationJobs.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeparationJobs.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeparationJobs.put("audioFileId", new TableInfo.Column("audioFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "-1" mirrors DEFAULT -1 on SeparationJobs.progress.
        _columnsSeparationJobs.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSeparationJobs.put("modelType", new TableInfo.Column("modelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeparationJobs = new HashSet<>(1);
        _foreignKeysSeparationJobs.add(new TableInfo.ForeignKey("AudioFiles", "CASCADE", "NO ACTION", Arrays.asList("audioFileId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesSeparationJobs = new HashSet<>(1);
        _indicesSeparationJobs.add(new TableInfo.Index("index_SeparationJobs_audioFileId", false, Arrays.asList("audioFileId"), Arrays.asList("ASC")));
        final TableInfo _infoSeparationJobs = new TableInfo("SeparationJobs", _columnsSeparationJobs, _foreignKeysSeparationJobs, _indicesSeparationJobs);
        final TableInfo _existingSeparationJobs = TableInfo.read(db, "SeparationJobs");
        if (!_infoSeparationJobs.equals(_existingSeparationJobs)) {
          return new RoomOpenDelegate.ValidationResult(false, "SeparationJobs(com.gartetec.speedadjuster.persistence.roomdb.RSeparationJob).\n"
                  + " Expected:\n" + _infoSeparationJobs + "\n"
                  + " Found:\n" + _existingSeparationJobs);
        }
        // Reached only when all twelve tables match. The null message goes with a successful
        // result.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  // No shadow tables and no views are registered, so the tracker watches exactly the twelve entity
  // tables named here. A table added to the schema must also be added to this list, or observers
  // will never hear of changes to it.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Songs","AudioFiles","Fingerprints","MultitrackEntries","StemSets","Stems","StemMixerSettings","Markers","Playlists","PlaylistEntries","ExportJobs","SeparationJobs");
  }

  // Empties all twelve tables in a single transaction. On failure the transaction rolls back, and
  // the finally block still restores foreign keys and checkpoints.
  @Override
  public void clearAllTables() {
    // The method refuses to run on the main thread, because the deletes and the VACUUM below can
    // take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API 21 and above, foreign-key checks are deferred to commit. On older versions they are
    // switched off for the whole clear.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // With checks deferred until commit, the deletes below can run in any order. Deleting Songs
      // first while its children still exist causes no violation, since every table is empty by
      // the time the transaction commits.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting parents also fires the ON DELETE CASCADE rules into their children. The explicit
      // DELETE on each child table still clears rows whose parents were never deleted, and it runs
      // even where the cascades are disabled on older devices.
      _db.execSQL("DELETE FROM `Songs`");
      _db.execSQL("DELETE FROM `AudioFiles`");
      _db.execSQL("DELETE FROM `Fingerprints`");
      _db.execSQL("DELETE FROM `MultitrackEntries`");
      _db.execSQL("DELETE FROM `StemSets`");
      _db.execSQL("DELETE FROM `Stems`");
      _db.execSQL("DELETE FROM `StemMixerSettings`");
      _db.execSQL("DELETE FROM `Markers`");
      _db.execSQL("DELETE FROM `Playlists`");
      _db.execSQL("DELETE FROM `PlaylistEntries`");
      _db.execSQL("DELETE FROM `ExportJobs`");
      _db.execSQL("DELETE FROM `SeparationJobs`");
      // Marking success is the last step in the try block. If any DELETE throws, endTransaction
      // rolls everything back and no table is left partly cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This restores enforcement that was turned off before the transaction on older devices.
      // Without it, later writes on this connection would skip every foreign-key check.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this was called inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Each of the six DAO types maps to an empty list, so none of them needs a type converter.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(ProjectDao2.class, java.util.Collections.emptyList());
    _typeConvertersMap.put(ProjectDao.class, java.util.Collections.emptyList());
    _typeConvertersMap.put(SongDao.class, java.util.Collections.emptyList());
    _typeConvertersMap.put(PlaylistDao.class, java.util.Collections.emptyList());
    _typeConvertersMap.put(ExportJobDao.class, java.util.Collections.emptyList());
    _typeConvertersMap.put(ProjectStore.class, java.util.Collections.emptyList());
    return _typeConvertersMap;
  }

  // Returns a new, empty set, so no auto-migration spec classes are required.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  // Builds a new list of thirteen Migration instances on every call. The autoMigrationSpecsMap
  // argument is not read because none of these constructors takes a spec.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<>();
    // The list is in ascending order of the version numbers in the class names.
    _autoMigrations.add(new Migration13To14());
    _autoMigrations.add(new Migration14To15());
    _autoMigrations.add(new Migration15To16());
    _autoMigrations.add(new Migration17To18());
    _autoMigrations.add(new Migration18To19());
    _autoMigrations.add(new Migration22To23());
    _autoMigrations.add(new Migration23To24());
    _autoMigrations.add(new Migration24To25());
    _autoMigrations.add(new Migration25To26());
    _autoMigrations.add(new Migration26To27());
    _autoMigrations.add(new Migration27To28());
    _autoMigrations.add(new Migration28To29());
    _autoMigrations.add(new Migration29To30());
    return _autoMigrations;
  }

  // Double-checked lazy getter, and the other five getters below follow the same pattern. The
  // unlocked read returns at once once the field is set. Otherwise the null check is repeated
  // under the lock, so two threads racing on the first call still build only one RoomAudioFileDao.
  @Override
  public SongDao audioFileDao() {
    if (this.audioFileDao != null) {
      return this.audioFileDao;
    } else {
      // Locking on this instance means the first calls to different DAO getters wait on the same
      // monitor. This is brief, because each one only runs a constructor.
      synchronized(this) {
        // The second check is needed because another thread may have set the field between the
        // unlocked read and acquiring the lock.
        if(this.audioFileDao == null) {
          this.audioFileDao = new RoomAudioFileDao(this);
        }
        return this.audioFileDao;
      }
    }
  }

  // Returns a single ExportJobDaoImpl, built on the first call with the same locking as
  // audioFileDao.
  @Override
  public ExportJobDao exportJobDao() {
    if (this.exportJobDao != null) {
      return this.exportJobDao;
    } else {
      synchronized(this) {
        if(this.exportJobDao == null) {
          this.exportJobDao = new ExportJobDaoImpl(this);
        }
        return this.exportJobDao;
      }
    }
  }

  // Returns a single PlaylistDaoImpl, built lazily under the lock on this instance.
  @Override
  public PlaylistDao playlistDao() {
    if (this.playlistDao != null) {
      return this.playlistDao;
    } else {
      synchronized(this) {
        if(this.playlistDao == null) {
          this.playlistDao = new PlaylistDaoImpl(this);
        }
        return this.playlistDao;
      }
    }
  }

  // The ProjectDao interface is served by a SongRoomDao instance, built once on the first call.
  @Override
  public ProjectDao projectDao() {
    if (this.projectDao != null) {
      return this.projectDao;
    } else {
      synchronized(this) {
        if(this.projectDao == null) {
          this.projectDao = new SongRoomDao(this);
        }
        return this.projectDao;
      }
    }
  }

  // The separationJobDao getter has the return type ProjectStore and builds a SeparationJobDaoImpl
  // once, on the first call.
  @Override
  public ProjectStore separationJobDao() {
    if (this.separationJobDao != null) {
      return this.separationJobDao;
    } else {
      synchronized(this) {
        if(this.separationJobDao == null) {
          this.separationJobDao = new SeparationJobDaoImpl(this);
        }
        return this.separationJobDao;
      }
    }
  }

  // The songBundleDao getter has the return type ProjectDao2 and builds one RoomSongDao lazily,
  // following the pattern of the other getters.
  @Override
  public ProjectDao2 songBundleDao() {
    if (this.songBundleDao != null) {
      return this.songBundleDao;
    } else {
      synchronized(this) {
        if(this.songBundleDao == null) {
          this.songBundleDao = new RoomSongDao(this);
        }
        return this.songBundleDao;
      }
    }
  }
}
