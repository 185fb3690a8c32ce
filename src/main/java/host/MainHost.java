package host;

/** What the main screen's drawer and player ask of the host activity. */
public interface MainHost extends control.PlayerController, app.selection.Selector {
    /**
     * exitPlayer and the open methods are requests; the host activity carries them out.
     */
    void exitPlayer();

    void openSettings();

    void openLibrary();

    void openFeedback();

    void openPlaybackSettings();

    void openExport();

    void openFiles();
}
