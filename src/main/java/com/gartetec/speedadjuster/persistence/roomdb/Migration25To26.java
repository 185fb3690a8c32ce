package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration25To26 extends u0.c_2 {
    public Migration25To26() {
        super(25, 26);
    }

    @Override
    public void a(A0.b_2 database) {
        A0.a_2.a(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `trimStartMillis` INTEGER NOT NULL DEFAULT 0");
        // -1 is the no-end-trim default, matching the Songs columns though stored as INTEGER.
        A0.a_2.a(database, "ALTER TABLE `MultitrackEntries` ADD COLUMN `trimEndMillis` INTEGER NOT NULL DEFAULT -1");
    }
}
