/*
 * Upgrades the schema from version 17 to 18 by creating the multitrack entries table, which,
 * unlike the earlier migrations here, declares no foreign keys or indexes.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration17To18 extends androidx.room.migration.Migration {

    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection db) {
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `MultitrackEntries` (`uuid` TEXT NOT NULL, `parentId` TEXT NOT NULL, `trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, `volume` REAL NOT NULL, PRIMARY KEY(`uuid`))");
    }
}
