/*
 * Moves the schema from version 25 to 26 by adding INTEGER trim columns to MultitrackEntries;
 * existing rows get 0 and -1.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration25To26 extends androidx.room.migration.Migration {
    public Migration25To26() {
        super(25, 26);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `trimStartMillis` INTEGER NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `trimEndMillis` INTEGER NOT NULL DEFAULT -1");
    }
}
