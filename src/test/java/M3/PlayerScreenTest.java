package M3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.effects.EffectType;
import app.effects.params.Timeline;
import app.playback.PlayerControls;
import app.playback.ScrollState;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.widget.MarkerControlView;
import com.gartetec.speedadjuster.widget.PlaybackSeekbar;
import com.leinardi.android.speeddial.FabWithLabelView;

import control.PlayerController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The player's controls, marker jumps and seek bar reach the player; adding markers stops at the limit until unlocked; a load error shows; speed and pitch steps set the effect and show it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void controlsReachThePlayerAndMarkersStopAtTheLimit() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_player, null);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerScreen screen = new PlayerScreen(activity, activity, root.findViewById(R.id.drawer),
                recorder(PlayerController.class), recorder(PlayerControls.class), recorder(PlayerScreen.PlayerActions.class));

        assertTrue(calls.contains("onFailure"));
        calls.clear();
        root.findViewById(R.id.play_pause).performClick();
        root.findViewById(R.id.skip_forward).performClick();
        root.findViewById(R.id.marker_back).performClick();
        root.findViewById(R.id.marker_forward).performClick();
        assertEquals(List.of("clearLoop", "setCount", "reset", "previousMarker"), calls);

        ScrollState scroll = new ScrollState();
        scroll.setRange(10000.0, 0.0, -1.0);
        scroll.zoomToFit();
        screen.onScrollModelChanged(scroll);
        PlaybackSeekbar seekbar = root.findViewById(R.id.seekbar);
        assertTrue(seekbar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        float x = seekbar.getWidth() / 2f;
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10f, 0));
        assertEquals("seekTo", calls.get(calls.size() - 1));

        MarkerControlView markers = root.findViewById(R.id.marker_control);
        assertEquals(5, markers.getActionItems().size());
        markers.expand();
        calls.clear();
        addMarker(markers);
        assertEquals(List.of("toggleShuffle"), calls);

        Timeline timeline = new Timeline();
        for (int i = 0; i < 6; i++) {
            timeline.addSegment(i * 1000.0);
        }
        screen.onMarkersChanged(timeline);
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        addMarker(markers);
        assertEquals(List.of(), calls);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        screen.onLoadError(errors.AccessErrorCode.ACCESS_CANNOT_ACCESS_FILE, new java.io.FileNotFoundException("gone.wav"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.error_view).getVisibility());
        assertTrue(((android.widget.TextView) root.findViewById(R.id.error_message)).getText().toString().contains("gone.wav"));

        screen.setLimitState(true);
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        addMarker(markers);
        assertEquals(List.of("toggleShuffle"), calls);

        System.loadLibrary("AudioProcessing");
        UUID id = UUID.randomUUID();
        PitchTempoEffect speed = (PitchTempoEffect) new EffectFactory()
                .createEffect(EffectType.PITCH_TEMPO, id, new Timeline().addSelection(id));
        screen.onEffectsChanged(speed, List.of(speed));
        root.findViewById(R.id.speed_up).performClick();
        root.findViewById(R.id.tempo_up).performClick();
        screen.onEffect(speed);
        assertEquals(1.01, speed.getTempo(), 1e-9);
        assertEquals(10.0, speed.getPitch(), 1e-9);
        assertEquals("101%", ((TextView) root.findViewById(R.id.pitch_value)).getText().toString());
    }

    private void addMarker(MarkerControlView markers) {
        ViewGroup actions = (ViewGroup) markers.getChildAt(1);
        FabWithLabelView add = (FabWithLabelView) actions.getChildAt(0);
        assertNotNull(add);
        markers.expand();
        add.getFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
