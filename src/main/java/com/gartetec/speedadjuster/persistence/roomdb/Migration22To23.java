/*
 * Moves the schema from version 22 to 23 by rebuilding two tables. SQLite's ALTER TABLE cannot add
 * constraints, so each table is recreated under a temporary name, its rows are copied over, the
 * old table is dropped and the new one renamed. MultitrackEntries gains mute and solo columns and
 * cascading foreign keys. Songs keeps only the columns listed in the copy. Foreign keys are
 * checked and the spec's post-migrate hook runs last.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration22To23 extends androidx.room.migration.Migration {
    private final androidx.room.migration.AutoMigrationSpec converter;

    public Migration22To23() {
        super(22, 23);
        converter = new RoomDb.SchemaCreationCallback();
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        // mute and solo are not in the copied column list, so every existing row starts with 0 for
        // both.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `_new_MultitrackEntries` " + "(`uuid` TEXT NOT NULL, `parentId` TEXT NOT NULL, " + "`trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, " + "`volume` REAL NOT NULL DEFAULT 1, `mute` INTEGER NOT NULL DEFAULT 0, " + "`solo` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uuid`), " + "FOREIGN KEY(`parentId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , " + "FOREIGN KEY(`trackId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(database, "INSERT INTO `_new_MultitrackEntries` (`uuid`,`parentId`,`trackId`,`startTimeMillis`,`volume`) SELECT `uuid`,`parentId`,`trackId`,`startTimeMillis`,`volume` FROM `MultitrackEntries`");
        androidx.sqlite.SQLite.execSQL(database, "DROP TABLE `MultitrackEntries`");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `_new_MultitrackEntries` RENAME TO `MultitrackEntries`");
        // Dropping the old table removes its indexes, so they are created again on the renamed
        // table.
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_parentId` ON `MultitrackEntries` (`parentId`)");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_trackId` ON `MultitrackEntries` (`trackId`)");
        // Any column of the old Songs table that is not named in the copy below, such as
        // mixerSettings, does not survive the rebuild.
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `_new_Songs` (`uuid` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, " + "`loopFrom` TEXT, `loopTo` TEXT, `loopEnabled` INTEGER NOT NULL, " + "`effects` TEXT, `reverseTrack` INTEGER NOT NULL, `settingsName` TEXT, " + "`settingType` INTEGER NOT NULL, `lastEdited` INTEGER NOT NULL, " + "PRIMARY KEY(`uuid`), " + "FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        androidx.sqlite.SQLite.execSQL(database, "INSERT INTO `_new_Songs` (`uuid`,`audioFileId`," + "`loopFrom`,`loopTo`," + "`loopEnabled`," + "`effects`,`reverseTrack`,`settingsName`," + "`settingType`,`lastEdited`) " + "SELECT `uuid`,`audioFileId`," + "`loopFrom`,`loopTo`," + "`loopEnabled`," + "`effects`,`reverseTrack`,`settingsName`," + "`settingType`,`lastEdited` FROM `Songs`");
        androidx.sqlite.SQLite.execSQL(database, "DROP TABLE `Songs`");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `_new_Songs` RENAME TO `Songs`");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_Songs_audioFileId` ON `Songs` (`audioFileId`)");
        // Room's foreignKeyCheck throws if any copied row points to a missing parent, which aborts
        // the migration.
        androidx.room.util.DBUtil.foreignKeyCheck(database, "MultitrackEntries");
        androidx.room.util.DBUtil.foreignKeyCheck(database, "Songs");
        // The hook runs only after both tables are rebuilt and checked.
        converter.onPostMigrate(database);
    }
}
