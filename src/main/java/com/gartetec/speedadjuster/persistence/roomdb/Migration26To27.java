package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration26To27 extends u0.c_2 {

    public Migration26To27() {
        super(26, 27);
    }

    @Override
    public void a(A0.b_2 database) {
        // Default 0 leaves existing songs without any fade.
        A0.a_2.a(database, "ALTER TABLE `Songs` ADD COLUMN `fadeInDurationMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
        A0.a_2.a(database, "ALTER TABLE `Songs` ADD COLUMN `fadeOutDurationMillis` "
                + "INTEGER NOT NULL DEFAULT 0");
    }
}
