/*
 * Connects the player screen to a bound playback service and holds requests that arrive before
 * their targets exist. onPlaybackReady gets callback and service from the player, and attachView
 * needs both of them plus a view before it builds a MainScreenController. Until then, sources,
 * display settings, a stop, a settings refresh and the extra-items flag are kept in the pending
 * fields, and attachView applies them once. Play and pause first check the storage-write
 * permission (code 1) on devices below API 29. A selected track first requests permission code 2
 * and then starts through startPlayback. The chosen playlist id is saved to the instance-state
 * Bundle and restored from it.
 */
package com.gartetec.speedadjuster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import app.media.ShareTabsFragment;

import app.effects.params.LabelText;
import app.effects.params.NamedUuid;
import app.effects.params.Track3;

import I3.ThemeHost;
import permission.DeviceCapabilities;
import permission.PermissionMessages;
import app.playback.PlayerControls;
import app.library.list.LibraryView;
import util.DialogLauncher;

import com.gartetec.speedadjuster.playlist.PlaylistChooser;
import com.gartetec.speedadjuster.save.LoadSettingsActivity;

import app.resources.PlayerActionListener;
import app.resources.ServiceBindingFragment;
import playback.service.TrackUtils;
import app.effects.EffectType;
import y3.PlaybackEffects;

import java.util.List;
import java.util.UUID;

public class PlaybackFragment extends ServiceBindingFragment implements MainScreenController.PlaybackCallbacks, ShareTabsFragment.AttachmentListener, PlaylistChooser.PlaylistSelectionListener, PlaybackEffects.EffectListener {
    /**
     * Taken from the player in onPlaybackReady and cleared in onDestroyView. While it is null,
     * play taps and effect events are ignored.
     */
    protected PlayerControls callback;
    private PlayerActionListener player;
    /**
     * Null from onDestroyView until the next onPlaybackReady. While it is null, loadSources keeps
     * sources pending instead of delivering them.
     */
    private LibraryView service;
    private boolean pendingRefresh = false;
    private boolean pendingStop = false;
    /**
     * Null means setAutoAdvance was never called; otherwise the unlock state attachView and
     * onPlaybackReady hand on.
     */
    private Boolean pendingEnabled = null;
    private MainScreenController controller;
    private UUID playlistId = null;
    /**
     * Null means nothing is pending. An empty array is still delivered and makes loadSources call
     * dismissMenu.
     */
    private LabelText[] pendingSources;
    private Track3 pendingSettings;
    private UUID pendingPlaylistId;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        callback = null;
        // With service null, attachView will not build a new controller until onPlaybackReady
        // supplies a service again.
        service = null;
    }

    @Override
    protected void onViewDestroyed(View view) {
        super.onViewDestroyed(view);
        if (controller != null) {
            controller.onResume();
            // Clearing the controller makes refreshView and setAutoAdvance store their requests in
            // the pending fields again.
            controller = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2: audio permission request, 1: storage write request
        if (requestCode == 2) {
            DeviceCapabilities.onRequestPermissionsResult(getActivity(), this::requestPermissions, 2, permissions, grantResults, this::startPlayback);
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once write access is granted, the play action is retried through onPlayTapped.
                onPlayTapped();
            } else if (permissions.length > 0) {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    // The rationale dialog's OK button calls requestWriteStorage, so the request
                    // comes back to this branch.
                    showPermissionRationale();
                } else {
                    showPermissionDenied();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenBase hands onCreate an empty Bundle on a first creation, so savedInstanceState is
        // read without a null check.
        selectPlaylist((UUID) savedInstanceState.getSerializable("playlistId"));
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If onPlaybackReady has not run yet, callback and service are null and nothing is built
        // here. onPlaybackReady then calls attachView itself.
        attachView(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("playlistId", playlistId);
    }

    private void attachView(View view) {
        if (callback != null && service != null && view != null) {
            controller = new MainScreenController((AppCompatActivity) getActivity(), this, view, callback, service, this, getThemeHost());
            // pendingEnabled is never reset, so every new controller gets the last value passed to
            // setAutoAdvance.
            if (pendingEnabled != null) {
                controller.setExtraItemsHidden(pendingEnabled);
            }
            if (pendingRefresh) {
                controller.openPlaybackSettings();
                pendingRefresh = false;
            }
            // Pending sources are delivered without starting playback. When pendingSources is
            // null, the call just clears pendingPlaylistId.
            loadSources(service, pendingPlaylistId, false, pendingSources);
            if (pendingSettings != null) {
                service.setDisplayOptions(pendingSettings);
                pendingSettings = null;
            }
            if (pendingStop) {
                // Unlike stopPlayback, this calls getThemeHost() without a null check.
                getThemeHost().stop();
                pendingStop = false;
            }
        }
    }

    private void startPlayback() {
        // Runs after the code-2 permission flow and plays pending sources at once. If service is
        // still null, loadSources keeps them pending, and attachView later delivers them without
        // playing.
        MainActivity.scheduleFingerprintUpdate(getContext());
        loadSources(service, pendingPlaylistId, true, pendingSources);
    }

    private boolean needsStoragePermission() {
        // Write permission is only checked below API 29, which is what VERSION_CODES.Q names. On
        // newer versions this always returns false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestAudioPermission() {
        // Uses request code 2, so the answer is handled in the code-2 branch of
        // onRequestPermissionsResult.
        DeviceCapabilities.requestStoragePermission(this::requestPermissions, 2);
    }

    private void requestWriteStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void showPermissionDenied() {
        PermissionMessages.show(getActivity(), R.string.permission_denied);
    }

    private void showPermissionRationale() {
        DialogLauncher.show(getActivity(), 0, R.string.write_permission_ask_again, android.R.string.ok, this::requestWriteStorage);
    }

    private void loadSources(LibraryView service, UUID playlistId, boolean playImmediately, LabelText... sources) {
        // Each delivered or null request replaces whatever was pending. For example, with service
        // null a call with [a] and id P stores both; a later attachView passes them on with
        // playImmediately false.
        if (sources == null) {
            pendingSources = null;
            pendingPlaylistId = null;
        } else if (service != null) {
            if (playlistId != null) {
                // The playlist is toggled before the items are added, so they reach the newly
                // selected playlist.
                service.toggleItem(playlistId);
            }
            if (sources.length == 0) {
                service.dismissMenu();
            } else {
                service.addItems(playImmediately, sources);
            }
            pendingSources = null;
            pendingPlaylistId = null;
        }
        else {
            pendingPlaylistId = playlistId;
            pendingSources = sources;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The controller gets the back press first. Only if it declines does the base class handle
        // it.
        if (controller != null && controller.handleBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPlaybackReady(PlayerActionListener player) {
        if (player != null) {
            this.player = player;
            if (pendingEnabled != null) {
                // Replays a setAutoAdvance call that arrived before the player was known.
                player.onToggle(pendingEnabled);
            }
            // The cast assumes every player passed here is a PlaybackPresenter. Any other type
            // throws ClassCastException.
            callback = ((PlaybackPresenter)player).getPlayer();
            service = ((PlaybackPresenter)player).getPlaybackTracker();
            if (playlistId != null) {
                // Re-sends the playlist restored in onCreate, which could not reach the service
                // while it was null.
                selectPlaylist(playlistId);
            }
            attachView(getView());
        }
    }

    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        if (controller != null) {
            controller.onStop();
        }
    }

    void setSourcesFromUris(Uri... uris) {
        LabelText[] sources = new LabelText[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sources[i] = LabelText.ofText(uris[i].toString());
        }
        // Each URI's string form becomes one source, queued under the default playlist without
        // starting playback.
        loadSources(service, NamedUuid.DEFAULT_ID, false, sources);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200: load settings, 202: save settings
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Track3 displayOptions = LoadSettingsActivity.getResultSettings(data);
            if (this.service != null) {
                // Settings from LoadSettingsActivity are applied now, or kept for attachView if
                // the service is not bound yet.
                this.service.setDisplayOptions(displayOptions);
            } else {
                this.pendingSettings = displayOptions;
            }
        } else if (requestCode == 202 && resultCode == 1) {
            LabelText source = LabelText.ofText(TrackUtils.getExampleUri());
            // The example URI is loaded under the default playlist and played at once.
            loadSources(this.service, NamedUuid.DEFAULT_ID, true, source);
        }
    }

    @Override
    protected void onDetach(Activity activity) {
        super.onDetach(activity);
        if (controller != null) {
            controller.refreshDrawerLock();
        }
    }

    @Override
    public void onPlayTapped() {
        // When write access is missing, the tap only triggers the request. The play action is
        // retried from the permission result.
        if (needsStoragePermission()) {
            requestWriteStorage();
        } else if (callback != null) {
            callback.togglePlay();
        }
    }

    public void setAutoAdvance(boolean hide) {
        // The value is stored as well as applied, so a controller or player that appears later
        // still receives it.
        pendingEnabled = hide;
        if (controller != null) {
            controller.setExtraItemsHidden(hide);
        }
        if (player != null) {
            player.onToggle(hide);
        }
    }

    @Override
    public void onPauseTapped() {
        if (needsStoragePermission()) {
            requestWriteStorage();
        } else if (service != null) {
            // Same storage gate as onPlayTapped. Once it passes, the service is reset.
            service.reset();
        }
    }

    void stopPlayback() {
        ThemeHost themer = getThemeHost();
        if (themer != null) {
            themer.stop();
        } else {
            // attachView calls stop on the theme host the next time a controller is built.
            pendingStop = true;
        }
    }

    @Override
    public void onTrackSelected(LabelText item) {
        if (item != null) {
            // A null item keeps whatever sources were already pending. The permission request
            // below is made either way.
            pendingSources = new LabelText[]{item};
            pendingPlaylistId = null;
        }
        requestAudioPermission();
    }

    void refreshView() {
        if (controller != null) {
            controller.openPlaybackSettings();
        } else {
            // attachView opens the playback settings once the controller exists.
            pendingRefresh = true;
        }
    }

    @Override
    public void selectPlaylist(UUID id) {
        // Stored even while the service is unbound, so onSaveInstanceState and onPlaybackReady can
        // pass it on.
        playlistId = id;
        if (service != null) {
            service.toggleItem(id);
        }
    }

    @Override
    public void onPlaylistsChanged(List ids) {
        if (ids.contains(playlistId)) {
            // If the current playlist is among the changed ids, the default playlist is selected
            // instead.
            selectPlaylist(NamedUuid.DEFAULT_ID);
        }
    }

    @Override
    public void addAttachments(int type, LabelText... items) {
        if (type == 1) {
            // Type 1 items are added without switching playlist or starting playback. Types other
            // than 1 and 2 are ignored.
            loadSources(service, null, false, items);
        } else if (type == 2) {
            getThemeHost().addAttachments(items);
        }
    }

    @Override
    public void addTracksToPlaylist(UUID id, List items) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        LibraryView tracker = service;
        if (tracker != null) {
            tracker.selectItems(id, items);
        }
    }

    @Override
    public void onPlaybackEvent(EffectType effect) {
        if (callback != null) {
            callback.addEffect(effect);
        }
    }

}
