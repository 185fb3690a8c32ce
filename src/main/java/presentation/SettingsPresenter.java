package presentation;

/**
 * Saves the settings shown in a SaveSettingsView under a title.
 */
public interface SettingsPresenter {

    void save(String title);

    /**
     * Gives the presenter the view it shows and closes through.
     */
    void attachView(SaveSettingsView view);
}
