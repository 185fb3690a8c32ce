/*
 * Each getter returns one repository interface of the library package; callers pick by the
 * returned type.
 */
package app.db;

import app.library.PlaybackEngine;
import app.library.RemoteLibrary;
import app.library.TrackCatalog;
import app.library.TrackLoader;

/**
 * The repositories built over one shared database.
 */
public interface DatabaseHolder {

    TrackCatalog getCatalogDao();

    RemoteLibrary getStateDao();

    TrackLoader getLibraryDao();

    PlaybackEngine getPlaybackDao();
}
