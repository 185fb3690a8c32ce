/*
 * Moves the schema from version 24 to 25 by adding REAL trim columns to Songs; existing rows get 0
 * and -1.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration24To25 extends androidx.room.migration.Migration {
    public Migration24To25() {
        super(24, 25);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `trimStartMillis` REAL NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `trimEndMillis` REAL NOT NULL DEFAULT -1");
    }
}
