/*
 * Screen base that finds a ThemeManager provider when attached, preferring the parent controller
 * over the context.
 */
package app.resources;

import theme.ThemeManager;

import com.bluelinelabs.conductor.Controller;

import screen.ScreenBase;

import android.content.Context;
import android.os.Bundle;

/**
 * Base class for screens that obtain a {@link ThemeManager} from their parent or context
 */
public abstract class BaseFragment extends ScreenBase {
    private ThemeManager.Provider themeHost;

    public BaseFragment() {
        super();
    }

    public BaseFragment(Bundle state) {
        super(state);
    }

    /**
     * Returns null until onAttach has found a provider, or when neither the parent nor the context
     * provides one.
     */
    protected ThemeManager getThemeHost() {
        return themeHost != null ? themeHost.getThemeManager() : null;
    }

    @Override
    protected void onAttach(Context context) {
        super.onAttach(context);
        Controller parentFragment = getParent();
        // If neither qualifies, themeHost is left unchanged, so a provider from an earlier attach
        // stays in use.
        if (parentFragment instanceof ThemeManager.Provider) {
            themeHost = (ThemeManager.Provider) parentFragment;
        } else if (context instanceof ThemeManager.Provider) {
            themeHost = (ThemeManager.Provider) context;
        }
    }
}
