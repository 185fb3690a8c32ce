package theme;

import I3.ThemeHost;

import app.effects.params.LabelText;

import host.MainHost;

import navigation.Navigator;

/** The host activity as its screens see it. */
public interface ThemeManager extends MainHost, ThemeHost, Navigator {
    void addAttachments(LabelText... items);

    void dismiss();

    interface Provider {
        /**
         * Gives the host's ThemeManager to code that holds only a Provider.
         */
        ThemeManager getThemeManager();
    }
}
