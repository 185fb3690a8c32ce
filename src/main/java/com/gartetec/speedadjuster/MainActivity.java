/*
 * Turns VIEW intents into sources for the player screen and serves as the Navigator and theme
 * manager that screens reach through it. Most navigation requests go to the inherited navigator,
 * while choosers, level and separation screens are pushed straight onto the router. Every call
 * that needs the player finds it as the router backstack's bottom controller and does nothing when
 * that is some other screen. The unlocked flag, given through setUnlocked, chooses the separation
 * screen and the player's auto-advance.
 */
package com.gartetec.speedadjuster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.gartetec.speedadjuster.separation.SeparationFragment;
import com.gartetec.speedadjuster.separation.SeparationInfoController;
import com.gartetec.speedadjuster.separation.SplitTrackController;
import app.effects.params.UniqueId;
import com.gartetec.speedadjuster.audio.FingerprintWorker;
import com.gartetec.speedadjuster.navigation.BaseActivity;
import com.gartetec.speedadjuster.playlist.PlaylistChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import M3.SpeedFragment;
import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Track3;
import app.media.ShareTabsFragment;
import app.resources.ThemeHelper;
import app.ui.DemoFragment;
import host.ErrorHost;
import navigation.Navigator;
import theme.ThemeManager;
import y3.PlaybackEffects;

/**
 * The main activity: a Conductor router whose root screen is the player ({@link PlaybackFragment}),
 * fed the Uris of VIEW intents and of shares forwarded by {@link ReceiveShareActivity}.
 */
public class MainActivity extends BaseActivity implements ThemeManager, ThemeManager.Provider, ErrorHost,
        DemoFragment.DemoListener {
    /**
     * Attached in onCreate. Its backstack is restored from the saved state, which is why the root
     * is set only when none exists yet.
     */
    private Router router;
    /**
     * Holds the last value passed to setUnlocked. It is false until the first call, so analyze
     * shows the info screen before then.
     */
    private boolean unlocked;

    /** This part of the billing key is not known here; the billing stand-in does not read the key. */
    public static String getEncodedConfig() {
        return "";
    }

    /**
     * Enqueues the worker as unique work named "fingerprint". Because of KEEP, a call made while
     * that work is still queued or running leaves it in place instead of starting a second one.
     */
    public static void scheduleFingerprintUpdate(Context context) {
        WorkManager.getInstance(context).enqueueUniqueWork("fingerprint", ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.from(FingerprintWorker.class));
    }

    /**
     * The theme is applied before super.onCreate and setContentView so the inflated layout picks
     * it up. After a recreation the router restores its screens and hasRootController is true, so
     * the player is not replaced and the launching intent is not loaded a second time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        ShareTabsFragment.setSavedState(savedInstanceState);
        setContentView(R.layout.activity_main);
        ThemeHelper.applySystemBars(this, getWindow().getDecorView());
        router = Conductor.attachRouter(this, (ViewGroup) findViewById(R.id.main), savedInstanceState);
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new PlaybackFragment()));
            handleIntent(getIntent());
        }
    }

    /**
     * The share tabs write their state into the same bundle that onCreate later hands to
     * ShareTabsFragment.setSavedState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ShareTabsFragment.writeSavedState(outState);
    }

    /**
     * setIntent makes getIntent return this latest intent before its Uris are given to the
     * existing player.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_VIEW intents reach the player; any other intent, or one arriving while the root
     * is not the player, is only checked for EXTRA_TEXT to show as a toast. The Uris come from
     * getData when it is set, and otherwise from EXTRA_STREAM, dropping entries that are not Uris.
     * For example, a share of two files with no data Uri gives setSourcesFromUris both Uris, while
     * an empty list leaves the player's sources unchanged.
     */
    private void handleIntent(Intent intent) {
        PlaybackFragment player = getPlaybackFragment();
        if (player == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The export-failed notification opens the app with the error's text (ActionIntents.failure).
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                Toast.makeText(this, intent.getStringExtra(Intent.EXTRA_TEXT), Toast.LENGTH_LONG).show();
            }
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (intent.getData() != null) {
            uris.add(intent.getData());
        } else {
            // SEND_MULTIPLE arrives from ReceiveShareActivity with its streams among the extras.
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    if (p instanceof Uri) {
                        uris.add((Uri) p);
                    }
                }
            }
        }
        if (!uris.isEmpty()) {
            player.setSourcesFromUris(uris.toArray(new Uri[0]));
        }
    }

    /**
     * Returns null when the backstack is empty or its first entry is not a PlaybackFragment, and
     * every caller checks for that.
     */
    private PlaybackFragment getPlaybackFragment() {
        List<RouterTransaction> stack = router.getBackstack();
        Controller root = stack.isEmpty() ? null : stack.get(0).controller();
        return root instanceof PlaybackFragment ? (PlaybackFragment) root : null;
    }

    public Router getNavigationStack() {
        return router;
    }

    /**
     * The flag is kept for analyze and passed on as the player's auto-advance setting; when the
     * player is not the root, only the flag changes.
     */
    @Override
    protected void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        PlaybackFragment player = getPlaybackFragment();
        if (player != null) {
            player.setAutoAdvance(unlocked);
        }
    }

    /**
     * While the fragment back stack has entries the router is never asked, so its screens stay.
     * Otherwise the router pops its top screen, and only when it reports nothing handled does the
     * default handling run, which finishes the activity; close and goBack rely on this.
     */
    @Override
    public void onBackPressed() {
        // The purchase screen (a fragment over the router) closes first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || !router.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        navigator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ThemeManager getThemeManager() {
        return this;
    }

    @Override
    public Navigator getNavigator() {
        return this;
    }

    @Override
    public void onPurchase() {
        ServiceLocator.getBillingClient().purchase(this);
    }

    /**
     * Pops every screen above the root, leaving the player itself in place.
     */
    @Override
    public void exitPlayer() {
        router.popToRoot();
    }

    @Override
    public void openSettings() {
        navigator.openSettings();
    }

    @Override
    public void openLibrary() {
        navigator.showLibraryFragment();
    }

    @Override
    public void openFeedback() {
        navigator.openAbout();
    }

    @Override
    public void openPlaybackSettings() {
        navigator.showEditFragment();
    }

    @Override
    public void openExport() {
        // The player checks the loaded song and hands it to selectSong.
        PlaybackFragment player = getPlaybackFragment();
        // The player's callback is null until the player has set it up, so an export chosen before
        // then is ignored.
        if (player != null && player.callback != null) {
            player.callback.requestSnapshot();
        }
    }

    @Override
    public void openFiles() {
        navigator.showFileFragment();
    }

    @Override
    public void stop() {
        PlaybackService.sendEndPlaybackBroadcast(this);
    }

    /**
     * Pushes a SpeedFragment holding the given items on top of the current screen.
     */
    @Override
    public void addAttachments(LabelText... items) {
        router.pushController(RouterTransaction.with(new SpeedFragment(items)));
    }

    @Override
    public void dismiss() {
        router.popCurrentController();
    }

    /**
     * close and goBack both go through onBackPressed, so a showing purchase screen closes before
     * any router screen.
     */
    @Override
    public void close() {
        onBackPressed();
    }

    /**
     * Removes this particular screen wherever it sits in the backstack, unlike dismiss and
     * discardChanges, which pop whatever is on top.
     */
    @Override
    public void close(Controller screen) {
        router.popController(screen);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void discardChanges() {
        router.popCurrentController();
    }

    /** The chooser of effect types reports to the player screen. */
    @Override
    public void addEffect() {
        PlaybackEffects.show(this, getPlaybackFragment());
    }

    @Override
    public void showSettings() {
        navigator.showMainFragment();
    }

    /**
     * Both add actions open the same file screen as openFiles.
     */
    @Override
    public void addFiles() {
        openFiles();
    }

    @Override
    public void addSongs() {
        openFiles();
    }

    /** Confirmed when the locked queue is full: the purchase screen. */
    @Override
    public void confirmClear() {
        navigator.showFullPlayer();
    }

    /** The player's Upgrade button (shown while markers are limited): the purchase screen. */
    @Override
    public void onBack() {
        navigator.showFullPlayer();
    }

    /** The player's overflow menu: load saved settings for the song's source. */
    @Override
    public void loadSettings(MediaItem info) {
        navigator.loadSettings(info);
    }

    /** The player's overflow menu: save the song's current settings. */
    @Override
    public void saveSettings(Track3 track) {
        navigator.saveSettings(track);
    }

    /** The drawer's export, once the player has checked the song: the export options. */
    @Override
    public void selectSong(Track3 track, MediaMetadataCompat metadata, int bitrate) {
        navigator.showExportOptions(track, metadata, bitrate);
    }

    /** The track list's title: choose the playlist it shows. */
    @Override
    public void onTitleClicked() {
        pushChooser(new PlaylistChooser());
    }

    /** The chooser reports to the player screen, its target as Navigator sets targets. */
    private void pushChooser(PlaylistChooser chooser) {
        // The target is set before the push, so the chooser already has it when attached; when the
        // root is not the player the target is null.
        chooser.setTargetController(getPlaybackFragment());
        router.pushController(RouterTransaction.with(chooser));
    }

    /** The track list's stem button, shown while the loaded song is separated: the separation jobs. */
    @Override
    public void onExpandClicked() {
        router.pushController(RouterTransaction.with(new SeparationFragment()));
    }

    /**
     * The item's uri string is parsed and replaces the player's sources; the call does nothing
     * when the root is not the player.
     */
    @Override
    public void openMediaItem(MediaItem.UriMediaItem mediaItem) {
        PlaybackFragment player = getPlaybackFragment();
        if (player != null) {
            player.setSourcesFromUris(Uri.parse(mediaItem.uri()));
        }
    }

    /** The track list's "separate" action: the loaded song's stem separation screen; while locked, its purchase screen. */
    @Override
    public void analyze(UniqueId songId) {
        // The flag is read at the moment of the call, and a screen already pushed stays as it is
        // if the purchase state changes afterwards.
        router.pushController(RouterTransaction.with(
                unlocked ? new SplitTrackController(songId) : new SeparationInfoController()));
    }

    /** Picked tracks go to a playlist chosen for them. */
    @Override
    public void onItemsPicked(List items) {
        // The raw list goes to the chooser's factory unchanged, and the chooser is pushed with the
        // player as its target.
        pushChooser(PlaylistChooser.newInstance(items));
    }
}
