/*
 * Starts MainActivity on a generated wav file with PlaybackService bound through binder, then
 * waits until the player's queue holds the song and the screen shows it. current reads the loaded
 * song's settings from the default project's queue in the track repository, and trimStart changes
 * them through the player's controls. The tests call Navigator's saveSettings and loadSettings,
 * build the screens they start from the recorded intents, and feed the load screen's result back
 * to the main activity. waitFor both advances the main looper and sleeps, so work on background
 * threads and posts to the main thread both make progress.
 */
package com.gartetec.speedadjuster.save;

import static com.gartetec.speedadjuster.ScreenHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import app.effects.params.NamedUuid;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;
import app.playback.PlayerControls;

import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.PlaybackPresenter;
import com.gartetec.speedadjuster.PlaybackService;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ScreenHost;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.navigation.BaseActivity;
import com.gartetec.speedadjuster.navigation.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Saving the loaded song's settings and loading them back, as the navigator opens both screens from the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadFromMainTest {
    private Application app;
    private PlaybackService.PlaybackBinder binder;
    private MainActivity activity;
    private Intent request;

    @Before
    public void startWithAWav() {
        app = RuntimeEnvironment.getApplication();
        // Registers androidx.startup's InitializationProvider under the app's authority, so its
        // initializers run before the activity starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.gartetec.tempo.androidx-startup");
        Intent intent = new Intent(app, PlaybackService.class);
        binder = (PlaybackService.PlaybackBinder) Robolectric.buildService(PlaybackService.class, intent).create().get().onBind(intent);
        // Every bindService to PlaybackService gets this binder, so the activity and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), binder);
        File wav = ScreenHost.writeWav(new File(app.getCacheDir(), "song.wav"));
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/wav")).setup().get();
        waitFor(() -> current() != null && shows(activity.getWindow().getDecorView(), "song"));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the looper clock 10 ms and sleeping 10 ms. The final
        // check calls the condition without holds, so a condition that still throws fails with the
        // NullPointerException.
        for (int i = 0; i < 500 && !holds(condition); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The queue is briefly empty while the player rewrites it. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /** The loaded song's settings as the player keeps them in the queue. */
    private Track3 current() {
        // blockingFirst waits for the repository's first emission for the default project. An
        // empty queue gives null, which makes callers such as trimStart's condition throw, and
        // holds counts that as not yet.
        List<?> queue = ((ProjectStore.ExportRequest) ServiceLocator.getTrackRepository(app)
                .findProject(NamedUuid.DEFAULT_ID).blockingFirst()).clipUuids;
        return queue.isEmpty() ? null : ((TrackEntry) queue.get(0)).getTrack();
    }

    /** Trims the loaded song's start through the player's controls. */
    private void trimStart(double seconds) {
        PlayerControls controls = ((PlaybackPresenter) binder.getService()).getPlayer();
        controls.setTrimStart(seconds);
        waitFor(() -> current().getTimeline().getStartMillis() == seconds);
    }

    /** The main activity's own navigator (BaseActivity.navigator). */
    private Navigator navigator() {
        try {
            // The field is private to BaseActivity, so it is looked up on that class rather than
            // on MainActivity.
            java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("navigator");
            field.setAccessible(true);
            return (Navigator) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The save screen Navigator.saveSettings opens, its name field set to the given name, saved. */
    private void saveUnder(String name) {
        navigator().saveSettings(current());
        // Robolectric records a started activity but does not launch it, so the save screen is
        // built from the intent that saveSettings started.
        SaveSettingsActivity save = Robolectric.buildActivity(SaveSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView field = (TextView) find(save.getWindow().getDecorView(), TextInputEditText.class);
        assertEquals("100%, +0.0 semitones", field.getText().toString()); // the default name: tempo, then pitch
        field.setText(name);
        save.findViewById(R.id.save_button).performClick();
        // The save screen finishes once the settings have been stored.
        waitFor(save::isFinishing);
    }

    /** The load screen Navigator.loadSettings opens for the loaded song (request code 200). */
    private LoadSettingsActivity openLoadScreen() {
        navigator().loadSettings(current().getPrimarySource().getSource());
        // The request is kept so that receiveResult can later answer the same
        // startActivityForResult call.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoadSettingsActivity.class, request).setup().get();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search: a matching view returns itself, the first matching descendant wins,
        // and null means nothing under the view matches.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        // Only the rows the RecyclerView has bound as children are read, which is every row for
        // these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.status)).getText().toString());
        }
        return titles;
    }

    @Test
    public void savedSettingsAreListedForTheSongAndPickingOneAppliesIt() {
        trimStart(0.5);
        saveUnder("Late start");
        // The trim is set back to 0 after saving, so the later change to 0.5 can only come from
        // loading.
        trimStart(0);

        LoadSettingsActivity load = openLoadScreen();
        waitFor(() -> titles(load).equals(List.of("Late start")));
        ((RecyclerView) load.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Picking a row finishes the load screen with its result.
        assertTrue(load.isFinishing());
        // Robolectric does not route results between activities, so the load screen's result
        // intent is delivered by hand.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(load).getResultIntent());
        waitFor(() -> current().getTimeline().getStartMillis() == 0.5);
    }

    @Test
    public void oneDeletedFromTheListIsGone() {
        saveUnder("First");
        saveUnder("Second");
        LoadSettingsActivity load = openLoadScreen();
        waitFor(() -> titles(load).size() == 2);
        ((RecyclerView) load.findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
        waitFor(() -> ((android.graphics.drawable.ColorDrawable) ((RecyclerView) load.findViewById(R.id.recycler_view)).getChildAt(0).getBackground()).getColor() != 0); // the selected row is filled
        // Confirming the selection opens a dialog, and its positive button deletes the selected
        // entry.
        load.findViewById(R.id.confirm_selection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(load).size() == 1);
    }
}
