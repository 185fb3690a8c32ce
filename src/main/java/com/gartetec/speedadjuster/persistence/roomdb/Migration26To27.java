/*
 * Moves the schema from version 26 to 27 by adding fade-in and fade-out duration columns to Songs,
 * both NOT NULL with existing rows set to 0.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration26To27 extends androidx.room.migration.Migration {

    public Migration26To27() {
        super(26, 27);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `fadeInDurationMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `Songs` ADD COLUMN `fadeOutDurationMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
    }
}
