/*
 * Row model for one timeline item in the preset list, exposing observable text and styling fields
 * for data binding. The constructor stores the track, the selection field and the starting offset,
 * then fills the texts through updateOffset. Later updateOffset calls reformat the offset text
 * only when the track's value or the given position has changed since the last call. A toggle
 * source calls setChecked, which flips the private enabled flag. paddingValue and backgroundColor
 * are declared as depending on that flag, so bound views re-read them whenever it changes.
 */
package M3;

import app.effects.params.TimeFormatter;
import app.effects.params.TimelineItem;

import util.ColorResolver;
import common.ToggleSource;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.databinding.ObservableField;

import com.gartetec.speedadjuster.R;

import java.util.UUID;

public class PresetItem implements ToggleSource.ToggleListener {
    /**
     * One formatter is shared by every instance, so formatOffset has to set the time and read the
     * text back-to-back.
     */
    private static final TimeFormatter formatter = new TimeFormatter();
    public final ObservableField<String> details = new ObservableField<>("");
    private final ObservableField<Boolean> enabled = new ObservableField<>(false);
    private final TimelineItem track;
    private final Context context;
    public final ObservableField<String> name = new ObservableField<>("");
    public final ObservableField<String> offsetText = new ObservableField<>("");
    double offset;
    public final ObservableField<?> selection;
    /**
     * Starts at -1.0 so that the constructor's first updateOffset call formats the text. The
     * offset already equals startTime by then, so only this comparison can differ.
     */
    private double lastDuration = -1.0;
    /**
     * Recomputed on each read: the side-stripe width dimension while enabled, 0 otherwise.
     */
    public ObservableField<Float> paddingValue = new ObservableField<Float>(enabled) {
        @Override
        public Float get() {
            boolean enabledValue = PresetItem.this.enabled.get();
            if (enabledValue) {
                return context.getResources().getDimension(R.dimen.preset_side_stripe_width);
            } else {
                return 0f;
            }
        }
    };
    /**
     * colorPrimaryDark background when enabled (the row's texts read on it, as a selected effect
     * card's do), transparent (0) when not. A new drawable is built on each get.
     */
    public ObservableField<ColorDrawable> backgroundColor = new ObservableField<ColorDrawable>(enabled) {
        @Override
        public ColorDrawable get() {
            boolean enabledValue = PresetItem.this.enabled.get();
            if (enabledValue) {
                int p = ColorResolver.resolveColor(context, R.attr.colorPrimaryDark);
                return new ColorDrawable(p);
            } else {
                return new ColorDrawable(0);
            }
        }
    };

    PresetItem(Context context, TimelineItem track, double startTime, ObservableField<?> selection) {
        this.context = context;
        this.track = track;
        this.offset = startTime;
        this.selection = selection;
        updateOffset(startTime);
    }

    private String formatOffset(double value) {
        // Rounds to whole milliseconds before formatting, e.g. 1500.6 becomes 1501.
        long millisValue = Math.round(value);
        formatter.setTimeMillis(millisValue);
        TimeFormatter.TextBuffer buffer = formatter.getMillisText();
        // Copies just the used slice of the formatter's buffer (count chars from position) into a
        // new String.
        return new String(buffer.chars, buffer.position, buffer.count);
    }

    @Override
    public void setChecked(boolean isChecked) {
        enabled.set(isChecked);
    }

    public TimelineItem getTrack() {
        return track;
    }

    public UUID getId() {
        return track.getId();
    }

    public void updateOffset(double lastPosition) {
        // Example: with a track value of 90000 and lastDuration 90000, a call with the same
        // position skips the reformat, while position 30000 after 20000 reformats.
        if ((lastDuration != track.getValue()) || (offset != lastPosition)) {
            this.offset = lastPosition;
            // The text shows the track value minus the position, e.g. 90000 - 30000 = 60000 ms.
            this.offsetText.set(formatOffset(track.getValue() - lastPosition));
            this.lastDuration = track.getValue();
        }
        // Name and details are refreshed on every call, even when the offset text was left alone.
        name.set(track.name());
        details.set(track.getKey());
    }
}
