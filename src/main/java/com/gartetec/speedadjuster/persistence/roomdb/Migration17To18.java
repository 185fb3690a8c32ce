package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration17To18 extends u0.c_2 {

    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void a(A0.b_2 db) {
        // No foreign keys are declared, so these rows are not removed when their parent is
        // deleted.
        A0.a_2.a(db,
                "CREATE TABLE IF NOT EXISTS `MultitrackEntries` (`uuid` TEXT NOT NULL, `parentId` TEXT NOT NULL, `trackId` TEXT NOT NULL, `startTimeMillis` INTEGER NOT NULL, `volume` REAL NOT NULL, PRIMARY KEY(`uuid`))");
    }
}
