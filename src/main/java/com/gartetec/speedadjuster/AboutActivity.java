/*
 * Builds the about screen in code, a vertical layout with the version text and a button, and
 * returns result 1 when that button is pressed.
 */
package com.gartetec.speedadjuster;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ThemeHelper;

/**
 * The app's name and version. Its button answers result 1, on which the player (request 202)
 * plays the example song.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any view is built.
        ThemeHelper.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px of padding on each side.
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(margin, margin, margin, margin);
        TextView version = new TextView(this);
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, name));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        layout.addView(version);
        Button example = new Button(this);
        example.setText(R.string.about_play_example);
        example.setOnClickListener(v -> {
            // The result must be set before finish() so the caller receives it.
            setResult(1);
            finish();
        });
        layout.addView(example);
        setContentView(layout);
    }
}
