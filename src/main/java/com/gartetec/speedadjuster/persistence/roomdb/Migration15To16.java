package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration15To16 extends u0.c_2 {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void a(A0.b_2 db) {
        // Adds fingerprints tied to audio files; they are removed together with the audio file
        // through ON DELETE CASCADE.
        A0.a_2.a(db,
                "CREATE TABLE IF NOT EXISTS `Fingerprints` (`uuid` TEXT NOT NULL, `audioFileId` TEXT NOT NULL, `fingerprint` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A0.a_2.a(db, "CREATE INDEX IF NOT EXISTS `index_Fingerprints_audioFileId` ON `Fingerprints` (`audioFileId`)");
    }
}
