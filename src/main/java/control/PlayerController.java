/*
 * Adds to Navigator the requests a player screen sends its host: leaving, settings, adding songs,
 * the purchase prompts, and loading, saving or exporting a track with its metadata and bitrate.
 */
package control;

import app.effects.params.MediaItem;
import app.effects.params.Track3;

import android.support.v4.media.MediaMetadataCompat;

/** What the player screen asks of its host. */
public interface PlayerController extends navigation.Navigator {
    void close();

    void showSettings();

    void addFiles();

    void addSongs();

    void confirmClear();

    void onBack();

    void loadSettings(MediaItem info);

    void saveSettings(Track3 track);

    void selectSong(Track3 track, MediaMetadataCompat metadata, int bitrate);
}
