/*
 * Builds a Host activity with Robolectric and calls its navigator's openRecorder twice with the
 * default playlist id. Before the purchase, it checks that the upsell fragment sits under the tag
 * "full" and that no activity was started. It then marks the billing client from ServiceLocator as
 * purchased and checks that the second call starts RecordActivity with the id passed.
 */
package com.gartetec.speedadjuster.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import app.billing.BillingPurchaseManager;
import app.effects.params.NamedUuid;
import app.ui.DemoFragment;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.recording.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recorder is a paid feature: unpaid, Navigator.openRecorder shows the upsell; purchased, it opens RecordActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecorderTest {

    /** An activity with a Navigator and the container the upsell (DemoFragment) is added to, as MainActivity has. */
    public static class Host extends BaseActivity implements DemoFragment.DemoListener {
        /**
         * The theme is applied before super.onCreate so that it is in place when the activity's
         * window and views are set up.
         */
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_Tempo_Dark_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The upsell fragment goes into the view with this id, and a fragment transaction
            // whose container id has no view fails, so the id must match.
            container.setId(R.id.main_coordinator);
            setContentView(container);
        }

        /**
         * Left empty because the test needs the activity to exist, not to react to the lock state.
         */
        @Override protected void setUnlocked(boolean unlocked) {
        }

        /**
         * Left empty because this test never presses the upsell's purchase button.
         */
        @Override public void onPurchase() {
        }
    }

    @Test
    public void theRecorderOpensOnlyOncePurchased() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();

        activity.navigator.openRecorder(NamedUuid.DEFAULT_ID);
        // A fragment commit is queued on the main looper, so the looper is idled before
        // findFragmentByTag can see the upsell.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("full") instanceof DemoFragment);
        // getNextStartedActivity also removes the intent it returns, so the check at the end sees
        // only what the second call started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        activity.navigator.openRecorder(NamedUuid.DEFAULT_ID);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
        // The playlist id travels as a serializable extra under the key playlistId.
        assertEquals(NamedUuid.DEFAULT_ID, started.getSerializableExtra("playlistId"));
    }
}
