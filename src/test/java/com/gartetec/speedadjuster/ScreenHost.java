package com.gartetec.speedadjuster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** What the screen tests share: the host's part, waiting on the main looper for a condition, finding a shown text. */
public final class ScreenHost {
    private ScreenHost() {
    }

    /**
     * The host's part Robolectric leaves out: runs the startup provider the manifest declares
     * (WorkManager's initializer) and hands out the player service's binder when a screen binds it.
     */
    public static ServiceController<PlaybackService> host(Application app) {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.gartetec.tempo.androidx-startup");
        Intent intent = new Intent(app, PlaybackService.class);
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(intent));
        return service;
    }

    /** Runs the main looper and waits up to 15 s for the condition, then asserts it. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a shown TextView in this view's tree contains the text. */
    public static boolean shows(View view, String text) {
        boolean shown = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; !shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }
}
