package com.gartetec.speedadjuster;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"), not a test: boots the Application from the manifest under
 * Robolectric, launches the launcher activity (with -Duri=FILE_OR_URI as a VIEW intent) and writes
 * the visible texts to target/start/screen.txt and the drawn screen to target/start/screen.png.
 * Run: mvn -B test -Dtest=StartApp [-Duri=song.wav]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Restricting the query to the app's own package means only this manifest's launcher
        // activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // An empty query gives a failure with this message rather than an
        // IndexOutOfBoundsException from get(0).
        assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found.get(0));
        Class<? extends Activity> main =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // With no -Duri, the launcher intent itself starts the activity.
        Intent intent = launcher;
        String given = System.getProperty("uri", "");
        if (!given.isEmpty()) {
            Uri uri = given.contains(":/") ? Uri.parse(given) : Uri.fromFile(new File(given).getAbsoluteFile());
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*");
        }
        // The host's part Robolectric leaves out: the startup provider (WorkManager) runs, binding the
        // player service hands out its binder.
        Application app = RuntimeEnvironment.getApplication();
        // This must come before the activity is built, because setup() runs onCreate/onStart,
        // where the service gets bound.
        ScreenHost.host(app);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        // A given file loads in the background: two seconds for its results to reach the screen.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            // Sleeping alone would not deliver results posted to the main thread; idling the
            // looper after each wait runs them.
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        File out = new File("target/start");
        out.mkdirs();
        Files.write(new File(out, "screen.txt").toPath(), texts, StandardCharsets.UTF_8);
        // createBitmap rejects a zero width or height, so an unlaid-out root still yields a 1x1
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Started " + main.getName() + "; screen texts:\n  " + String.join("\n  ", texts)
                + "\nWritten: target/start/screen.txt, target/start/screen.png");
    }

    /** The texts drawn within the window: shown, and not wholly clipped by a parent or the window's bounds. */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so the walk stops here without
        // visiting its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are left out, so screen.txt lists only texts that carry something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
