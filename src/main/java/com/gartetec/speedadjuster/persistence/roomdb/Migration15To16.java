/*
 * Upgrades the schema from version 15 to 16 by adding a fingerprints table keyed by uuid and tied
 * to AudioFiles, so a file's fingerprints are deleted with it, plus an index on audioFileId.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration15To16 extends androidx.room.migration.Migration {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection db) {
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `Fingerprints` (`uuid` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, `fingerprint` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_Fingerprints_audioFileId` ON `Fingerprints` (`audioFileId`)");
    }
}
