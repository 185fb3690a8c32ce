package presentation;

import java.util.List;

/**
 * Lists one audio file's saved settings; refresh writes back the list as the user left it.
 */
public interface SongsPresenter {

    void refresh(List songs);

    /**
     * Gives the presenter the view that receives onSongs.
     */
    void attachView(SongsView view);
}
