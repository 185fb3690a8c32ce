/*
 * Conductor screen for choosing the separation quality for one track. Three TrackRows (lq2, lq4,
 * hq) each subscribe to ModelManager's state for their quality and this track. Each row renders
 * its status with an icon, progress or detail text and handles taps by selecting, cancelling a
 * job, cancelling a download or starting one. selectedIndex is shared by the rows and the
 * controller: it starts at -1, autoSelectFirstAvailable picks the first available row, and a
 * selected row that stops being available drops the selection. The FAB attaches the chosen effect
 * to the track, enqueues SeparatorWorker and closes the screen; a FALSE from observeAll replaces
 * the screen with DownloadModelController.
 */
package com.gartetec.speedadjuster.separation;

import util.BundleBuilder;
import util.DialogLauncher;

import com.bluelinelabs.conductor.RouterTransaction;

import app.resources.BaseFragment;

import permission.NotificationPermissionHelper;

import livedata.LiveDataObservable;

import android.app.Activity;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.effects.params.Quality;
import app.effects.params.UniqueId;
import app.library.ProjectStore;

public class SplitTrackController extends BaseFragment {
    private final UniqueId trackId;

	/**
	 * Conductor rebuilds controllers through this Bundle constructor by reflection, which is why
	 * it must survive code shrinking; the track id is restored from its string form.
	 */
	@Keep
	public SplitTrackController(Bundle args) {
		super(args);
		trackId = UniqueId.parse(args.getString("trackId"));
	}

	/**
	 * Stores the id under "trackId" so the Bundle constructor can restore it.
	 */
	public SplitTrackController(UniqueId trackId) {
		this(new BundleBuilder(new Bundle())
				.put("trackId", trackId.toString())
				.build());
	}

	private ExtendedFloatingActionButton fab;

	/**
	 * One row of the quality list. It holds its views, its position in rows, and the latest state
	 * emitted for its quality.
	 */
	class TrackRow {
		final Quality trackType;
		final TextView titleView;
		final TextView detailView;
		final CircularProgressIndicator progressView;
		private final ImageView iconView;
		private final int index;
		private final ViewGroup container;
		/**
		 * Null until the first emission; a row with null state hides its icon and stops the
		 * auto-select scan at itself.
		 */
		private ProjectStore.ClipKey state;

		TrackRow(LifecycleOwner owner, Quality trackType, int index, ViewGroup container) {
			this.trackType = trackType;

			titleView = container.findViewById(R.id.line1);
			detailView = container.findViewById(R.id.line2);
			progressView = container.findViewById(R.id.progress_bar);
			iconView = container.findViewById(R.id.iconView);
			this.index = index;

			titleView.setText(TrackStrings.getTrackLabelRes(trackType));
			this.container = container;

			// Each emission goes to updateState; the subscription is bound to the owner's
			// lifecycle, so it ends with the controller.
			ModelManager.getInstance(getContext())
					.observeModel(getContext(), trackType, trackId)
					.subscribe(LiveDataObservable.lifecycleOf(owner), state -> updateState((ProjectStore.ClipKey) state));
		}

		/**
		 * Stores the state, lets auto-select run if nothing is selected yet, then redraws;
		 * applySelection may already have redrawn this row.
		 */
		private void updateState(@Nullable ProjectStore.ClipKey state) {
			this.state = state;

			if (selectedIndex == -1) {
				autoSelectFirstAvailable();
			}

			refreshView();
		}

		/**
		 * Deletes the project and broadcasts its UUID, which stops the worker if that job is
		 * running.
		 */
		private void cancelJob() {
			SeparatorWorker.cancel(getContext(), state.projectUuid);
		}

		private void deleteTrack() {
			// Cancels the queued download of this row's quality.
			ModelManager.getInstance(getContext()).cancelQueuedDownload(getContext(), trackType);
		}

		/**
		 * state is non-null here, because the listener is set only by refreshView after its null
		 * check; COMPLETE rows get no listener at all.
		 */
		private void onRowClick(View v) {
			if (state.status == ProjectStore.AssetStatus.AVAILABLE) {
				applySelection(index);
			} else if (state.status == ProjectStore.AssetStatus.IN_PROGRESS) {
				DialogLauncher.showConfirm(
						container.getContext(),
						0,
						R.string.dialog_confirm_cancel_processing_text,
						R.string.dialog_confirm_cancel_title,
						this::cancelJob
				);
			} else if (state.status == ProjectStore.AssetStatus.DOWNLOADING) {
				DialogLauncher.showConfirm(
						container.getContext(),
						0,
						R.string.dialog_confirm_cancel_download_text,
						R.string.dialog_confirm_cancel_title,
						this::deleteTrack
				);
			} else if (state.status == ProjectStore.AssetStatus.UNAVAILABLE ||
					state.status == ProjectStore.AssetStatus.DOWNLOAD_ERROR) {
				ModelManager.getInstance(getContext()).toggleDownload(getContext(), trackType);
			}
		}

		public boolean isAvailable() {
			return hasState() && state.status == ProjectStore.AssetStatus.AVAILABLE;
		}

		public boolean hasState() {
			return state != null;
		}

		/**
		 * Hides the detail line first, so each status branch only turns on what it needs.
		 */
		public void refreshView() {
			detailView.setVisibility(View.GONE);

			if (state == null) {
				iconView.setVisibility(View.INVISIBLE);
				return;
			}

			// True only when this row is the one at selectedIndex.
			final boolean selected = selectedIndex >= 0 && rows[selectedIndex] == this;
			iconView.setVisibility(View.VISIBLE);
			if (state.status == ProjectStore.AssetStatus.AVAILABLE) {
				progressView.setVisibility(View.GONE);

				// The selected row uses the on-primary tint together with the checked radio icon.
				final int color = selected ? R.attr.colorOnPrimarySurface : R.attr.colorOnSurface;
				ImageViewCompat.setImageTintList(
						iconView,
						ColorStateList.valueOf(MaterialColors.getColor(iconView, color)));
				iconView.setImageResource(selectedIndex >= 0 && rows[selectedIndex] == this ?
						R.drawable.ic_round_radio_button_checked_24 :
						R.drawable.ic_round_radio_button_unchecked_24);
			} else {
				// A selected row that is no longer available gives up the selection. For example,
				// if row 1 is selected and turns DOWNLOADING while row 0 is AVAILABLE,
				// selectedIndex becomes -1 and the scan selects row 0.
				if (selected) {
					selectedIndex = -1;
					autoSelectFirstAvailable();
				}

				if (state.status == ProjectStore.AssetStatus.COMPLETE) {
					progressView.setVisibility(View.GONE);
					iconView.setImageResource(R.drawable.ic_round_check_circle_24);
					ImageViewCompat.setImageTintList(
							iconView,
							ColorStateList.valueOf(
									MaterialColors.getColor(iconView, R.attr.colorOnPrimarySurface)));
				} else if (state.status == ProjectStore.AssetStatus.UNAVAILABLE) {
					detailView.setVisibility(View.VISIBLE);
					// Here state.index is a queue position: 0 shows the plain text, and 3 shows
					// the text that includes the number 3.
					if (state.index == 0) {
						detailView.setText(R.string.track_queued);
					} else {
						detailView.setText(getActivity().getString(R.string.track_queued_with_index, state.index));
					}

					progressView.setVisibility(View.GONE);
					iconView.setImageResource(R.drawable.ic_round_cloud_download_24);
					ImageViewCompat.setImageTintList(
							iconView,
							ColorStateList.valueOf(
									MaterialColors.getColor(iconView, R.attr.colorOnSurface)));
				} else if (state.status == ProjectStore.AssetStatus.DOWNLOAD_ERROR) {
					detailView.setVisibility(View.VISIBLE);
					if (state.index == 0) {
						detailView.setText(R.string.track_download_error);
					} else {
						detailView.setText(getActivity().getString(R.string.track_download_error_with_index, state.index));
					}

					progressView.setVisibility(View.GONE);
					iconView.setImageResource(R.drawable.ic_round_cloud_download_24);
					ImageViewCompat.setImageTintList(
							iconView,
							ColorStateList.valueOf(
									MaterialColors.getColor(iconView, R.attr.colorOnSurface)));
				} else if (state.status == ProjectStore.AssetStatus.IN_PROGRESS ||
						state.status == ProjectStore.AssetStatus.DOWNLOADING) {
					progressView.setVisibility(View.VISIBLE);
					// For in-progress and downloading rows the same index field holds the progress
					// value.
					progressView.setProgress(state.index);

					iconView.setImageResource(R.drawable.ic_round_cancel_24);
					ImageViewCompat.setImageTintList(
							iconView,
							ColorStateList.valueOf(
									MaterialColors.getColor(iconView, R.attr.colorOnSurface)));
					// The cancel hint is shown only while downloading; an in-progress job shows
					// just the bar and cancel icon.
					detailView.setVisibility(state.status == ProjectStore.AssetStatus.DOWNLOADING ? View.VISIBLE : View.GONE);
					detailView.setText(R.string.track_cancel);
				}
			}

			// Completed rows do nothing on tap, so the listener is removed and clicks are
			// disabled.
			if (state.status == ProjectStore.AssetStatus.COMPLETE) {
				container.setOnClickListener(null);
				container.setClickable(false);
			} else {
				container.setClickable(true);
				container.setOnClickListener(this::onRowClick);
			}
		}
	}

	private TrackRow[] rows;

	/**
	 * Index into rows of the chosen quality, or -1 for none; the FAB is meant to be visible only
	 * while it is at least 0.
	 */
	private int selectedIndex = -1;

	/**
	 * onAttach can run more than once; this flag keeps a second observer off observeAll.
	 */
	private boolean observingModels;

	private void onModelDownloadChanged(@Nullable Boolean downloaded) {
		// Only an explicit FALSE swaps the screen; TRUE or null keeps it.
		if (downloaded == Boolean.FALSE) {
			getRouter().popController(this);
			getRouter().pushController(RouterTransaction.with(new DownloadModelController(trackId)));
		}
	}

	private void onNavigationClick(View v) {
		getRouter().popController(this);
	}

	private void onHelpClick(View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://vendor.example/source_separation_faq.html"));
		startActivity(intent);
	}

	/**
	 * The UUID from attachEffect is not used; the worker is enqueued and the screen closes either
	 * way.
	 */
	private void onSeparationRequested(Activity activity, @Nullable UUID result) {
		SeparatorWorker.enqueue(activity);
		getRouter().popController(this);
	}

	private void onSeparateClick(Activity activity, View v) {
		// Without a selection there is no quality to attach.
		if (selectedIndex < 0) {
			return;
		}

		ServiceLocator.getTrackRepository(activity)
				.attachEffect(trackId, rows[selectedIndex].trackType, result -> onSeparationRequested(activity, (UUID) result));
	}

	/**
	 * Scans in row order (lq2, lq4, hq) and stops at the first row with no state yet. For example,
	 * if row 0 has no state and row 1 is available, nothing is chosen until row 0 reports, so a
	 * later row never wins just because an earlier one is slow.
	 */
	private void autoSelectFirstAvailable() {
		if (selectedIndex != -1) {
			return;
		}

		for (int i = 0; i < rows.length; i++) {
			TrackRow row = rows[i];
			if (!row.hasState()) {
				break;
			} else if (row.isAvailable()) {
				applySelection(i);
				break;
			}
		}
	}

	/**
	 * Lists downloaded models in a multi-choice dialog, then asks for a second confirmation before
	 * deleting the checked ones; with none downloaded it only shows a message.
	 */
	private void showTrackPicker(Context context) {
		final ModelManager modelManager = ModelManager.getInstance(getContext());
		final List<Quality> downloaded = modelManager.getDownloadedModels(context);
		if (downloaded.isEmpty()) {
			DialogLauncher.showMessage(context, 0, R.string.no_models_available_for_deletion);
			return;
		}

		final CharSequence[] items = new CharSequence[downloaded.size()];
		for (int i = 0; i < downloaded.size(); i++) {
			items[i] = context.getString(TrackStrings.getTrackLabelRes(downloaded.get(i)));
		}

		// Parallel to items and downloaded by position; passing null as the initial state leaves
		// every box unchecked.
		final boolean[] checked = new boolean[items.length];

		new MaterialAlertDialogBuilder(context)
				.setTitle(R.string.title_select_models_to_delete)
				.setMultiChoiceItems(items, null, (dialog, which, isChecked) -> {
					checked[which] = isChecked;
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.button_delete, (dialog, which) -> {
					final ArrayList<Quality> tracks = new ArrayList<>();
					for (int i = 0; i < checked.length; i++) {
						if (checked[i]) {
							tracks.add(downloaded.get(i));
						}
					}

					// Pressing delete with nothing checked closes the dialog and deletes nothing.
					if (!tracks.isEmpty()) {
						DialogLauncher.showConfirm(context,
								R.string.alert_delete_selected_models,
								R.string.alert_delete_selected_models_text,
								R.string.button_delete,
								() -> modelManager.deleteModels(context, tracks));
					}
				})
				.show();
	}

	private void onTrackPickClick(Activity activity, View v) {
		showTrackPicker(activity);
	}

	@Override
	protected void onAttach(@NonNull Context context) {
		super.onAttach(context);

		if (!observingModels) {
			observingModels = true;
			ModelManager.getInstance(context).observeAll().observe(this, downloaded -> onModelDownloadChanged((Boolean) downloaded));
		}
	}

	@Override
	protected View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.controller_split_track, container, false);

		final Activity activity = getActivity();
		Objects.requireNonNull(activity);

		final Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(this::onNavigationClick);

		final View helpButton = view.findViewById(R.id.button_help);
		helpButton.setOnClickListener(this::onHelpClick);

		// Each row's index equals its array position; that is the value applySelection stores.
		rows = new TrackRow[3];

		rows[0] = new TrackRow(
				this,
				Quality.lq2,
				0,
				view.findViewById(R.id.track_seperation_split2));
		rows[1] = new TrackRow(
				this,
				Quality.lq4,
				1,
				view.findViewById(R.id.track_seperation_split4));
		rows[2] = new TrackRow(
				this,
				Quality.hq,
				2,
				view.findViewById(R.id.track_seperation_high_quality));

		fab = view.findViewById(R.id.extended_fab);
		fab.setOnClickListener(v -> onSeparateClick(activity, v));

		// selectedIndex is a field of the controller, so a rebuilt view restores FAB visibility
		// from the earlier selection.
		if (selectedIndex < 0) {
			fab.hide();
		} else {
			fab.show();
		}

		final View pickerButton = view.findViewById(R.id.delete_tracks_button);
		pickerButton.setOnClickListener(v -> onTrackPickClick(activity, v));

		autoSelectFirstAvailable();

		// The request code 542 is matched again in onRequestPermissionsResult.
		NotificationPermissionHelper.requestNotificationPermission(getContext(), this::requestPermissions, 542);

		// Initial render; rows whose state has not arrived show no icon.
		for (final TrackRow row : rows) {
			row.refreshView();
		}
		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results for other request codes are left to the superclass.
		if (requestCode == 542) {
			final Activity activity = getActivity();
			Objects.requireNonNull(activity);
			NotificationPermissionHelper.onRequestPermissionsResult(activity, this::requestPermissions, requestCode, permissions, grantResults);
		}
	}

	/**
	 * Redraws the previous row and the new one, so exactly one shows as checked, and shows or
	 * hides the FAB to match.
	 */
	private void applySelection(int index) {
		int previous = selectedIndex;
		selectedIndex = index;

		if (previous >= 0 && previous != selectedIndex) {
			rows[previous].refreshView();
		}

		if (selectedIndex >= 0) {
			rows[selectedIndex].refreshView();
		}

		if (selectedIndex < 0) {
			fab.hide();
		} else {
			fab.show();
		}
	}
}
