/*
 * Moves the schema from version 29 to 30 by rebuilding Markers with a composite (uuid, songId)
 * primary key and a cascading foreign key to Songs. All four columns are copied, the index is
 * recreated after the rename, and foreign keys are checked.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration29To30 extends androidx.room.migration.Migration {

    public Migration29To30() {
        super(29, 30);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection database) {
        androidx.sqlite.SQLite.execSQL(database, "CREATE TABLE IF NOT EXISTS `_new_Markers` "
                + "(`uuid` TEXT NOT NULL, `songId` TEXT NOT NULL, "
                + "`label` TEXT NOT NULL, `positionMillis` REAL NOT NULL, "
                + "PRIMARY KEY(`uuid`, `songId`), "
                + "FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(database, "INSERT INTO `_new_Markers` (`uuid`,`songId`,`label`,`positionMillis`) "
                + "SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers`");
        androidx.sqlite.SQLite.execSQL(database, "DROP TABLE `Markers`");
        androidx.sqlite.SQLite.execSQL(database, "ALTER TABLE `_new_Markers` RENAME TO `Markers`");
        androidx.sqlite.SQLite.execSQL(database, "CREATE INDEX IF NOT EXISTS `index_Markers_songId` "
                + "ON `Markers` (`songId`)");
        // Throws if a copied marker references a song that no longer exists.
        androidx.room.util.DBUtil.foreignKeyCheck(database, "Markers");
    }
}
