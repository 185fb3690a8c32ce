package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration24To25 extends u0.c_2 {
    public Migration24To25() {
        super(24, 25);
    }

    @Override
    public void a(A0.b_2 database) {
        A0.a_2.a(database, "ALTER TABLE `Songs` ADD COLUMN `trimStartMillis` REAL NOT NULL DEFAULT 0");
        // -1 marks no end trim, while 0 would mean trimmed to the start.
        A0.a_2.a(database, "ALTER TABLE `Songs` ADD COLUMN `trimEndMillis` REAL NOT NULL DEFAULT -1");
    }
}
