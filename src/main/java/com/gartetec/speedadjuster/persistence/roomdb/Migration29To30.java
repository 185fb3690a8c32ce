package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration29To30 extends u0.c_2 {

    public Migration29To30() {
        super(29, 30);
    }

    @Override
    public void a(A0.b_2 database) {
        // Rebuild to give the table a composite key of uuid and songId, which SQLite cannot alter
        // in place.
        A0.a_2.a(database, "CREATE TABLE IF NOT EXISTS `_new_Markers` "
                + "(`uuid` TEXT NOT NULL, `songId` TEXT NOT NULL, "
                + "`label` TEXT NOT NULL, `positionMillis` REAL NOT NULL, "
                + "PRIMARY KEY(`uuid`, `songId`), "
                + "FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE )");
        A0.a_2.a(database, "INSERT INTO `_new_Markers` (`uuid`,`songId`,`label`,`positionMillis`) "
                + "SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers`");
        A0.a_2.a(database, "DROP TABLE `Markers`");
        A0.a_2.a(database, "ALTER TABLE `_new_Markers` RENAME TO `Markers`");
        // The index is lost with the dropped table and is recreated after the rename.
        A0.a_2.a(database, "CREATE INDEX IF NOT EXISTS `index_Markers_songId` "
                + "ON `Markers` (`songId`)");
        // Runs only after the rename so the check uses the final table name.
        x0.b_2.c(database, "Markers");
    }
}
