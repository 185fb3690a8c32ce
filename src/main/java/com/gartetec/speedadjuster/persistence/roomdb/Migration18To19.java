/*
 * Moves the schema from version 18 to 19 by adding a nullable mixerSettings text column to Songs,
 * which existing rows get as NULL.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration18To19 extends androidx.room.migration.Migration {
    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `mixerSettings` TEXT DEFAULT NULL");
    }
}
