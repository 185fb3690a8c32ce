/*
 * Builds and holds the app's Room database and hands out repository objects over it. create opens
 * songs.db with the application context, and buildDatabase registers the migrations plus a
 * callback that seeds a default playlist row when the database is first created. Each getter
 * returns a new repository on every call, wrapping DAOs from the same database; getStateDao also
 * builds its own catalog repository through getCatalogDao. An optional runnable is run whenever
 * the invalidation tracker reports changes to the tables in RoomDb.tableNames.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import android.content.Context;

import java.util.Set;

import app.effects.params.NamedUuid;
import app.library.PlaybackEngine;
import app.library.RemoteLibrary;
import app.library.SourceResolver;
import app.library.TrackCatalog;
import app.library.TrackLoader;
import app.db.DatabaseHolder;

import androidx.room.RoomDatabase;
import androidx.room.Room;

public class RoomDbProvider implements DatabaseHolder {

    private final Context context;

    private final RoomDb database;

    private final SourceResolver dispatcher;

    public RoomDbProvider(
            Context context, SourceResolver dispatcher, RoomDb database, Runnable onUpdate) {
        this.context = context;
        this.database = database;
        this.dispatcher = dispatcher;
        if (onUpdate != null) {
            // A null onUpdate skips registration; otherwise the observer runs it for every
            // invalidation of the listed tables and ignores which tables changed.
            database.getInvalidationTracker().addObserver(new androidx.room.InvalidationTracker.Observer(RoomDb.tableNames) {
                @Override
                public void onInvalidated(Set<String> set) {
                    onUpdate.run();
                }
            });
        }
    }

    public static DatabaseHolder create(
            Context context, SourceResolver dispatcher, Runnable onUpdate) {
        // Both the provider and the builder get the application context, so a shorter-lived
        // context passed in is not kept.
        return new RoomDbProvider(context.getApplicationContext(),
                dispatcher,
                buildDatabase(androidx.room.Room.databaseBuilder(
                        context.getApplicationContext(), RoomDb.class, "songs.db")),
                onUpdate);
    }

    public static RoomDb buildDatabase(androidx.room.RoomDatabase.Builder<RoomDb> builder) {
        return builder.addMigrations(RoomDb.migrations)
                .addCallback(new androidx.room.RoomDatabase.Callback() {
                    @Override
                    public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        // onCreate runs only when the database file is first created, not during a
                        // migration. The three values fill the Playlists columns in declared
                        // order, the default id and two NULLs, so adding a column to that table
                        // breaks this insert.
                        db.execSQL("INSERT INTO Playlists VALUES ('" + NamedUuid.DEFAULT_ID
                                + "',NULL, NULL)");
                    }
                })
                .build();
    }

    @Override
    public TrackLoader getLibraryDao() {
        return new SongRepository(database);
    }

    @Override
    public RemoteLibrary getStateDao() {
        return new RoomProjectRepository(context,
                database,
                getCatalogDao(),
                database.playlistDao(),
                database.projectDao());
    }

    @Override
    public PlaybackEngine getPlaybackDao() {
        return new AudioRepositoryImpl(database,
                database.exportJobDao(),
                database.separationJobDao(),
                database.songBundleDao());
    }

    @Override
    public TrackCatalog getCatalogDao() {
        return new AudioFileRepository(database.audioFileDao(), dispatcher);
    }

    public RoomDb getDatabase() {
        return database;
    }
}
