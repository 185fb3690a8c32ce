/*
 * Moves the schema from version 28 to 29. It adds a nullable lastActiveTrackConfig column to Songs
 * and creates four tables for stem separation. Stem sets belong to an audio file, stems belong to
 * a set, mixer settings link a stem to a song, and separation jobs belong to an audio file. Each
 * table is created after the tables it references, along with indexes on its foreign-key columns.
 * Every foreign key cascades on delete, so removing an audio file or song also removes the rows
 * that depend on it.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration28To29 extends androidx.room.migration.Migration {

    public Migration28To29() {
        super(28, 29);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `lastActiveTrackConfig` "
                + "TEXT DEFAULT NULL");

        // IF NOT EXISTS leaves an existing table of this name as it is.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `StemSets` "
                + "(`setId` TEXT NOT NULL, `sourceAudioFileId` TEXT NOT NULL, "
                + "`modelType` TEXT, PRIMARY KEY(`setId`), "
                + "FOREIGN KEY(`sourceAudioFileId`) "
                + "REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS "
                + "`index_StemSets_sourceAudioFileId` ON `StemSets` (`sourceAudioFileId`)");

        // The composite primary key lets one audio file be a stem in several sets, but only once
        // per set.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `Stems` "
                + "(`stemFileId` TEXT NOT NULL, `setId` TEXT NOT NULL, "
                + "`trackType` TEXT, `order` INTEGER NOT NULL, "
                + "PRIMARY KEY(`stemFileId`, `setId`), "
                + "FOREIGN KEY(`setId`) "
                + "REFERENCES `StemSets`(`setId`) ON UPDATE NO ACTION ON DELETE CASCADE , "
                + "FOREIGN KEY(`stemFileId`) "
                + "REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS "
                + "`index_Stems_setId` ON `Stems` (`setId`)");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS "
                + "`index_Stems_stemFileId` ON `Stems` (`stemFileId`)");

        // The primary key allows one settings row per stem per song. The two-column foreign key
        // must match a (stemFileId, setId) pair in Stems, so a stemId is only valid together with
        // its stemSetId.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `StemMixerSettings` "
                + "(`stemSetId` TEXT NOT NULL, `stemId` TEXT NOT NULL, "
                + "`songId` TEXT NOT NULL, "
                + "`gainDbs` REAL NOT NULL DEFAULT 0, `mute` INTEGER NOT NULL DEFAULT 0, "
                + "`solo` INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY(`stemId`, `songId`), "
                + "FOREIGN KEY(`stemId`, `stemSetId`) "
                + "REFERENCES `Stems`(`stemFileId`, `setId`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE , "
                + "FOREIGN KEY(`songId`) "
                + "REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index columns match the composite foreign key, in the same order.
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS "
                + "`index_StemMixerSettings_stemId_stemSetId` "
                + "ON `StemMixerSettings` (`stemId`, `stemSetId`)");

        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_StemMixerSettings_songId` "
                + "ON `StemMixerSettings` (`songId`)");

        // Existing tables get no rows here; progress starts at -1 for jobs inserted without a
        // value.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `SeparationJobs` "
                + "(`uuid` TEXT NOT NULL, `status` TEXT NOT NULL, "
                + "`audioFileId` TEXT NOT NULL, `progress` INTEGER NOT NULL DEFAULT -1, "
                + "`modelType` TEXT, PRIMARY KEY(`uuid`), "
                + "FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_SeparationJobs_audioFileId` "
                + "ON `SeparationJobs` (`audioFileId`)");
    }
}
