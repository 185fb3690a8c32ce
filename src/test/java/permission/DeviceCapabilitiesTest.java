/*
 * Checks the storage-permission steps in DeviceCapabilities by passing lambdas where a permission
 * requester and a play action are expected. The first lambda records what requestStoragePermission
 * asks for. onRequestPermissionsResult is then given a grant and then a refusal for that same
 * request code, on a real Robolectric activity.
 */
package permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.gartetec.speedadjuster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player asks for the audio files, starts playing once they are granted, and points to the settings when refused for good. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCapabilitiesTest {

    @Test
    public void asksForAudioFilesThenPlaysOnGrantAndPointsToSettingsOnRefusal() {
        // One-element arrays let the lambdas write values the test reads later, because captured
        // locals must be effectively final.
        String[][] asked = new String[1][];
        int[] code = new int[1];
        DeviceCapabilities.requestStoragePermission((permissions, requestCode) -> {
            asked[0] = permissions;
            code[0] = requestCode;
        }, 2);
        // Exactly one permission, READ_MEDIA_AUDIO, is requested, under the request code that was
        // passed in.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, asked[0]);
        assertEquals(2, code[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] played = new boolean[1];
        // The requester lambda does nothing here. The last argument is the action that should run
        // when the permission is granted.
        DeviceCapabilities.onRequestPermissionsResult(activity, (p, c) -> {}, 2, asked[0],
                new int[]{PackageManager.PERMISSION_GRANTED}, () -> played[0] = true);
        assertTrue(played[0]);

        // Cleared so that the refusal case can show the action did not run.
        played[0] = false;
        DeviceCapabilities.onRequestPermissionsResult(activity, (p, c) -> {}, 2, asked[0],
                new int[]{PackageManager.PERMISSION_DENIED}, () -> played[0] = true);
        assertFalse(played[0]);
        // A refusal shows a toast with the denied text, which ShadowToast reads back.
        assertEquals(activity.getString(R.string.debug_string_permission_storage_denied), ShadowToast.getTextOfLatestToast());
    }
}
