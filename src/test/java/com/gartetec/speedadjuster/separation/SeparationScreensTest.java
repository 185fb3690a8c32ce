package com.gartetec.speedadjuster.separation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.effects.params.Quality;
import app.effects.params.UniqueId;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.gartetec.speedadjuster.R;
import com.gartetec.tempo.separation.ModelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.UUID;

/** The track list opens SplitTrackController on its Router; with no model downloaded it hands over to the download screen. */
@RunWith(RobolectricTestRunner.class)
public class SeparationScreensTest {

    @Test
    public void withoutModelsTheDownloadScreenListsEachQualityNotDownloaded() throws Exception {
        ActivityController<AppCompatActivity> launch = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = launch.get();
        activity.setTheme(R.style.Theme_Tempo_Dark_NoActionBar);
        launch.setup();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ModelServer.start(); // the address ModelManager keeps for the tests after this one
        ModelManager.getInstance(activity).deleteModels(activity, Arrays.asList(Quality.values()));
        Router router = Conductor.attachRouter(activity, container, null);

        router.setRoot(RouterTransaction.with(new SplitTrackController(UniqueId.parse(UUID.randomUUID().toString()))));
        View row3;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            row3 = container.findViewById(R.id.row3);
        } while (row3 == null || ((TextView) row3.findViewById(R.id.status)).length() == 0);

        assertEquals(DownloadModelController.class, router.getBackstack().get(0).controller().getClass());
        int[] rows = {R.id.row1, R.id.row2, R.id.row3};
        int[] sizesMb = {38, 75, 181};
        for (int i = 0; i < rows.length; i++) {
            TextView status = container.findViewById(rows[i]).findViewById(R.id.status);
            assertEquals(activity.getString(R.string.not_downloaded_part_model_status, sizesMb[i]), status.getText().toString());
        }
    }
}
