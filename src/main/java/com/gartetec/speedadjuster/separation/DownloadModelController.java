/*
 * Shows one row for each model quality (lq2, lq4, hq) and lets the user start a model download, or
 * cancel one that is running, before a track can be split. The controller watches the model
 * manager's overall flag and, once it turns true, replaces itself with a SplitTrackController for
 * the same track id. Each ModelRow subscribes to its own quality's state, keeps the latest value
 * and redraws icon, status text, progress and click handling from it. Rows are rebuilt on every
 * view creation, and each one's subscription is tied to this controller's lifecycle.
 */
package com.gartetec.speedadjuster.separation;

import livedata.LiveDataObservable;

import util.BundleBuilder;
import util.DialogLauncher;

import com.bluelinelabs.conductor.RouterTransaction;

import com.bluelinelabs.conductor.archlifecycle.LifecycleController;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.LifecycleOwner;

import app.library.ProjectStore;
import app.library.ProjectStore.ClipKey;

import app.effects.params.Quality;
import app.effects.params.UniqueId;

import colors.ColorUtils;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.gartetec.speedadjuster.R;

/**
 * Controller that holds only the track id; all row state comes from ModelManager callbacks.
 */
public class DownloadModelController extends LifecycleController {

    private final UniqueId trackId;
    private ModelRow[] rows;

    public DownloadModelController(UniqueId trackId) {
        // Packs the id into the same "trackId" bundle key the other constructor reads, so both
        // construction paths end in the same state.
        this(new BundleBuilder(new Bundle())
                .put("trackId", trackId.toString())
                .build());
    }

    @Keep
    public DownloadModelController(Bundle args) {
        super(args);
        trackId = UniqueId.parse(args.getString("trackId"));
    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        // Subscribing here rather than in onCreateView means the observer exists as soon as a
        // context does, tied to this controller's lifecycle.
        ModelManager.getInstance(context)
                .observeAll()
                .observe(this, available -> onModelsAvailable((Boolean) available));
    }

    private void onModelsAvailable(Boolean modelsAvailable) {
        // Only a TRUE value moves on; false or null leaves the screen showing so the user can keep
        // downloading.
        if (modelsAvailable==Boolean.TRUE) {
            // Popping before pushing means the download screen is not left on the back stack under
            // the split screen.
            getRouter().popController(this);
            getRouter()
                    .pushController(RouterTransaction.with(new SplitTrackController(trackId)));
        }
    }

    private void onNavigateUpClicked(View v) {
        getRouter().popController(this);
    }

    private void onFaqClicked(View v) {
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://vendor.example/source_separation_faq.html")));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_download_model, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        rootView.findViewById(R.id.faqButton).setOnClickListener(this::onFaqClicked);
        // The index and quality pairs must match the row1, row2 and row3 layouts, which is the
        // order the user sees.
        rows = new ModelRow[3];
        rows[0] = new ModelRow(
                this, Quality.lq2, 0, (ViewGroup) rootView.findViewById(R.id.row1));
        rows[1] = new ModelRow(
                this, Quality.lq4, 1, (ViewGroup) rootView.findViewById(R.id.row2));
        rows[2] = new ModelRow(this, Quality.hq, 2, (ViewGroup) rootView.findViewById(R.id.row3));
        return rootView;
    }

    /**
     * Inner class, so it can read the outer trackId and call getApplicationContext and
     * getActivity.
     */
    class ModelRow {
        private final int index;
        final Quality quality;
        /**
         * Latest value from the model observer; it is null until the first callback arrives.
         */
        private ClipKey state;
        private final ViewGroup container;


        private final ImageView iconView;
        final TextView titleView;
        final TextView statusView;
        final CircularProgressIndicator progressIndicator;

        ModelRow(LifecycleOwner owner, Quality quality, int index, ViewGroup containerView) {
            this.quality = quality;
            titleView = containerView.findViewById(R.id.title);
            statusView = containerView.findViewById(R.id.status);
            progressIndicator = containerView.findViewById(R.id.download_progress);
            iconView = containerView.findViewById(R.id.status_icon);
            this.index = index;
            titleView.setText(TrackStrings.getTrackLabelRes(quality));
            container = containerView;
            // Each change in this quality's model state for the track calls setState, for as long
            // as the owner's lifecycle allows.
            ModelManager
                    .getInstance(getApplicationContext())
                    .observeModel(getApplicationContext(), quality, trackId)
                    .subscribe(LiveDataObservable.lifecycleOf(owner), state -> setState((ClipKey) state));
        }

        private void setState(ClipKey state) {
            this.state = state;
            refreshView();
        }

        private void deleteModel() {
            // Confirm action of the dialog in onRowClicked: it cancels this quality's queued
            // download through the manager.
            ModelManager.getInstance(getApplicationContext()).cancelQueuedDownload(getApplicationContext(), quality);
        }

        /**
         * A running download asks for confirmation before it is cancelled; a missing or failed
         * model starts a download at once. Other states do nothing.
         */
        private void onRowClicked(View view) {
            if (state.status == ProjectStore.AssetStatus.DOWNLOADING) {
                DialogLauncher
                        .show(
                                container.getContext(),
                                0,
                                R.string.delete_model_title,
                                R.string.delete_model_message, this::deleteModel);
            } else if (state.status == ProjectStore.AssetStatus.UNAVAILABLE
                    || state.status == ProjectStore.AssetStatus.DOWNLOAD_ERROR) {
                ModelManager.getInstance(getApplicationContext()).toggleDownload(getApplicationContext(), quality);
            }
        }
        public void refreshView() {
            // Hidden first, so only the branches below that show it leave it visible.
            statusView.setVisibility(View.GONE);
            if (state == null) {
                iconView.setVisibility(View.INVISIBLE);
                // Returning here skips the click setup at the end, so a row with no state yet
                // keeps its previous listener.
                return;
            } else {
                iconView.setVisibility(View.VISIBLE);
                if (state.status == ProjectStore.AssetStatus.DOWNLOADING) {
                    progressIndicator.setVisibility(View.VISIBLE);
                    // The state's index doubles as the progress value while downloading.
                    progressIndicator.setProgress(state.index);
                    iconView.setImageResource(R.drawable.ic_baseline_x_24);
                    ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorUtils.resolveViewColor(iconView, R.attr.colorOnPrimary)));
                    statusView.setVisibility(state.status == ProjectStore.AssetStatus.DOWNLOADING? View.VISIBLE : View.GONE);
                    statusView.setText(R.string.downloading_model_download);
                } else if (state.status == ProjectStore.AssetStatus.COMPLETE ||
                        state.status == ProjectStore.AssetStatus.IN_PROGRESS ||
                        state.status == ProjectStore.AssetStatus.AVAILABLE) {
                    progressIndicator.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.ic_baseline_check_circle_24);
                    ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorUtils.resolveViewColor(iconView, R.attr.colorSecondary)));
                } else if (state.status == ProjectStore.AssetStatus.UNAVAILABLE) {
                    statusView.setVisibility(View.VISIBLE);
                    // An index of 0 gets the generic text; any other value is put into the
                    // part-specific string, for example index 2 gives that string formatted with
                    // 2.
                    if (state.index == 0) {
                        statusView.setText(R.string.not_downloaded_model_status);
                    } else {
                        statusView.setText(getActivity().getString(R.string.not_downloaded_part_model_status, state.index));
                    }
                    progressIndicator.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.ic_cloud_download);
                    ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorUtils.resolveViewColor(iconView, R.attr.colorOnPrimary)));
                } else if (state.status == ProjectStore.AssetStatus.DOWNLOAD_ERROR) {
                    statusView.setVisibility(View.VISIBLE);
                    if (state.index == 0) {
                        statusView.setText(R.string.downloading_model_status_failure);
                    } else {
                        statusView.setText(
                                getActivity().getString(R.string.downloading_model_part_status_failure, state.index));
                    }
                    progressIndicator.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.ic_cloud_download);
                    ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorUtils.resolveViewColor(iconView, R.attr.colorOnPrimary)));
                }
            }
            // Rows that already have a usable model are not clickable; every other known state
            // routes taps to onRowClicked.
            if (state.status == ProjectStore.AssetStatus.COMPLETE
                    || state.status == ProjectStore.AssetStatus.AVAILABLE
                    || state.status == ProjectStore.AssetStatus.IN_PROGRESS) {
                container.setOnClickListener(null);
                container.setClickable(false);
            } else {
                container.setClickable(true);
                container.setOnClickListener(this::onRowClicked);
            }
        }
    }
}
