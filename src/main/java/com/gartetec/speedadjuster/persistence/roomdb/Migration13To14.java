package com.gartetec.speedadjuster.persistence.roomdb;

/**
 * Adds playlists; deleting an audio file or playlist also deletes its entries through ON DELETE
 * CASCADE.
 */
final class Migration13To14 extends u0.c_2 {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void a(A0.b_2 db) {
        A0.a_2.a(db,
                "CREATE TABLE IF NOT EXISTS `Playlists` (`uuid` TEXT NOT NULL, `title` TEXT, `systemPlaylistId` INTEGER, PRIMARY KEY(`uuid`))");
        A0.a_2.a(db,
                "CREATE TABLE IF NOT EXISTS `PlaylistEntries` (`uuid` TEXT NOT NULL, `playlistId` TEXT, `audioFileId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlists`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes both foreign key columns so cascading deletes and lookups avoid full scans.
        A0.a_2.a(db,
                "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_audioFileId` ON `PlaylistEntries` (`audioFileId`)");
        A0.a_2.a(db,
                "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_playlistId` ON `PlaylistEntries` (`playlistId`)");
    }
}
