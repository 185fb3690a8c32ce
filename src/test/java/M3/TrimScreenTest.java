package M3;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.playback.PlayerControls;
import app.playback.ScrollState;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.WaveformDisplay;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trim screen's fade presets and play button reach the player. */
@RunWith(RobolectricTestRunner.class)
public class TrimScreenTest {
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : List.of(args)));
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void fadePresetsAndPlayReachThePlayer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_trim, null);
        activity.setContentView(view);
        WaveformDisplay.Listener waveform = new WaveformDisplay.Listener() {
            public void onScale2(float scale) {}
            public void onScrollPlayback(double distance) {}
            public void onScrollSeek(double distance) {}
            public void onSeekTo(double position) {}
            public void onInteractionEnd() {}
        };
        new PlayerScreen2(activity, view, recorder(PlayerControls.class), new ScrollState(), waveform,
                recorder(PlayerScreen2.PlayerControls.class));
        calls.clear();

        view.findViewById(R.id.fade_in_b).performClick();
        view.findViewById(R.id.fade_out_c).performClick();
        view.findViewById(R.id.play_pause).performClick();
        view.findViewById(R.id.unload_button).performClick();
        assertEquals(List.of("setStart[2000.0]", "seekRelative[5000.0]", "clearLoop", "onPlayRequested"), calls);
    }
}
