/*
 * Navigation helper for a BaseActivity. It pushes Conductor controllers onto MainActivity's router
 * and starts activities from the top controller when there is one, so results return to that
 * controller, or from the activity otherwise. It also adds the full-player fragment. It follows
 * the purchase manager's status and message LiveData: it keeps an unlocked flag that gates the
 * recorder, mirrors that flag to the activity, shows messages in a snackbar, and calls
 * billingManager.onResume on every resume. Methods that need the router do nothing, or fall back
 * to the activity, when the activity is not a MainActivity or the back stack is empty.
 */
package com.gartetec.speedadjuster.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.snackbar.Snackbar;
import com.gartetec.speedadjuster.AboutActivity;
import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.export.ExportOptionsController;
import com.gartetec.speedadjuster.recording.RecordActivity;
import com.gartetec.speedadjuster.save.LoadSettingsActivity;
import com.gartetec.speedadjuster.save.SaveSettingsActivity;
import com.gartetec.speedadjuster.settings.SettingsActivity;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import app.billing.Message;
import app.billing.PurchaseManager;

import java.util.List;
import java.util.UUID;

import M3.PlaybackFragment;

import app.media.ShareTabsFragment;
import M3.SpeedFragment;

import app.ui.DemoFragment;

import app.effects.params.MediaItem;
import app.effects.params.Track3;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import util.FilePicking;

public class Navigator {
    private final BaseActivity activity;
    private final PurchaseManager billingManager;
    /**
     * Stays false until a status arrives that unlocks it; openRecorder reads it.
     */
    private boolean unlocked = false;

    public interface NavigatorProvider {
        Navigator getNavigator();
    }

    Navigator(BaseActivity activity) {
        this.activity = activity;
        billingManager = ServiceLocator.getBillingClient();
        // Both observers are bound to the activity's lifecycle, so LiveData delivers updates only
        // while the activity is active.
        billingManager.getStatus().observe(activity, status -> onStatusChanged(status));
        billingManager.getMessage().observe(activity, message -> onMessageReceived(message));

        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void onResumed() {
                billingManager.onResume();
            }
        });
    }

    /**
     * The top controller is the last back stack entry; this returns null when there is no router
     * or the back stack is empty.
     */
    private Controller getTopFragment() {
        Router stack = getNavigationStack();
        if (stack == null) {
            return null;
        }

        List<RouterTransaction> entries = stack.getBackstack();
        if (entries.size() > 0) {
            return entries.get(entries.size() - 1).controller();
        }
        return null;
    }

    private Router getNavigationStack() {
        BaseActivity a = this.activity;
        // Only MainActivity provides a router, so every other activity gets null here.
        if (a instanceof MainActivity) {
            return ((MainActivity) a).getNavigationStack();
        }
        return null;
    }

    private void onStatusChanged(PurchaseManager.PurchaseStatus status) {
        if (status == null) {
            return;
        }
        // Any status not listed leaves the unlocked flag unchanged.
        switch (status) {
            case STATUS_IAP_NOT_AVAILABLE:
                // When in-app purchases are unavailable, the purchase manager's fallback decides
                // whether the app is unlocked.
                setUnlocked(billingManager.isFallbackUnlocked());
                break;
            case STATUS_LOCKED:
                setUnlocked(false);
                break;
            case STATUS_UNLOCKED:
                setUnlocked(true);
                break;
        }
    }

    private void onMessageReceived(Message message) {
        if (message == null) {
            return;
        }
        String msg = message.getText();
        if (msg != null) {
            showSnackbar(msg);
        }
    }

    private void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        activity.setUnlocked(unlocked);
    }

    private void showSnackbar(String msg) {
        // The snackbar is anchored to the nav drawer view and is skipped when the activity has
        // none.
        View drawer = activity.findViewById(R.id.nav_drawer);
        if (drawer != null) {
            Snackbar.make(drawer, msg, Snackbar.LENGTH_LONG).show();
        }
    }

    public void openAppSettings() {
        // Opens the system's app-details screen for this app's package.
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(i);
    }

    public void showEditFragment() {
        Router stack = getNavigationStack();
        Controller topFragment = getTopFragment();
        if (stack != null && topFragment != null) {
            final PlaybackFragment fragment = new PlaybackFragment();
            // Setting the current top as target lets the new controller send results back to the
            // screen it was opened from.
            fragment.setTargetController(topFragment);
            stack.pushController(RouterTransaction.with(fragment));
        }
    }

    public void showFileFragment() {
        Router stack = getNavigationStack();
        Controller topFragment = getTopFragment();
        if (stack != null && topFragment != null) {
            final ShareTabsFragment fragment = ShareTabsFragment.newInstance(1);
            fragment.setTargetController(topFragment);
            stack.pushController(RouterTransaction.with(fragment));
        } else {
            openFilePicker();
        }
    }

    public void loadSettings(MediaItem source) {
        Controller topFragment = getTopFragment();
        if (topFragment != null) {
            // Starting from the top controller routes the result for request code 200 to that
            // controller rather than to the activity.
            topFragment.startActivityForResult(LoadSettingsActivity.createIntent(activity, source), 200);
        } else {
            activity.startActivityForResult(LoadSettingsActivity.createIntent(activity, source), 200);
        }
    }

    public void showExportOptions(Track3 settingsData, MediaMetadataCompat metadataCompat, int durationSeconds) {
        Router stack = getNavigationStack();
        if (stack != null) {
            stack.pushController(RouterTransaction.with(new ExportOptionsController(settingsData, metadataCompat, durationSeconds)));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingManager != null) {
            // Only results the purchase manager recognises are consumed; everything else returns
            // false so the caller can handle it.
            return billingManager.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void openFilePicker() {
        FilePicking.beforeOpen(activity);

        Controller topFragment = getTopFragment();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});

        try {
            if (topFragment != null) {
                topFragment.startActivityForResult(intent, 91);
            } else {
                activity.startActivityForResult(intent, 91);
            }
        } catch (ActivityNotFoundException ex) {
            // Retries the same intent, with its extras, as ACTION_GET_CONTENT under request code
            // 91; if that also fails, a snackbar reports that no file can be selected.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                if (topFragment != null) {
                    topFragment.startActivityForResult(intent, 91);
                } else {
                    activity.startActivityForResult(intent, 91);
                }
            } catch (ActivityNotFoundException ex2) {
                Snackbar
                        .make(activity.findViewById(R.id.nav_drawer), R.string.cannot_select_file,
                                Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    public void openRecorder(UUID playlistId) {
        // Locked users see the full-player upgrade screen instead of the recorder.
        if (unlocked) {
            Controller topFragment = getTopFragment();
            Intent recordIntent = RecordActivity.createIntent(activity, playlistId);
            if (topFragment != null) {
                topFragment.startActivity(recordIntent);
            } else {
                activity.startActivity(recordIntent);
            }
        } else {
            showFullPlayer();
        }
    }

    public void showMainFragment() {
        Router stack = getNavigationStack();
        Controller topFragment = getTopFragment();
        if (stack != null && topFragment != null) {
            final SpeedFragment fragment = new SpeedFragment();
            fragment.setTargetController(topFragment);
            stack.pushController(RouterTransaction.with(fragment));
        }
    }

    public void openAbout() {
        Controller topFragment = getTopFragment();
        if (topFragment != null) {
            topFragment.startActivityForResult(new Intent(activity, AboutActivity.class), 202);
        } else {
            activity.startActivityForResult(new Intent(activity, AboutActivity.class), 202);
        }
    }

    public void showFullPlayer() {
        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        // The fragment goes into main_coordinator with tag "full" and an unnamed back stack entry,
        // so Back removes it; the upgrade details are null when there is no purchase manager.
        t.add(R.id.main_coordinator,
                DemoFragment.newInstance(billingManager != null ? billingManager.getUpgradeDetails() : null),
                "full");
        t.addToBackStack(null);
        t.commit();
    }

    public void showLibraryFragment() {
        Router stack = getNavigationStack();
        Controller topFragment = getTopFragment();
        if (stack != null && topFragment != null) {
            // The same controller is pushed with argument 2 here, while showFileFragment uses 1.
            final Controller fragment = ShareTabsFragment.newInstance(2);
            fragment.setTargetController(topFragment);
            stack.pushController(RouterTransaction.with(fragment));
        }

    }

    public void refreshBilling() {
        billingManager.refresh(activity);
    }

    public void saveSettings(Track3 settingsData) {
        // Started without a request code, so no result comes back to this navigator.
        activity.startActivity(SaveSettingsActivity.createIntent(activity, settingsData));
    }

    public void openAdvancedHelp() {
        // The help link comes from a string resource and opens through openUrl.
        openUrl(activity.getString(R.string.advanced_controls_help_url));
    }

    public void openSettings() {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void openUrl(String url) {
        // The URL is parsed without checks and given to whichever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
