/*
 * Wires the main screen together: the drawer and its navigation menu, the player screen, a
 * separation controller over the library view, the bottom sheet state controller, the tutorial and
 * the optional waveform toggle. The sheet state sets the library view's loading flag through the
 * sheet listener, and tutorial steps collapse or expand the sheet through their listener. The
 * drawer is locked closed except while open, so it opens from the toolbar navigation button rather
 * than by swiping. Back presses close the drawer first and then step the sheet down.
 */
package com.gartetec.speedadjuster;

import app.playback.PlayerControls;

import M3.PlayerScreen;

import app.library.list.LibraryView;
import app.library.list.SeparationController;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;

import dialog.DialogBuilder;

import host.MainHost;

import analytics.Analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.gartetec.speedadjuster.widget.WaveformSizingBehavior;

class MainScreenController {

    private final AppCompatActivity activity;
    private final DrawerLayout drawer;
    private final Context context;
    private final SeparationController playbackPresenter;
    private final TutorialController tutorial;
    private final LibraryView playbackController;
    private final PlayerScreen libraryPanel;
    private final MainHost mainHost;
    /**
     * Starts true, so the first menu build removes the app_options item; setExtraItemsHidden
     * changes it and rebuilds the menu.
     */
    private boolean hideExtraItems = true;
    private final SheetStateController sheetController;
    private final NavigationView navigationView;

    /**
     * Fields are assigned in dependency order: the separation controller's listener refers to
     * sheetController, which is only assigned further down, and the tutorial refers to
     * sheetController once it exists.
     */
    MainScreenController(AppCompatActivity activity, LifecycleOwner owner, View root,
                         PlayerControls playbackControls, LibraryView controller, PlaybackCallbacks callbacks,
                         MainHost mainHost) {
        this.activity = activity;
        this.context = root.getContext();
        this.mainHost = mainHost;
        this.drawer = root.findViewById(R.id.drawer);
        this.playbackController = controller;
        // Unlocked while open so the user can swipe the drawer shut; locked closed again once shut
        // so an edge swipe cannot reopen it.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The listener only reacts to open and close events, so the starting lock is set here.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Toolbar navigation = drawer.findViewById(R.id.navigation_bar);
        navigation.setNavigationOnClickListener(this::onNavigationClick);
        navigationView = drawer.findViewById(R.id.nav_view);
        // Needs navigationView assigned first; hideExtraItems is still true here, so app_options
        // is removed.
        setupNavigation();
        playbackPresenter = new SeparationController(activity, drawer, mainHost,
                controller, new SeparationController.Listener() {
            @Override
            public void onDismiss() {
                // sheetController is final but not yet assigned while this constructor runs, so a
                // dismiss arriving before that point would see null.
                if (sheetController != null) {
                    sheetController.expand();
                }
            }

            @Override
            public void onReset() {
                mainHost.exitPlayer();
            }

            @Override
            public void onRenameTrack(MediaItem item, String album, String title) {
                controller.showArtwork(item, album, title);
            }
        });
        // The presenter receives the library view's events until onResume detaches it.
        controller.attachListener(playbackPresenter);

        libraryPanel = new PlayerScreen(activity, owner, drawer, mainHost, playbackControls, new PlayerScreen.PlayerActions() {
            @Override
            public void onExit() {
                PlaybackService.sendEndPlaybackBroadcast(activity);
            }

            @Override
            public void onPickFile() {
                callbacks.onPauseTapped();
            }

            @Override
            public void onPlaybackError(LabelText message) {
                callbacks.onTrackSelected(message);
            }
        });
        View reset = drawer.findViewById(R.id.reset);
        reset.setOnClickListener(v -> controller.clearSelection());
        // The tooltip reuses the content description, so hover text and spoken text match.
        TooltipCompat.setTooltipText(reset, reset.getContentDescription());

        View skip = drawer.findViewById(R.id.skip_fab);
        skip.setOnClickListener(v -> controller.finish());
        TooltipCompat.setTooltipText(skip, skip.getContentDescription());

        // Shown turns the library view's loading flag off and releases the separation controller;
        // hidden turns the flag back on.
        sheetController = new SheetStateController(drawer, new SheetStateController.SheetListener() {
            @Override
            public void onSheetShown() {
                controller.setLoading(false);
                playbackPresenter.release();
            }

            @Override
            public void onSheetHidden() {
                controller.setLoading(true);
            }
        });
        // The listener only reports later state changes, so the flag is set once from the sheet's
        // current state: on when not expanded.
        controller.setLoading(!sheetController.isExpanded());

        // A speed dial hands its word on to its main button only once it is built, so the layouts cannot give it.
        drawer.findViewById(R.id.speedDial).setContentDescription(context.getString(R.string.tutorial_speed_dial_title));
        drawer.findViewById(R.id.fab).setContentDescription(context.getString(R.string.track_actions));

        tutorial = new TutorialController(activity, root, new TutorialController.TutorialListener() {
            @Override
            public void onExpandRequested() {
                sheetController.expand();
            }

            @Override
            public void onCollapseRequested() {
                sheetController.collapse();
            }
        });

        // The toggle is optional in the layout. When the showWaveform resource is false it is
        // hidden; otherwise a stored true value is replayed with one toggleExpanded call and the
        // close icon, and a stored false leaves the behavior and icon as the layout made them.
        ImageView waveformToggle = root.findViewById(R.id.waveformToggle);
        if (waveformToggle != null) {
            Resources resources = context.getResources();
            if (resources.getBoolean(R.bool.showWaveform)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean expanded = sharedPreferences.getBoolean("waveformexpanded", false);
                WaveformSizingBehavior behavior = WaveformSizingBehavior.getFrom(root.findViewById(R.id.visualization_container));
                if (expanded) {
                    behavior.toggleExpanded();
                    waveformToggle.setImageResource(R.drawable.ic_close_24dp);
                }
                waveformToggle.setOnClickListener(v -> onWaveformClick(behavior, waveformToggle, v));
            } else {
                waveformToggle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing before inflating lets this run again from setExtraItemsHidden without duplicating
     * items; app_options is removed after inflation only while hideExtraItems is true.
     */
    private void setupNavigation() {
        Menu menu = navigationView.getMenu();
        menu.clear();
        navigationView.inflateMenu(R.menu.drawer);
        if (hideExtraItems) {
            menu.removeItem(R.id.app_options);
        }
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    private void onNavigationClick(View navButton) {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * The state is read back after toggling, so the icon and the stored preference follow the
     * behavior's actual state; the constructor replays that preference on the next launch.
     */
    private void onWaveformClick(WaveformSizingBehavior waveformSizer, ImageView waveformToggle, View v) {
        waveformSizer.toggleExpanded();
        boolean expanded = waveformSizer.isExpanded();
        waveformToggle.setImageResource(expanded ? R.drawable.ic_close_24dp : R.drawable.ic_open_in_full_24dp);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("waveformexpanded", expanded)
                .apply();
    }

    /**
     * The handler uses the calling thread's looper; the tutorial starts 500 ms after the dialog is
     * dismissed.
     */
    private void onRestartTutorial(AlertDialog dialogInterface, View v) {
        dialogInterface.dismiss();
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(tutorial::start, 500);

    }

    /**
     * When no app handles the view intent, the exception is swallowed and nothing opens.
     */
    private void onOpenGuide(AlertDialog dialogInterface, View v) {
        dialogInterface.dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://guide.example/user_guide.html"));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Do nothing.
        }
    }

    /**
     * Only auxMenu and stuff return true; every other branch acts and then falls through to false,
     * which tells NavigationView not to mark the item as selected. playback_settings, export_item
     * and available_files leave the drawer open.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.auxMenu) {
            drawer.closeDrawer(GravityCompat.START);
            mainHost.openSettings();
            return true;
        } else if (id == R.id.stuff) {
            drawer.closeDrawer(GravityCompat.START);
            Analytics.logEvent(context, "open_dev_url", null);
            return true;
        } else if (id == R.id.app_options) {
            drawer.closeDrawer(GravityCompat.START);
            mainHost.openLibrary();
        } else if (id == R.id.guide) {
            drawer.closeDrawer(GravityCompat.START);
            showHelpDialog();
        } else if (id == R.id.rate_section) {
            drawer.closeDrawer(GravityCompat.START);
            Analytics.logClick(context, "side_bar_rate", null);
        } else if (id == R.id.more_apps) {
            drawer.closeDrawer(GravityCompat.START);
            Analytics.openStore(activity);
        } else if (id == R.id.feedback) {
            drawer.closeDrawer(GravityCompat.START);
            mainHost.openFeedback();
        } else if (id == R.id.playback_settings) {
            openPlaybackSettings();
        } else if (id == R.id.export_item) {
            mainHost.openExport();
        } else if (id == R.id.available_files) {
            mainHost.openFiles();
        }

        return false;
    }


    /**
     * Clicks are wired after show() because both handlers need the returned dialog in order to
     * dismiss it.
     */
    private void showHelpDialog() {
        DialogBuilder builder = new DialogBuilder(context);
        View helpView = LayoutInflater.from(activity).inflate(R.layout.help_view, null);
        AlertDialog dialogInterface = builder.setView(helpView)
                .show();
        helpView.findViewById(R.id.open_tutorial).setOnClickListener(v -> onRestartTutorial(dialogInterface, v));
        helpView.findViewById(R.id.open_guide).setOnClickListener(v -> onOpenGuide(dialogInterface, v));
    }

    /**
     * Returns true when the back press is consumed. toggleSheet returns false while the player
     * sheet is not expanded, which leaves the press to the caller.
     */
    boolean handleBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        if (sheetController != null) {
            return sheetController.toggleSheet();
        }
        return false;
    }

    public void onResume() {
        playbackController.detachListener(playbackPresenter);
        libraryPanel.release();
    }

    public void onStop() {
        playbackController.setLoading(false);
    }

    /**
     * Applies the same rule as the constructor, for callers that need the flag resynced with the
     * sheet.
     */
    public void refreshDrawerLock() {
        playbackController.setLoading(!sheetController.isExpanded());
    }

    /**
     * Passes the flag to the separation controller and the player screen, and rebuilds the menu so
     * app_options appears or disappears.
     */
    void setExtraItemsHidden(boolean hide) {
        hideExtraItems = hide;
        playbackPresenter.setAdvancedMode(hide);
        setupNavigation();
        libraryPanel.setLimitState(hide);
    }

    void openPlaybackSettings() {
        mainHost.openPlaybackSettings();
    }

    /**
     * The player screen's pick-file action is forwarded to onPauseTapped, and its playback errors
     * to onTrackSelected with their message.
     */
    public interface PlaybackCallbacks {
        void onPlayTapped();

        void onPauseTapped();

        void onTrackSelected(LabelText message);
    }
}
