package com.gartetec.speedadjuster;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.gartetec.speedadjuster.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme chosen in the settings is the one the next activity starts with. */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {

    @Test
    public void themeSettingAppliesToTheNextStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference theme = screen.findPreference("pref_apptheme");
        assertEquals("Dark", theme.getValue());
        theme.setValue("Light");

        AboutActivity next = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TypedValue value = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.navigationBarColor, value, true);
        assertEquals(0xFFF5F5F5, value.data);
    }
}
