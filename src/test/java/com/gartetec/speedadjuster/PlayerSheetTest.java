package com.gartetec.speedadjuster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's player sheet opens, tells its listener, and Back steps it down. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {

    @Test
    public void sheetExpandsAndBackCollapsesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_player, null);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] shown = {false};
        SheetStateController sheet = new SheetStateController(root, new SheetStateController.SheetListener() {
            @Override
            public void onSheetShown() {
                shown[0] = true;
            }

            @Override
            public void onSheetHidden() {
            }
        });
        assertFalse(sheet.isExpanded());
        assertFalse(sheet.toggleSheet());

        sheet.expand();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isExpanded());
        assertTrue(shown[0]);

        assertTrue(sheet.toggleSheet());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isExpanded());
    }
}
