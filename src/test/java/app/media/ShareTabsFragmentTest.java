package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.gartetec.speedadjuster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chooser screen's song tab lists the songs the media store holds. */
@RunWith(RobolectricTestRunner.class)
public class ShareTabsFragmentTest {

    public static class Host extends AppCompatActivity {
        Router router;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            setContentView(container);
            router = Conductor.attachRouter(this, container, savedInstanceState);
        }
    }

    @Test
    public void songTabListsTheStoredSongs() throws InterruptedException {
        SongRepositoryTest.fill();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShareTabsFragment.setSavedState(null);
        host.router.setRoot(RouterTransaction.with(ShareTabsFragment.newInstance(7)));

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 500 && titles.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView songs = host.findViewById(R.id.page_tracks);
            titles.clear();
            for (int c = 0; songs != null && c < songs.getChildCount(); c++) {
                titles.add(((TextView) songs.getChildAt(c).findViewById(R.id.title)).getText().toString());
            }
        }
        assertEquals(List.of("Alpha Song", "Beta Song"), titles);
    }
}
