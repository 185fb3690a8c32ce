package com.gartetec.speedadjuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.bluelinelabs.conductor.Router;
import com.gartetec.speedadjuster.playback.AudioPlayer;
import com.gartetec.speedadjuster.playback.PlaybackController2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/** The player's jobs driven from the main screen with a WAV loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackServiceTest.PacedAudioTrack.class)
public class PlayerJobsTest {
    private Application app;
    private MainActivity activity;
    private View root;
    private PlaybackController2 controls;
    private AudioPlayer player;

    @Before
    public void loadWav() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.gartetec.tempo.androidx-startup");
        Intent service = new Intent(app, PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                Robolectric.buildService(PlaybackService.class, service).create().get().onBind(service));
        int frames = 10 * 44100;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        File file = new File(app.getCacheDir(), "song.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/wav")).setup().get();
        root = activity.getWindow().getDecorView();
        waitFor(() -> fragment().callback != null && shows(root, "song"));
        controls = (PlaybackController2) fragment().callback;
        Field field = PlaybackController2.class.getDeclaredField("player");
        field.setAccessible(true);
        player = (AudioPlayer) field.get(controls);
    }

    private PlaybackFragment fragment() {
        Router router = activity.getNavigationStack();
        return (PlaybackFragment) router.getBackstack().get(0).controller();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void playPauseAndSeekFromTheControls() throws Exception {
        root.findViewById(R.id.play_pause).performClick();
        waitFor(player::isPlaying);
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> !player.isPlaying());
        root.findViewById(R.id.skip_forward).performClick();
        assertEquals(10000, player.getPosition(), 0);
        root.findViewById(R.id.skip_back).performClick();
        assertEquals(0, player.getPosition(), 0);
    }
    @Test
    public void speedAndPitchReachThePlayerAndShow() throws Exception {
        root.findViewById(R.id.speed_up).performClick();
        root.findViewById(R.id.tempo_up).performClick();
        waitFor(() -> player.getSettings().getTempo() == 1.01 && player.getSettings().getPitch() == 10);
        waitFor(() -> shows(root, "101%"));
    }
}
