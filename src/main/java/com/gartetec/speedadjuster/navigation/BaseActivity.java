package com.gartetec.speedadjuster.navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** An activity with a {@link Navigator}, told by it whether the purchase unlocks the app. */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate has run; each activity instance then holds its own navigator.
     */
    protected Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(this);
    }

    /**
     * Subclasses apply the unlock state to their own screens.
     */
    protected abstract void setUnlocked(boolean unlocked);
}
