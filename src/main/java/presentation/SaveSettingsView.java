/*
 * The calls a settings-saving presenter makes back on its screen.
 */
package presentation;

import app.effects.params.Track3;

public interface SaveSettingsView {

    void close();

    void showSong(Track3 song);
}
