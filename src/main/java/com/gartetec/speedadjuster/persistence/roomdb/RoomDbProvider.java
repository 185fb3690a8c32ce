package com.gartetec.speedadjuster.persistence.roomdb;

import android.content.Context;

import java.util.Set;

import app.effects.params.NamedUuid;
import app.library.PlaybackEngine;
import app.library.RemoteLibrary;
import app.library.SourceResolver;
import app.library.TrackCatalog;
import app.library.TrackLoader;
import storage.RepositoryProvider;

import q0.A_2;
import q0.r_2;

/**
 * Builds the repositories from one shared Room database and the source resolver.
 */
public class RoomDbProvider implements RepositoryProvider {

    private final Context context;

    private final RoomDb database;

    private final SourceResolver dispatcher;

    public RoomDbProvider(
            Context context, SourceResolver dispatcher, RoomDb database, Runnable onUpdate) {
        this.context = context;
        this.database = database;
        this.dispatcher = dispatcher;
        // When a callback is given, it runs on every change to the tables listed in
        // RoomDb.tableNames.
        if (onUpdate != null) {
            database.y().h(new androidx.room.c_2.b_2(RoomDb.tableNames) {
                @Override
                public void c(Set<String> set) {
                    onUpdate.run();
                }
            });
        }
    }

    public static RepositoryProvider create(
            Context context, SourceResolver dispatcher, Runnable onUpdate) {
        // Uses the application context so the database does not keep an activity alive.
        RoomDbProvider result = new RoomDbProvider(context.getApplicationContext(),
                dispatcher,
                buildDatabase(r_2.a(
                        context.getApplicationContext(), RoomDb.class, "songs.db")),
                onUpdate);
        return result;
    }

    public static RoomDb buildDatabase(A_2.a_2<RoomDb> builder) {
        return builder.b(RoomDb.migrations)
                .a(new A_2.b_2() {
                    @Override
                    public void b(B0.d_2 db) {
                        // Runs only when the database file is first created, so the default
                        // playlist row exists from the start.
                        super.b(db);
                        db.w("INSERT INTO Playlists VALUES ('" + NamedUuid.DEFAULT_ID
                                + "',NULL, NULL)");
                    }
                })
                .d();
    }

    @Override
    public TrackLoader getPlaylistRepository() {
        return new SongRepository(database);
    }

    @Override
    public RemoteLibrary getExportRepository() {
        return new RoomProjectRepository(context,
                database,
                getFingerprintRepository(),
                database.markerDao(),
                database.multitrackEntryDao());
    }

    @Override
    public PlaybackEngine getSongRepository() {
        return new AudioRepositoryImpl(database,
                database.audioFileDao(),
                database.playlistEntryDao(),
                database.playlistDao());
    }

    @Override
    public TrackCatalog getFingerprintRepository() {
        return new AudioFileRepository(database.songDao(), dispatcher);
    }

    public RoomDb getDatabase() {
        return database;
    }
}
