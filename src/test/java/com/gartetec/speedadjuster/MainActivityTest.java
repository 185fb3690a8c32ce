package com.gartetec.speedadjuster;

import static com.gartetec.speedadjuster.ScreenHost.host;
import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static com.gartetec.speedadjuster.ScreenHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.google.android.material.navigation.NavigationView;

import app.media.ShareTabsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app's start: the main activity, its player screen, files handed to it, the drawer's routes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    /** What Android does and Robolectric leaves out: WorkManager's startup provider, the service's binder. */
    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        host(app);
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Controller top(MainActivity activity) {
        Router router = activity.getNavigationStack();
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    private Uri writeWav(String name) {
        return Uri.fromFile(ScreenHost.writeWav(new File(app.getCacheDir(), name)));
    }

    @Test
    public void startsWithThePlayerScreenAndItsDrawer() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(top(activity) instanceof PlaybackFragment);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.available_files) != null);
    }

    @Test
    public void aWavGivenByViewIntentIsLoaded() throws Exception {
        Uri wav = writeWav("viewed.wav");
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW).setDataAndType(wav, "audio/wav"));
        waitFor(() -> shows(activity.getWindow().getDecorView(), "viewed"));
    }

    @Test
    public void aSharedWavReachesThePlayer() throws Exception {
        Uri wav = writeWav("shared.wav");
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, wav);
        Robolectric.buildActivity(ReceiveShareActivity.class, send).create();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        MainActivity activity = start(forwarded);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "shared"));
    }

    @Test
    public void theDrawerOpensTheFileChooser() {
        ScreenHost.createMediaStore();
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.available_files, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof ShareTabsFragment);
    }
}
