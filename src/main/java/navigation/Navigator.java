package navigation;

import com.bluelinelabs.conductor.Controller;

/** Back navigation the screens ask of their host activity. */
public interface Navigator {
    void goBack();

    void close();

    void close(Controller screen);

    void discardChanges();
}
