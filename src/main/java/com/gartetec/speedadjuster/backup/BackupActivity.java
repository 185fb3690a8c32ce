/*
 * Hosts the backup screens in one container. On a fresh start it shows the detail view for a file
 * given in the launching intent's data, or the settings view when there is none. It also connects
 * to the playback service and keeps that service's tracker once connected. After an import,
 * refreshPlayer uses that tracker to dismiss its menu.
 */
package com.gartetec.speedadjuster.backup;

import app.library.list.LibraryView;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gartetec.speedadjuster.PlaybackPresenter;
import com.gartetec.speedadjuster.PlaybackService;
import com.gartetec.speedadjuster.R;

import connection.PlaybackConnection;

import app.resources.PlayerActionListener;
import app.resources.ThemeHelper;

public class BackupActivity extends AppCompatActivity {

    private PlaybackConnection serviceConnection;
    private LibraryView playbackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores the one it had, and adding again would stack a second fragment in
        // frame_container.
        if (savedInstanceState == null) {
            Uri initialFile = getIntent().getData();
            if (initialFile != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, BackupDetailFragment.class,
                                BackupDetailFragment.argsForUri(initialFile, ""))
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(
                                R.id.frame_container,
                                new BackupSettingsFragment())
                        .commit();
            }
        }
        // The connection is built on every creation, including recreation. The connected callback
        // fills playbackController, and the service's end-playback broadcast method is passed as
        // the last callback.
        serviceConnection = new PlaybackConnection(
                PlaybackService.class,
                getApplicationContext(),
                this::onServiceConnected,
                null,
                PlaybackService::sendEndPlaybackBroadcast);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A null service leaves any earlier controller in place. With no controller, refreshPlayer
     * does nothing.
     */
    private void onServiceConnected(PlayerActionListener connectedService) {
        if (connectedService != null) {
            playbackController = ((PlaybackPresenter) connectedService).getPlaybackTracker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            serviceConnection.disconnect();
        }
        serviceConnection = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshPlayer() {
        if (playbackController != null) {
            playbackController.dismissMenu();
        }
    }
}
