package control;

import app.effects.params.MediaItem;
import app.effects.params.Track3;

import android.net.Uri;

/** What the player screen asks of its host. */
public interface PlayerController extends navigation.Navigator {
    void close();

    void showSettings();

    void addFiles();

    void addSongs();

    void confirmClear();

    void onBack();

    void updateInfo(MediaItem info);

    void onSongChange(Track3 track);

    void selectSong(Track3 track, Uri recording, String key);
}
