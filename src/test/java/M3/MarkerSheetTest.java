package M3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.Timeline;
import app.effects.params.UniqueId;
import app.effects.params.WaveformData;
import app.effects.params.WaveformResult;
import app.playback.PlayerControls;

import com.gartetec.speedadjuster.R;

import control.PlayerController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The marker sheet lists the track's markers; a tap jumps to one, its edit dialog moves it. */
@RunWith(RobolectricTestRunner.class)
public class MarkerSheetTest {
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null || args.length < 3 ? "" : "[" + args[1] + ", " + args[2] + "]"));
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }

    @Test
    public void markersAreListedJumpedToAndEdited() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_player, null);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerScreen screen = new PlayerScreen(activity, activity, root.findViewById(R.id.drawer),
                recorder(PlayerController.class), recorder(PlayerControls.class), recorder(PlayerScreen.PlayerActions.class));

        UniqueId id = UniqueId.random();
        MediaItem.UriMediaItem song = new MediaItem.UriMediaItem() {
            public String uri() { return "file:///song.wav"; }
            public String getPath() { return "/song.wav"; }
            public String getTitle() { return "song"; }
            public String getName() { return "song"; }
            public UniqueId getId() { return id; }
        };
        Mixdown mix = new Mixdown.Builder(song).addTrack(song, Mixdown.StemType.unknown, 0, 10000, 0, 0, 0, 0.0, false, false).build();
        screen.onTrackConfigChanged(new WaveformResult(mix, List.of(Result.success(new WaveformData(new byte[]{1, 2}, 10000.0)))), mix);
        Timeline timeline = new Timeline();
        timeline.addSegment(1000.0);
        timeline.addSegment(3000.0);
        screen.onMarkersChanged(timeline);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView markers = root.findViewById(R.id.presetList);
        assertEquals(2, markers.getAdapter().getItemCount());
        calls.clear();
        View row = markers.findViewHolderForAdapterPosition(1).itemView;
        row.performClick();
        assertEquals(List.of("playSong"), calls);

        row.findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_label).getRootView();
        ((EditText) edit.findViewById(R.id.edit_label)).setText("Chorus");
        ((EditText) edit.findViewById(R.id.seconds_value)).setText("4");
        ((EditText) edit.findViewById(R.id.millis_value)).setText("500");
        edit.findViewById(android.R.id.button1).performClick();
        assertEquals("addSong[Chorus, 4500.0]", calls.get(calls.size() - 1));
    }
}
