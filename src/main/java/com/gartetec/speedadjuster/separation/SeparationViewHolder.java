/*
 * Binds one SeparationStatus to a list row: title and artist, the model's track label, a progress
 * spinner while the job runs and an error line when it fails. SeparationItemDelegate inflates the
 * row, keys each item by its UUID and gives each holder the section's click listener.
 */
package com.gartetec.speedadjuster.separation;

import app.list.BaseViewHolder;
import app.list.ItemClickListener;
import app.list.SingleTypeItemBinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.gartetec.speedadjuster.R;

import java.util.UUID;

class SeparationViewHolder extends BaseViewHolder {

    private final CircularProgressIndicator progressView;
    private final View clickTarget;
    private final TextView statusView;
    private final TextView titleView;
    private final TextView timeView;
    private final ItemClickListener listener;

    public SeparationViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        timeView = itemView.findViewById(R.id.time);
        statusView = itemView.findViewById(R.id.status);
        clickTarget = itemView.findViewById(R.id.click_target);
        progressView = itemView.findViewById(R.id.spinner);
        this.listener = listener;
    }

    /**
     * Passes the row's item, along with the view, to the section listener.
     */
    private void handleClick(SeparationStatus iv, View view) {
        listener.onClick(view, iv);
    }

    @Override
    public void bind(Object item) {
        // The list hands items over as Object, and any other type fails this cast.
        bind((SeparationStatus) item);
    }

    public void bind(SeparationStatus setting) {
        // Renders as "Title -Artist", with no space after the dash; no artist reads "Unknown", as in the track list.
        String artist = setting.getAudioFile().getName();
        titleView.setText(String.format("%s -%s", setting.getAudioFile().getTitle(), artist != null ? artist : "Unknown"));

        // The label resource depends on the model type, not on the audio file.
        timeView.setText(TrackStrings.getTrackLabelRes(setting.getModelType()));

        // Set again on every bind, so a recycled row reports the item it shows now and not the one
        // it held before.
        clickTarget.setOnClickListener(view -> handleClick(setting, view));

        if (setting.isInProgress()) {
            progressView.setVisibility(View.VISIBLE);
            // The spinner value is the job's progress; a hidden spinner keeps its old value until
            // it is shown again.
            progressView.setProgress(setting.getProgress());
        } else {
            progressView.setVisibility(View.GONE);
        }


        if (setting.isFailed()) {
            statusView.setVisibility(View.VISIBLE);
            if (setting.isFailed()) {
                // The error message fills the format slot in separation_failed.
                statusView.setText(statusView.getContext().getString(R.string.separation_failed, setting.getErrorMsg()));

            } else {
                statusView.setText(setting.getErrorMsg());
            }
        } else {
            statusView.setVisibility(View.GONE);
        }



    }

    static class SeparationItemDelegate extends SingleTypeItemBinder {
        private final ItemClickListener listener;

        protected SeparationItemDelegate(int viewType, ItemClickListener listener) {
            super(viewType);
            this.listener = listener;
        }

        /**
         * Keys each row by the job's UUID, so an item keeps its identity while its status changes.
         */
        @Override
        public Object getItemKey(Object item) {
            return getItemId((SeparationStatus) item);
        }

        @Override
        public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.separation_list_item, parent, false);

            // Every holder from this delegate shares the one listener given at construction.
            return new SeparationViewHolder(itemView, listener);
        }

        public UUID getItemId(SeparationStatus item) {
            return item.getId();
        }

    }
}
