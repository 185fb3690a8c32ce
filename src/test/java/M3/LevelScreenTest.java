package M3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.UniqueId;
import app.effects.params.WaveformData;
import app.effects.params.WaveformResult;
import app.playback.PlayerControls;

import com.gartetec.speedadjuster.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The level screen mixes two clips while unpaid and asks before dropping a third; its rows mute and solo. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : "" + (args[0] instanceof Object[] ? ((Object[]) args[0]).length : args[0])));
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static MediaItem.UriMediaItem clip(String name) {
        UniqueId id = UniqueId.random();
        return new MediaItem.UriMediaItem() {
            public String uri() { return "file:///" + name; }
            public String getPath() { return "/" + name; }
            public String getTitle() { return name; }
            public String getName() { return name; }
            public UniqueId getId() { return id; }
        };
    }

    @Test
    public void twoClipsMixWhileUnpaidAndRowsMuteAndSolo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_playlevel, null);
        activity.setContentView(view);
        EffectsControlsPresenter levels = new EffectsControlsPresenter(activity, view, recorder(navigation.Navigator.class),
                recorder(PlayerControls.class));
        LabelText[] three = {LabelText.ofText("a"), LabelText.ofText("b"), LabelText.ofText("c")};

        levels.setLoopEnabled(false);
        calls.clear();
        levels.setClips(three);
        assertEquals(List.of("setMarkers2"), calls);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        levels.setLoopEnabled(true);
        calls.clear();
        ShadowDialog.reset();
        levels.setClips(three);
        assertEquals(List.of("setMarkers3"), calls);
        assertNull(ShadowDialog.getLatestDialog());

        MediaItem.UriMediaItem first = clip("one.wav");
        Mixdown mix = new Mixdown.Builder(first)
                .addTrack(first, Mixdown.StemType.unknown, 0, 1000, 0, 0, 0, 0.0, false, false)
                .addTrack(clip("two.wav"), Mixdown.StemType.unknown, 0, 1000, 0, 0, 0, 0.0, false, false).build();
        WaveformData wave = new WaveformData(new byte[]{1, 2, 3}, 1000.0);
        levels.onTrackConfigChanged(new WaveformResult(mix, List.of(Result.success(wave), Result.success(wave))), mix);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = view.findViewById(R.id.slider_container);
        assertEquals(2, rows.getChildCount());
        calls.clear();
        rows.getChildAt(1).findViewById(R.id.mute).performClick();
        rows.getChildAt(0).findViewById(R.id.solo).performClick();
        assertEquals(List.of("selectTrack1", "setQueueIndex0"), calls);
    }
}
