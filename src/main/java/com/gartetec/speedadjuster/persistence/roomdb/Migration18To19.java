package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration18To19 extends u0.c_2 {
    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void a(A0.b_2 database) {
        // Nullable column with a null default, so existing rows need no backfill.
        A0.a_2.a(database, "ALTER TABLE `Songs` ADD COLUMN `mixerSettings` TEXT DEFAULT NULL");
    }
}
