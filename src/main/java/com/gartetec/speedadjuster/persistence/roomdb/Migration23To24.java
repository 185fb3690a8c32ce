/*
 * Moves the schema from version 23 to 24 by reshaping MultitrackEntries. The table gains order and
 * gainDbs, loses volume, and is rebuilt with its cascading foreign keys. The rows are copied, the
 * indexes are recreated, foreign keys are checked, and the spec's post-migrate hook runs.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration23To24 extends androidx.room.migration.Migration {
    private final androidx.room.migration.AutoMigrationSpec converter;

    public Migration23To24() {
        super(23, 24);
        converter = new RoomDb.SchemaValidationCallback();
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        // These two columns are added to the old table before the rebuild below.
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` " +
                "ADD COLUMN `order` INTEGER NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` " +
                "ADD COLUMN `gainDbs` REAL NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `_new_MultitrackEntries` (" +
                "`uuid` TEXT NOT NULL, `order` INTEGER NOT NULL DEFAULT 0, " +
                "`parentId` TEXT NOT NULL, " +
                "`trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, " +
                "`gainDbs` REAL NOT NULL DEFAULT 0, `mute` INTEGER NOT NULL DEFAULT 0, " +
                "`solo` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uuid`), " +
                "FOREIGN KEY(`parentId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
                "FOREIGN KEY(`trackId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The copy leaves out order and gainDbs, so every row in the rebuilt table takes their
        // default of 0, and volume is not carried over.
        androidx.sqlite.SQLite.execSQL(database, "INSERT INTO `_new_MultitrackEntries` (" +
                "`uuid`,`parentId`,`trackId`," +
                "`startTimeMillis`,`mute`,`solo`) " +
                "SELECT `uuid`,`parentId`," +
                "`trackId`,`startTimeMillis`,`mute`,`solo` " +
                "FROM `MultitrackEntries`");
        androidx.sqlite.SQLite.execSQL(database, "DROP TABLE `MultitrackEntries`");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `_new_MultitrackEntries` RENAME TO `MultitrackEntries`");
        // Indexes are recreated because dropping the old table removed them.
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_parentId` ON `MultitrackEntries` (`parentId`)");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_MultitrackEntries_trackId` ON `MultitrackEntries` (`trackId`)");
        // Throws if any row references a missing song or audio file.
        androidx.room.util.DBUtil.foreignKeyCheck(database, "MultitrackEntries");
        converter.onPostMigrate(database);
    }
}
