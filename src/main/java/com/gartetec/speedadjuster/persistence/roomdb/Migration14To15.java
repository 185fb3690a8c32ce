/*
 * Upgrades the schema from version 14 to 15 by creating the export jobs table, whose rows
 * reference a song and are deleted with it through ON DELETE CASCADE, and an index on songId for
 * those lookups.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration14To15 extends androidx.room.migration.Migration {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection db) {
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `ExportJobs` (`uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `songId` TEXT NOT NULL, `target` TEXT, `stereoOutput` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `exportType` TEXT, `pitchAlgorithm` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `albumArtist` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_ExportJobs_songId` ON `ExportJobs` (`songId`)");
    }
}
