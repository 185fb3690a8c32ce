package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration27To28 extends u0.c_2 {

    public Migration27To28() {
        super(27, 28);
    }

    @Override
    public void a(A0.b_2 database) {
        A0.a_2.a(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `fadeInMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
        // Default 0 means no fade for existing entries.
        A0.a_2.a(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `fadeOutMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
    }
}
