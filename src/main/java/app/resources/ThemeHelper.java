/*
 * Reads the app theme preference and applies the matching activity theme and system bar colours.
 * applySystemBars resolves the navigation bar colour from the activity's current theme, so it
 * reflects whatever applyTheme set before it.
 */
package app.resources;

import androidx.core.view.WindowInsetsControllerCompat;

import com.gartetec.speedadjuster.R;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

/**
 * Centralizes theme selection and system bar styling logic.
 */
public abstract class ThemeHelper {
    public static String getThemeName(Context context) {
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_apptheme", "Dark");
        // Falls back to Dark both when the key is absent and when it holds null.
        return theme == null ? "Dark" : theme;
    }

    private static boolean isDarkTheme(Context context) {
        // Every name except Light counts as dark, including Black and unknown names.
        return !getThemeName(context).equals("Light");
    }

    public static void applyTheme(Activity activity, boolean hasVideo) {
        String theme = getThemeName(activity);
        switch (theme) {
            case "Light":
                // hasVideo selects the variant with an action bar; without it the NoActionBar
                // style is used.
                activity.setTheme(hasVideo ? R.style.Theme_Tempo_Light : R.style.Theme_Tempo_Light_NoActionBar);
                break;
            case "Black":
                activity.setTheme(hasVideo ? R.style.Theme_Tempo_Black : R.style.Theme_Tempo_Black_NoActionBar);
                break;
            // Any unrecognised name gets the Dark styles.
            case "Dark":
            default:
                activity.setTheme(hasVideo ? R.style.Theme_Tempo_Dark : R.style.Theme_Tempo_Dark_NoActionBar);
                break;
        }
    }

    public static void applySystemBars(Activity activity, View decorView) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightNavigationBars(false);
        // Status bar icons are dark only for the Light theme, while navigation bar icons stay
        // light in every theme.
        controller.setAppearanceLightStatusBars(!isDarkTheme(activity));

        int statusColor = activity.getResources().getColor(R.color.primary_dark);
        window.setStatusBarColor(statusColor);

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.navigationBarColor, typedValue, true);
        window.setNavigationBarColor(typedValue.data);
    }
}
