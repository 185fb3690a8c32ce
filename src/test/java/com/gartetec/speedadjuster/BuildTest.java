package com.gartetec.speedadjuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources and the native stand-in load. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesResolveAndTheNativeLibraryLoads() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Up Tempo", context.getString(R.string.app_name));

        context.setTheme(R.style.AppTheme);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true);
        assertNotEquals(0, value.data);

        System.loadLibrary("AudioProcessing");
    }
}
