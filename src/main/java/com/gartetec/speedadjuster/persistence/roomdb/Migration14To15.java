package com.gartetec.speedadjuster.persistence.roomdb;

/**
 * Adds export jobs, which are removed along with their song through ON DELETE CASCADE.
 */
final class Migration14To15 extends u0.c_2 {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void a(A0.b_2 db) {
        A0.a_2.a(db,
                "CREATE TABLE IF NOT EXISTS `ExportJobs` (`uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `songId` TEXT NOT NULL, `target` TEXT, `stereoOutput` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `exportType` TEXT, `pitchAlgorithm` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `albumArtist` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`songId`) REFERENCES `Songs`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A0.a_2.a(db, "CREATE INDEX IF NOT EXISTS `index_ExportJobs_songId` ON `ExportJobs` (`songId`)");
    }
}
