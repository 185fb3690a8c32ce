/*
 * Moves the schema from version 27 to 28 by adding fadeInMillis and fadeOutMillis to
 * MultitrackEntries, both NOT NULL and 0 for existing rows.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration27To28 extends androidx.room.migration.Migration {

    public Migration27To28() {
        super(27, 28);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `fadeInMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `fadeOutMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
    }
}
