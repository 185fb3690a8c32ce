/*
 * Upgrades the Room schema from version 13 to 14 by creating a playlists table and a playlist
 * entries table that links playlists to audio files by position, plus one index on each of the
 * entries' two foreign-key columns. Every statement uses IF NOT EXISTS, so running it on a
 * database that already has these objects changes nothing.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

final class Migration13To14 extends androidx.room.migration.Migration {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(androidx.sqlite.SQLiteConnection db) {
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `Playlists` (`uuid` TEXT NOT NULL, `title` TEXT, `systemPlaylistId` INTEGER, PRIMARY KEY(`uuid`))");
        // Deleting an audio file or a playlist cascades to its entries; playlistId may be NULL
        // while audioFileId may not.
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `PlaylistEntries` (`uuid` TEXT NOT NULL, `playlistId` TEXT, `audioFileId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`audioFileId`) REFERENCES `AudioFiles`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlists`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_audioFileId` ON `PlaylistEntries` (`audioFileId`)");
        androidx.sqlite.SQLite.execSQL(db,
                "CREATE INDEX IF NOT EXISTS `index_PlaylistEntries_playlistId` ON `PlaylistEntries` (`playlistId`)");
    }
}
