package com.gartetec.speedadjuster.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.gartetec.speedadjuster.PlaybackService;
import com.gartetec.speedadjuster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** BackupActivity as the manifest opens it for a file (VIEW): the detail screen of that file. */
@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    private Application context;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        media = FakeMediaStore.install(context);
        // BackupActivity binds the player service, as every screen of the app does.
        System.loadLibrary("AudioProcessing");
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, PlaybackService.class),
                service.onBind(new Intent(context, PlaybackService.class)));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        Uri notes = media.add(FILES, "notes.txt", null);
        try (OutputStream out = context.getContentResolver().openOutputStream(notes)) {
            out.write("just text".getBytes());
        }

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                new Intent(Intent.ACTION_VIEW, notes)).setup().get();

        TextView status = activity.findViewById(R.id.backup_status);
        waitFor(() -> status.getText().toString().equals(context.getString(R.string.backup_invalid)));
        assertFalse(activity.findViewById(R.id.backup_import).isEnabled());
    }
}
