/*
 * Runs the main activity under Robolectric and checks where the drawer's items lead, the help
 * tutorial's tips, the backups entry in settings, and the theme setting. Started activities are
 * read back from the application's shadow one at a time, and pushed screens from the top of the
 * navigation router. The tutorial test reads TapTargetView's private fields by reflection to check
 * the tips' colours and target. The theme test recreates the activity after changing the
 * preference.
 */
package com.gartetec.speedadjuster;

import static com.gartetec.speedadjuster.ScreenHost.top;
import static com.gartetec.speedadjuster.ScreenHost.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.gartetec.speedadjuster.backup.BackupActivity;
import com.gartetec.speedadjuster.settings.SettingsActivity;
import com.gartetec.speedadjuster.widget.PlayerSheetBehavior;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The drawer's items open what Navigator opens; the theme setting takes effect when the activity restarts. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    private Application app;
    /**
     * Returned by the shared host setup; the backups test reads the playback service's
     * notification helper through it.
     */
    private org.robolectric.android.controller.ServiceController<PlaybackService> service;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        service = host(app);
    }

    /** Taps a drawer item; what it opens is pushed or started at once. */
    private static void click(MainActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the item's action as a selection would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    private String nextStarted() {
        // Takes the oldest start not yet read, so each call here matches the click just before it.
        // An explicit intent gives its class name; other intents, such as the guide link, give
        // their data string.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
    }

    @Test
    public void drawerItemsOpenWhatNavigatorOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Idling runs the posted start-up work, so the router holds its first screen before any
        // item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Router router = activity.getNavigationStack();

        click(activity, R.id.auxMenu);
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        click(activity, R.id.feedback);
        assertEquals(AboutActivity.class.getName(), nextStarted());

        click(activity, R.id.guide);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The guide button should start the link and close the help dialog.
        help.findViewById(R.id.open_guide).performClick();
        assertEquals("https://guide.example/user_guide.html", nextStarted());
        assertFalse(help.isShowing());

        click(activity, R.id.playback_settings);
        // The playback settings item pushes a screen on the router instead of starting an
        // activity.
        assertTrue(top(router) instanceof M3.PlaybackFragment);
    }

    /** Help's tutorial: the Menu tip rings the menu button, and the Playback tip after it finds the player uncovered. */
    @Test
    public void theTutorialPointsAtTheMenuButtonAndThePlayer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.guide);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_tutorial).performClick();
        // Two seconds of main-looper time let the tip's show animation finish before its fields
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The circle's paint and alpha are private to TapTargetView, so both are read by
        // reflection and then composited over white.
        Field paint = TapTargetView.class.getDeclaredField("outerCirclePaint"), alpha = TapTargetView.class.getDeclaredField("outerCircleAlpha");
        paint.setAccessible(true);
        alpha.setAccessible(true);
        // the tip's circle over a white screen: its white title reads at 4.5:1 or more, its 0.54 white text at 2.5:1
        int circle = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(((Paint) paint.get(tip(activity))).getColor(), alpha.getInt(tip(activity))), Color.WHITE);
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, circle) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(0x89FFFFFF, circle), circle) >= 2.5);
        tip(activity).performClick(); // past the speed dial's tip
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<View> menu = new ArrayList<>();
        // The menu button is found by its content description inside the navigation bar. Its
        // centre, in window coordinates, must lie inside the tip's target bounds.
        activity.findViewById(R.id.navigation_bar).findViewsWithText(menu, "Open the menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        int[] at = new int[2];
        menu.get(0).getLocationInWindow(at);
        Field target = TapTargetView.class.getDeclaredField("target");
        target.setAccessible(true);
        assertTrue(((TapTarget) target.get(tip(activity))).bounds().contains(at[0] + menu.get(0).getWidth() / 2, at[1] + menu.get(0).getHeight() / 2));
        tip(activity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PlayerSheetBehavior.STATE_COLLAPSED, PlayerSheetBehavior.from(activity.findViewById(R.id.file_panel)).getState());
    }

    private static TapTargetView tip(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The newest tip is taken to be the decor view's last child.
        return (TapTargetView) decor.getChildAt(decor.getChildCount() - 1);
    }

    /** The drawer's settings lead on to the backup screens (titled Backups), after which the notification still opens the app. */
    @Test
    public void theSettingsBackupsEntryOpensTheBackupScreens() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // A click on the pref_backups preference should start BackupActivity. The test then builds
        // that activity itself, since Robolectric does not launch started intents.
        fragment.findPreference("pref_backups").performClick();
        assertEquals(BackupActivity.class.getName(), nextStarted());
        BackupActivity backups = Robolectric.buildActivity(BackupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backups", backups.getSupportActionBar().getTitle().toString());
        // Both fields are private, so reflection reads the helper off the running service and the
        // content intent off the helper. The intent must still be set after the backup screens
        // have run.
        Field helper = PlaybackService.class.getDeclaredField("mNotificationHelper"), opens = app.session.NotificationHelper.class.getDeclaredField("contentIntent");
        helper.setAccessible(true);
        opens.setAccessible(true);
        assertNotNull(opens.get(helper.get(service.get())));
        ArrayList<View> up = new ArrayList<>(); // settings' bar has the backup screens' up arrow, and a tap on it closes settings
        settings.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theThemeSettingAppliesAfterRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Before the setting changes, the theme must not be light.
        assertFalse(isLight(controller.get()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("pref_apptheme")).setValue("Light");
        // setValue stores the choice in the preferences. recreate then runs the activity's
        // creation again, so the new theme shows only after it.
        controller.recreate();
        assertTrue(isLight(controller.get()));
        // The accent of the sliders' thumbs and the dials' main buttons reads 3:1 on the Light background
        assertTrue(ColorUtils.calculateContrast(MaterialColors.getColor(controller.get(), R.attr.colorControlActivated, ""),
                MaterialColors.getColor(controller.get(), android.R.attr.colorBackground, "")) >= 3);
    }

    private static boolean isLight(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // Resolves the theme's isLightTheme attribute; when the theme lacks it, data stays 0 and
        // the theme counts as not light.
        return value.data != 0;
    }
}
