/*
 * Screen side of SongsPresenter, which receives the list of songs to display.
 */
package presentation;

import java.util.List;

public interface SongsView {

    void onSongs(List songs);
}
