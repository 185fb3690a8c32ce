package navigation;

import com.bluelinelabs.conductor.Controller;

/** Navigation the screens ask of their host activity. */
public interface Navigator {
    /**
     * The host activity implements this; ScreenBase.getNavigator returns null otherwise.
     */
    void goBack();

    void close();

    void close(Controller screen);

    void discardChanges();

    /** The effects list's add action: choosing an effect type for the player. */
    void addEffect();
}
