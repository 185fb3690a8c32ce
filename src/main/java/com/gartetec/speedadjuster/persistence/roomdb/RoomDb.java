/*
 * Defines the app's Room database. Abstract getters hand out the DAOs, and the migrations array
 * upgrades older on-device schemas, with each entry moving the schema from one version to the
 * next. Most steps are plain SQL. The 11→12, 19→20, 20→21 and 21→22 steps instead read rows
 * through a Cursor, build new values in Java and write them back. Several steps rebuild a table in
 * the same way: create a copy, fill it, drop the old table, rename the copy and recreate its
 * indexes. insertDefaultSong and the defaultEffects string support the steps that need a Songs row
 * that does not yet exist.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.NamedUuid;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import androidx.room.RoomDatabase;
import playback.service.TrackUtils;

/**
 * Subclasses RoomDatabase and leaves the DAO getters below abstract, for the concrete subclass to
 * implement.
 */
public abstract class RoomDb extends androidx.room.RoomDatabase {

    /**
     * Fixed literal list of ten table names in this order. It is not derived from the schema, so a
     * table that is added or renamed has to be changed here by hand.
     */
    public static final String[] tableNames = new String[]{
            "Songs",
            "AudioFiles",
            "Fingerprints",
            "MultitrackEntries",
            "Markers",
            "Playlists",
            "PlaylistEntries",
            "Stems",
            "StemSets",
            "StemMixerSettings"
    };

    /**
     * Default effect chain as a JSON string, built once when the class loads. insertDefaultSong
     * writes it verbatim into the effects column of each Songs row it creates.
     */
    private static final String defaultEffects = PitchTempo
            .createDefault()
            .getJson()
            .toString();

    public abstract SongDao audioFileDao();

    public abstract PlaylistDao playlistDao();

    public abstract ExportJobDao exportJobDao();

    public abstract ProjectDao projectDao();

    public abstract ProjectStore separationJobDao();

    /**
     * SongRepository takes this DAO for all of its reads and deletes.
     */
    public abstract ProjectDao2 songBundleDao();

    //migrations
    public static final androidx.room.migration.Migration[] migrations = new androidx.room.migration.Migration[]{
            new androidx.room.migration.Migration(1, 2) {
                // Version 1→2 copies the old song table into song2 using an explicit column list,
                // drops song and renames song2 to Songs. Any song column not named in the list
                // does not survive the copy.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //rebuild the song table as Songs
                    database.execSQL("CREATE TABLE song2 (uuid TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, artist TEXT NOT NULL, uri TEXT NOT NULL, playbackTempo REAL NOT NULL, pitchAdjustmentCents INTEGER NOT NULL, loopToMillis REAL, loopFromMillis REAL)");
                    database.execSQL("INSERT INTO song2 (uuid, title, artist, uri, playbackTempo, pitchAdjustmentCents, loopToMillis, loopFromMillis)" + "SELECT uuid, title, artist, uri, playbackTempo, pitchAdjustmentCents, loopToMillis, loopFromMillis FROM song");
                    database.execSQL("DROP TABLE song");
                    database.execSQL("ALTER TABLE song2 RENAME TO Songs;");
                }
            },
            new androidx.room.migration.Migration(2, 3) {
                // Version 2→3 gives every existing row settingType 1 through the column default.
                // The INSERT then adds, for each distinct uri, a copy of that uri's highest-rowid
                // type-1 row as settingType 2, under a random version-4 UUID string built in SQL
                // from randomblob.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("ALTER TABLE Songs ADD COLUMN settingType INTEGER NOT NULL DEFAULT 1");
                    //copy latest settings to playlist
                    database.execSQL("INSERT INTO Songs (uuid, title, artist, uri, playbackTempo, pitchAdjustmentCents, loopToMillis, loopFromMillis, settingType) SELECT lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6))) as UUID, title, artist, uri, playbackTempo, pitchAdjustmentCents, loopToMillis, loopFromMillis, 2 as settingType FROM songs where rowid in (SELECT max(rowid) from songs where settingType=1 group by uri)");
                }
            },
            new androidx.room.migration.Migration(3, 4) {
                // Version 3→4 uses the clock at migration time as the column default. The UPDATE
                // then sets each row to its rowid plus the clock, read a second time, so rows keep
                // their insertion order. For example, with the clock at 1000, rows 1 and 2 get
                // 1001 and 1002.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("ALTER TABLE Songs ADD COLUMN lastEdited INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
                    database.execSQL("UPDATE Songs SET lastEdited=(rowId+" + System.currentTimeMillis() + ")");
                }
            },
            new androidx.room.migration.Migration(4, 5) {
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    // Version 4→5 adds a nullable name, so every existing row holds NULL.
                    database.execSQL("ALTER TABLE Songs ADD COLUMN settingsName TEXT");
                }
            },
            new androidx.room.migration.Migration(5, 6) {
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    // Version 5→6 repoints rows whose uri equals this one fixed resource URI to
                    // TrackUtils.getExampleUri(). That value is spliced into the SQL inside single
                    // quotes.
                    database.execSQL("UPDATE Songs SET uri='" + TrackUtils.getExampleUri() + "' WHERE uri='android.resource://com.gartetec.tempo/2131230746'");
                }
            },
            new androidx.room.migration.Migration(6, 7) {
                // Version 6→7 adds four effect columns with defaults. Existing rows get
                // bassCutEnabled 0, bassCutFrequency 200, and both output flags set to 1.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("ALTER TABLE Songs ADD COLUMN bassCutEnabled INTEGER NOT NULL default 0");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN bassCutFrequency REAL NOT NULL default 200");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN outputCenter INTEGER NOT NULL default 1");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN outputSides INTEGER NOT NULL default 1");
                }
            },
            new androidx.room.migration.Migration(7, 8) {
                // Version 7→8 moves file identity out of Songs into AudioFiles. Each distinct uri
                // gets one AudioFiles row with a random UUID. Its title and artist come from that
                // uri's row with the largest lastEdited, because SQLite takes bare columns from
                // the row that supplies max(). Songs then receive audioFileId by matching on uri,
                // and the table is rebuilt without title and artist.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //audio file entity
                    database.execSQL("CREATE TABLE AudioFiles (uuid TEXT NOT NULL PRIMARY KEY, uri TEXT NOT NULL, title TEXT, artist TEXT)");
                    database.execSQL("INSERT INTO AudioFiles (uuid, uri, title, artist) \n" + "SELECT lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6))) as UUID, uri, title, artist FROM (SELECT uri, title, artist, max(lastEdited) from Songs group by uri )");
                    //add foreign key to song entity
                    database.execSQL("ALTER TABLE Songs ADD COLUMN audioFileId TEXT NOT NULL default 'x' REFERENCES AudioFiles(uuid); ");
                    // Correlated lookup: for each Songs row, the left join finds the AudioFiles
                    // row with the same uri, and GROUP BY uri keeps one row per uri. Every uri
                    // received a row from the INSERT above, so each song finds a match.
                    database.execSQL("UPDATE Songs SET audioFileId = (SELECT afid from (SELECT Songs1.uuid as uuid1, af.uuid as afid from Songs Songs1 left join (SELECT * FROM AudioFiles GROUP BY uri) as af on Songs1.uri = af.uri) WHERE uuid1=Songs.uuid) ");
                    //rebuild the Songs table from a copy
                    database.execSQL("ALTER TABLE Songs RENAME TO SongsOld");
                    // The new Songs keeps uri but drops title and artist, which from this point
                    // live only in AudioFiles.
                    database.execSQL("CREATE TABLE Songs (uuid TEXT NOT NULL, uri TEXT NOT NULL, pitchAdjustmentCents INTEGER NOT NULL, playbackTempo REAL NOT NULL, bassCutEnabled INTEGER NOT NULL, bassCutFrequency REAL NOT NULL, outputCenter INTEGER NOT NULL, outputSides INTEGER NOT NULL, loopFromMillis REAL, loopToMillis REAL, settingsName TEXT, settingType INTEGER NOT NULL, lastEdited INTEGER NOT NULL, audioFileId TEXT NOT NULL default 'x' REFERENCES AudioFiles(uuid), PRIMARY KEY(uuid));");
                    database.execSQL("INSERT INTO Songs(uuid,uri,pitchAdjustmentCents,playbackTempo,bassCutEnabled,bassCutFrequency,outputCenter,outputSides,loopFromMillis,loopToMillis,settingsName,settingType,lastEdited,audioFileId) SELECT uuid,uri,pitchAdjustmentCents,playbackTempo,bassCutEnabled,bassCutFrequency,outputCenter,outputSides,loopFromMillis,loopToMillis,settingsName,settingType,lastEdited,audioFileId FROM SongsOld");
                    // The index name follows Room's index_<table>_<column> pattern for the
                    // audioFileId foreign key.
                    database.execSQL("CREATE INDEX index_Songs_audioFileId ON Songs (audioFileId)");
                }
            },
            // added markers
            new androidx.room.migration.Migration(8, 9) {
                // Version 8→9 turns loop bounds into Markers rows. Songs is rebuilt with loopFrom
                // and loopTo as TEXT marker ids, and loopEnabled is set to 1 for every row. Each
                // non-null loopFromMillis or loopToMillis becomes a marker with an empty label and
                // a random UUID. The song's loopFrom or loopTo then holds that marker's uuid.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("CREATE TABLE Markers (uuid TEXT NOT NULL PRIMARY KEY, songId TEXT NOT NULL, label TEXT NOT NULL, positionMillis REAL NOT NULL, FOREIGN KEY (songId) REFERENCES Songs(uuid) ON DELETE CASCADE)");
                    database.execSQL("CREATE INDEX index_Markers_songId ON Markers (songId)");
                    //delete loop_from, loop_to fields by copying table
                    database.execSQL("ALTER TABLE Songs RENAME TO SongsOldV8");
                    // The renamed table keeps its index under the old name. Index names must be
                    // unique across the schema, so the index is dropped before the new Songs
                    // recreates index_Songs_audioFileId.
                    database.execSQL("DROP INDEX index_Songs_audioFileId");
                    database.execSQL("CREATE TABLE Songs (uuid TEXT NOT NULL, pitchAdjustmentCents INTEGER NOT NULL, playbackTempo REAL NOT NULL, bassCutEnabled INTEGER NOT NULL, bassCutFrequency REAL NOT NULL, outputCenter INTEGER NOT NULL, outputSides INTEGER NOT NULL, loopFrom TEXT, loopTo TEXT, loopEnabled INTEGER NOT NULL, settingsName TEXT, settingType INTEGER NOT NULL, lastEdited INTEGER NOT NULL, audioFileId TEXT NOT NULL default 'x' REFERENCES AudioFiles(uuid), PRIMARY KEY(uuid));");
                    database.execSQL("CREATE INDEX index_Songs_audioFileId ON Songs (audioFileId)");
                    database.execSQL("INSERT INTO Songs(uuid,pitchAdjustmentCents,playbackTempo,bassCutEnabled,bassCutFrequency,outputCenter,outputSides,settingsName,settingType,lastEdited,audioFileId,loopEnabled) SELECT uuid,pitchAdjustmentCents,playbackTempo,bassCutEnabled,bassCutFrequency,outputCenter,outputSides,settingsName,settingType,lastEdited,audioFileId,1 FROM SongsOldV8");
                    //map from and to loops to markers table
                    database.execSQL("CREATE TABLE MarkersLoopFromTmp (uuid TEXT NOT NULL PRIMARY KEY, songId TEXT NOT NULL, label TEXT NOT NULL, positionMillis REAL)");
                    database.execSQL("CREATE TABLE MarkersLoopToTmp (uuid TEXT NOT NULL PRIMARY KEY, songId TEXT NOT NULL, label TEXT NOT NULL, positionMillis REAL)");
                    // Separate temp tables keep the from-markers apart from the to-markers. This
                    // lets the two UPDATEs below find each song's own marker by songId, and each
                    // song contributes at most one row to each table.
                    database.execSQL("INSERT INTO MarkersLoopFromTmp (uuid, songId, label, positionMillis) \n" + "SELECT lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6))) as UUID, SongsOldV8.uuid as songId, '', SongsOldV8.loopFromMillis FROM SongsOldV8 where SongsOldV8.loopFromMillis IS NOT NULL");
                    database.execSQL("INSERT INTO MarkersLoopToTmp (uuid, songId, label, positionMillis) \n" + "SELECT lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6))) as UUID, SongsOldV8.uuid as songId, '', SongsOldV8.loopToMillis FROM SongsOldV8 where SongsOldV8.loopToMillis IS NOT NULL");
                    database.execSQL("INSERT INTO Markers SELECT * FROM MarkersLoopFromTmp");
                    database.execSQL("INSERT INTO Markers SELECT * FROM MarkersLoopToTmp");
                    // The left join yields NULL for songs whose old loopFromMillis was NULL, so
                    // loopFrom stays empty for them. The loopTo update below works the same way.
                    database.execSQL("UPDATE Songs SET loopFrom = (SELECT mid from (SELECT Songs1.uuid as uuid1, MarkersLoopFromTmp.uuid as mid from Songs Songs1 left join MarkersLoopFromTmp on Songs1.uuid = MarkersLoopFromTmp.songId) WHERE uuid1=Songs.uuid) ");
                    database.execSQL("UPDATE Songs SET loopTo = (SELECT mid from (SELECT Songs1.uuid as uuid1, MarkersLoopToTmp.uuid as mid from Songs Songs1 left join MarkersLoopToTmp on Songs1.uuid = MarkersLoopToTmp.songId) WHERE uuid1=Songs.uuid) ");
                    // The temp tables are dropped only after their marker ids have been copied
                    // into Markers and Songs.
                    database.execSQL("DROP TABLE MarkersLoopFromTmp");
                    database.execSQL("DROP TABLE MarkersLoopToTmp");
                }
            },
            new androidx.room.migration.Migration(9, 10) {
                // Version 9→10 replaces the document-provider prefix with EXTERNAL_CONTENT_URI
                // plus '/' and keeps the trailing id. For example, a uri ending in
                // document/audio%3A42 becomes EXTERNAL_CONTENT_URI + '/42'. Rows without the
                // prefix are left unchanged.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //correct storage URI
                    database.execSQL("UPDATE AudioFiles SET uri = REPLACE(uri, 'content://com.android.providers.media.documents/document/audio%3A', '" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/')");
                }
            },
            // 10 -> 11
            new androidx.room.migration.Migration(10, 11) {
                // Version 10→11 gives existing rows eqEnabled 0, presetId 3, masterGain 0 and five
                // zero band gains. The band gains use the comma-separated format that the 11→12
                // step parses.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //track eq settings
                    database.execSQL("ALTER TABLE Songs ADD COLUMN eqEnabled INTEGER NOT NULL default 0");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN presetId INTEGER NOT NULL default 3");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN masterGain REAL NOT NULL default 0");
                    database.execSQL("ALTER TABLE Songs ADD COLUMN bandGains TEXT NOT NULL default '0,0,0,0,0'");
                }
            },
            // 11 -> 12
            new androidx.room.migration.Migration(11, 12) {
                // Version 11→12 rebuilds Songs in Java because ten effect columns are folded into
                // a single JSON effects string per row. Each row is copied into ContentValues and
                // its effect values are passed to EffectJson.createDefaultChain. The old columns
                // are then removed so the remaining keys match the columns of SongsNew, and the
                // row is inserted. The index is recreated at the end because dropping Songs drops
                // it.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //move effect settings into a single effects column
                    database.execSQL("CREATE TABLE SongsNew (uuid TEXT NOT NULL, effects TEXT, loopFrom TEXT, loopTo TEXT, loopEnabled INTEGER NOT NULL, settingsName TEXT, settingType INTEGER NOT NULL, lastEdited INTEGER NOT NULL, audioFileId TEXT NOT NULL default 'x' REFERENCES AudioFiles(uuid), PRIMARY KEY(uuid));");
                    Cursor cursor = database.query("SELECT * FROM SONGS");
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);

                            String bandGainsStr = cv.getAsString("bandGains");
                            double[] bandGains = null;
                            // The bandGains value '0,0,0,0,0' parses to five 0.0 values. A null
                            // column leaves the array null for EqSettings.of. A non-numeric token
                            // throws NumberFormatException and fails the migration.
                            if (bandGainsStr != null) {
                                String[] split = bandGainsStr.split(",");
                                bandGains = new double[split.length];
                                int counter = 0;
                                for (String s : split) {
                                    bandGains[counter++] = Double.parseDouble(s);
                                }
                            }
                            Integer eqPresetId = cv.getAsInteger("presetId");
                            EqSettings eq = EqSettings.of(eqPresetId, bandGains);
                            String effectChain = EffectJson.createDefaultChain(
                                    new Timeline(),
                                    cv.getAsInteger("pitchAdjustmentCents"),
                                    cv.getAsDouble("playbackTempo"),
                                    !cv.getAsBoolean("bassCutEnabled"),
                                    cv.getAsDouble("bassCutFrequency"),
                                    cv.getAsBoolean("eqEnabled"),
                                    eq,
                                    cv.getAsDouble("masterGain"),
                                    cv.getAsBoolean("outputCenter"),
                                    cv.getAsBoolean("outputSides")
                            ).toString();

                            // Without these removals the insert would name columns that SongsNew
                            // does not have. After removal, uuid, loopFrom, loopTo, loopEnabled,
                            // settingsName, settingType, lastEdited and audioFileId remain, plus
                            // effects.
                            cv.remove("pitchAdjustmentCents");
                            cv.remove("playbackTempo");
                            cv.remove("eqEnabled");
                            cv.remove("presetId");
                            cv.remove("bandGains");
                            cv.remove("masterGain");
                            cv.remove("bassCutEnabled");
                            cv.remove("bassCutFrequency");
                            cv.remove("outputCenter");
                            cv.remove("outputSides");
                            cv.put("effects", effectChain);

                            // Conflict algorithm 3 is SQLiteDatabase.CONFLICT_FAIL. Source uuids
                            // are already unique, so each row is inserted once.
                            database.insert("SongsNew", 3, cv);
                            cursor.moveToNext();
                        }
                    }

                    database.execSQL("DROP TABLE Songs");
                    database.execSQL("ALTER TABLE SongsNew RENAME TO Songs;");
                    database.execSQL("CREATE INDEX index_Songs_audioFileId ON Songs (audioFileId)");
                }
            },
            // 12->13
            new androidx.room.migration.Migration(12, 13) {
                // Version 12→13 sets reverseTrack to 0 for every existing row.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //reverse playback flag per track
                    database.execSQL("ALTER TABLE Songs ADD COLUMN reverseTrack INTEGER NOT NULL default 0");
                }
            },
            // 16 -> 17
            new androidx.room.migration.Migration(16, 17) {
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //remember the original uri of each audio file
                    database.execSQL("ALTER TABLE AudioFiles ADD COLUMN originalUri TEXT NOT NULL DEFAULT ''");
                    // Existing rows get originalUri equal to their current uri. The '' default
                    // exists only while the NOT NULL column is added and is overwritten at once
                    // here.
                    database.execSQL("UPDATE AudioFiles SET originalUri = uri");
                }
            },
            //19 -> 20
            new androidx.room.migration.Migration(19, 20) {
                // Version 19→20 creates the default playlist row, with id NamedUuid.DEFAULT_ID and
                // NULL in the other two columns. It then adds one PlaylistEntries row per
                // settingType 2 song, keyed by that song's audioFileId. Both INSERTs are
                // positional, so they depend on the column order of Playlists and PlaylistEntries.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    //build default playlist
                    database.execSQL("INSERT INTO Playlists VALUES ('" + NamedUuid.DEFAULT_ID + "',NULL, NULL)");

                    Cursor cursor = database.query("SELECT * FROM SONGS WHERE settingType=2");
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);

                            // Position is minus lastEdited. For example, lastEdited values 2000
                            // and 1000 give positions -2000 and -1000, so ascending position puts
                            // the more recently edited song first.
                            database.execSQL("INSERT INTO PlaylistEntries VALUES ('" + UUID.randomUUID() + "', '" + NamedUuid.DEFAULT_ID + "', '" + cv.getAsString("audioFileId") + "', " + (-cv.getAsLong("lastEdited")) + ")");

                            cursor.moveToNext();
                        }
                    }
                }
            },
            // 20 -> 21
            new androidx.room.migration.Migration(20, 21) {
                // Version 20→21 switches PlaylistEntries from audioFileId to songId. A map from
                // audioFileId to the uuid of a settingType 2 song is built first. Each entry is
                // then copied into PlaylistEntriesNew with songId taken from the map, or from a
                // new song made by insertDefaultSong when there is no match. Foreign keys are
                // switched off before the rebuild and on again at the end.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("PRAGMA foreign_keys=OFF");
                    database.execSQL("CREATE TABLE `PlaylistEntriesNew` (`uuid` TEXT NOT NULL, `playlistId` TEXT, `songId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlists`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");

                    Map<String, String> map = new HashMap<>();
                    Cursor cursor = database.query("SELECT * FROM Songs WHERE Songs.settingType=2");
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            // When several settingType 2 songs share one audio file, HashMap.put
                            // keeps the one read last.
                            map.put(cv.getAsString("audioFileId"), cv.getAsString("uuid"));
                            cursor.moveToNext();
                        }
                    }

                    cursor = database.query("SELECT * FROM PlaylistEntries");

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            String audioFileId = cv.getAsString("audioFileId");
                            String ownId = map.get(audioFileId);
                            if (ownId == null) {
                                ownId = insertDefaultSong(database, audioFileId);
                            }
                            // songId is put and audioFileId removed so the keys match the new
                            // columns uuid, playlistId, songId and position.
                            cv.put("songId", ownId);
                            cv.remove("audioFileId");
                            database.insert("PlaylistEntriesNew", 3, cv);
                            cursor.moveToNext();
                        }
                    }

                    database.execSQL("DROP TABLE PlaylistEntries");
                    database.execSQL("ALTER TABLE PlaylistEntriesNew RENAME TO PlaylistEntries;");
                    database.execSQL("CREATE INDEX `index_PlaylistEntries_songId` ON `PlaylistEntries` (`songId`)");
                    database.execSQL("CREATE INDEX `index_PlaylistEntries_playlistId` ON `PlaylistEntries` (`playlistId`)");
                    database.execSQL("PRAGMA foreign_keys=ON");

                }
            },
            // 21 -> 22
            new androidx.room.migration.Migration(21, 22) {
                // Version 21→22 applies the 20→21 pattern to MultiTrackEntries. parentId held an
                // audio file id, which is looked up in the same kind of map and replaced with that
                // file's settingType 2 song uuid. A default song is created when there is none,
                // and trackId keeps referencing AudioFiles.
                @Override
                public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
                    database.execSQL("PRAGMA foreign_keys=OFF");
                    database.execSQL("CREATE TABLE `MultitrackEntriesNEW` (`uuid` TEXT NOT NULL, `parentId` TEXT NOT NULL, `trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, `volume` REAL NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`parentId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`trackId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE)");


                    Map<String, String> map = new HashMap<>();
                    Cursor cursor = database.query("SELECT * FROM Songs WHERE Songs.settingType=2");
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            map.put(cv.getAsString("audioFileId"), cv.getAsString("uuid"));
                            cursor.moveToNext();
                        }
                    }

                    cursor = database.query("SELECT * FROM MultiTrackEntries");
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            String playlistId = cv.getAsString("parentId");
                            String songId = map.get(playlistId);
                            if (songId == null) {
                                songId = insertDefaultSong(database, playlistId);
                            }
                            cv.put("parentId", songId);
                            database.insert("MultitrackEntriesNEW", 3, cv);
                            cursor.moveToNext();

                        }
                    }

                    database.execSQL("DROP TABLE MultiTrackEntries");
                    // SQLite table names are case-insensitive, so MultiTrackEntriesNew names the
                    // MultitrackEntriesNEW table created above.
                    database.execSQL("ALTER TABLE MultiTrackEntriesNew RENAME TO MultiTrackEntries;");
                    database.execSQL("CREATE INDEX `index_MultiTrackEntries_parentId` ON `MultiTrackEntries` (`parentId`)");
                    database.execSQL("CREATE INDEX `index_MultiTrackEntries_trackId` ON `MultiTrackEntries` (`trackId`)");
                    database.execSQL("PRAGMA foreign_keys=ON");

                }
            },
    };

    /**
     * Auto-migration spec whose two onPostMigrate overloads only call the interface defaults, so
     * it adds no post-migration work.
     */
    static class SchemaCreationCallback implements androidx.room.migration.AutoMigrationSpec {
        @Override
        public void onPostMigrate(androidx.sqlite.SQLiteConnection configuration) {
            androidx.room.migration.AutoMigrationSpec.super.onPostMigrate(configuration);
        }

        @Override
        public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            androidx.room.migration.AutoMigrationSpec.super.onPostMigrate(db);
        }
    }

    /**
     * Both overloads only forward to the interface defaults, exactly as in SchemaCreationCallback.
     */
    static class SchemaValidationCallback implements androidx.room.migration.AutoMigrationSpec {
        @Override
        public void onPostMigrate(androidx.sqlite.SQLiteConnection configuration) {
            androidx.room.migration.AutoMigrationSpec.super.onPostMigrate(configuration);
        }

        @Override
        public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            androidx.room.migration.AutoMigrationSpec.super.onPostMigrate(db);
        }
    }

    /**
     * Inserts a settingType 2 Songs row for audioFileId under a random UUID, with loop and reverse
     * off and defaultEffects as its effects. lastEdited is set to minus the current time, and
     * loopFrom, loopTo and settingsName are left NULL. The new uuid is returned so the 20→21 and
     * 21→22 steps can point their rows at it.
     */
    private static String insertDefaultSong(androidx.sqlite.db.SupportSQLiteDatabase database, String audioFileId) {
        String songId = UUID.randomUUID().toString();
        database.execSQL("INSERT INTO Songs (uuid, audioFileId, loopEnabled, effects, reverseTrack, settingType, lastEdited ) VALUES ( '" + songId + "', '" + audioFileId + "', 0, '" + defaultEffects + "', 0, 2, " + -System.currentTimeMillis() + ")");
        return songId;
    }
}
