/*
 * Shows one timeline segment as a row with its key, its name and its time offset from the
 * timeline's start. The nested factory inflates the label layout, keys items by segment id, and
 * gives the same start time to every holder it creates. Each holder reuses its own TimeFormatter
 * and builds the offset text from the formatter's character buffer.
 */
package com.gartetec.speedadjuster.save;

import com.gartetec.speedadjuster.R;

import app.list.BaseViewHolder;
import app.list.SingleTypeItemBinder;

import app.effects.params.TimelineItem;
import app.effects.params.TimeFormatter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

/**
 * List holder for a segment of the settings' timeline.
 */
class SongViewHolder extends BaseViewHolder {

    static class SongViewHolderFactory extends SingleTypeItemBinder {

        /**
         * Timeline start in milliseconds, subtracted from each segment's value.
         */
        private final double startMillis;

        protected SongViewHolderFactory(int viewType, double startMillis) {

            super(viewType);
            this.startMillis = startMillis;
        }

        @Override
        public Object getItemKey(final Object dataItem) {

            return getSongId((TimelineItem) dataItem);
        }

        @Override
        public BaseViewHolder createViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType) {

            View view = inflater.inflate(R.layout.item_label, parent, false);
            return new SongViewHolder(view, this.startMillis);
        }

        public UUID getSongId(final TimelineItem song) {

            return song.getId();
        }
    }

    private final TextView titleView;
    private final TextView nameView;
    private final TextView durationView;

    private final double startMillis;

    private final TimeFormatter formatter = new TimeFormatter();

    SongViewHolder(View itemView, double startMillis) {

        super(itemView);
        titleView = itemView.findViewById(R.id.title_view);
        nameView = itemView.findViewById(R.id.name_view);
        durationView = itemView.findViewById(R.id.duration_view);

        final View imageView = itemView.findViewById(R.id.imageView);
        // The shared label layout has an image these rows never use. It is set to GONE so it takes
        // no space.
        imageView.setVisibility(View.GONE);

        this.startMillis = startMillis;
    }

    private String formatDifference(TimelineItem data, double startMillis) {

        // The segment value minus the timeline start, both in milliseconds, rounded, is handed to
        // the formatter. Example: 12400.4 - 10000.0 gives 2400.4, which rounds to 2400.
        this.formatter.setTimeMillis(Math.round(data.getValue() - startMillis));
        TimeFormatter.TextBuffer buffer = this.formatter.getMillisText();

        // Only count characters starting at position are taken from the buffer, so anything
        // outside that range is left out.
        return new String(buffer.chars, buffer.position, buffer.count);
    }


    /**
     * Initialises this view holder
     *
     * @param item The item to display
     */
    @Override
    public void bind(final Object item) {

        this.bindSong((TimelineItem) item);
    }

    /**
     * Bind to a segment
     * @param song Segment to display.
     */
    public void bindSong(TimelineItem song) {

        titleView.setText(song.getKey());
        nameView.setText(song.name());
        // Example: a start of 10000 and a segment value of 75000 give an offset of 65000 ms.
        durationView.setText(this.formatDifference(song, this.startMillis));
    }
}
