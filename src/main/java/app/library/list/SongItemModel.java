package app.library.list;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.TrackEntry;
import util.ColorResolver;
import common.ToggleSource;

import com.gartetec.speedadjuster.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.ObservableDouble;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

/**
 * This class acts as a data/view model for the song item.
 */
public class SongItemModel implements ToggleSource.ToggleListener {

    /**
     * This interface declares the click, long-press and recycle callbacks needed
     * by the song item model.
     */
    public interface ItemEventListener {
        void onRecycled(RecyclerView.ViewHolder holder);
        void onClick(View view, SongItemModel item);
        void onOptionsClick(View view, SongItemModel item);
        boolean onLongClick(View view, SongItemModel item);
    }

    private final Context context;
    public final UUID uuid;
    public final ObservableField artist;
    public final ObservableField title;
    public final ObservableField artwork;
    public final ObservableDouble tempo;
    public final ObservableInt pitch;
    public final ObservableField selectionMode;
    public final ObservableField selectionSeen;
    public final ObservableField emptyState;
    /**
     * Starts unselected; setChecked is the only writer, and padding and background both depend on
     * it.
     */
    private final ObservableField selected = new ObservableField(false);
    public ObservableField background;
    public final ObservableField modified;
    public final ObservableField active;
    /**
     * Recomputed whenever selected changes: checkbox padding while selected, otherwise zero.
     */
    public ObservableField padding = new ObservableField(new Observable[]{selected}) {
        @Override public Float get() {
            return (Boolean) selected.get() ?
                    context.getResources().getDimension(R.dimen.checkboxPadding) :
                    0.0f;
        }
    };

    /**
     * Create an observable model for the song item view.
     * @param context the context
     * @param entry the track entry
     */
    public SongItemModel(Context context, TrackEntry entry, ObservableField selectionMode,
                         ObservableField selectionSeen, ObservableField emptyState,
                         ObservableField highlightId) {
        this.context = context;
        uuid = entry.getTrackId();
        artist = new ObservableField(entry.getArtist());
        title = new ObservableField(entry.getTitle());
        artwork = new ObservableField(pickArtwork(entry));
        PitchTempo pitchSettings = entry.getTrack().getPitchSettings();
        tempo = new ObservableDouble(pitchSettings.getTempo());
        pitch = new ObservableInt(pitchSettings.getPitch());
        this.selectionMode = selectionMode;
        this.selectionSeen = selectionSeen;
        this.emptyState = emptyState;

        // Whether tempo or pitch differ from the defaults (not shown in selection mode).
        modified = new ObservableField(selectionMode, tempo, pitch) {
            @Override
            public Boolean get() {
                Boolean selectionState = (Boolean) selectionMode.get();
                double tempoState = tempo.get();
                int pitchState = pitch.get();
                return (selectionState == null || !selectionState) &&
                        (tempoState != 1.0||pitchState != 0);
            }
        };

        // Track selected state (controls item shaded background)
        background = new ObservableField(selected, selectionMode, highlightId) {
            @Override
            public ColorDrawable get() {
                UUID selectedItem = (UUID) highlightId.get();
                boolean isHighlighted = selectedItem != null && selectedItem.equals(uuid);
                // Unboxing assumes selected and selectionMode never hold null; both are created
                // with false.
                if ((Boolean) selected.get()) {
                    @ColorInt int color = ColorResolver.resolve(context, R.attr.colorSecondaryVariant);
                    return new ColorDrawable(color);
                } else if (!(Boolean) selectionMode.get() && isHighlighted) {
                    @ColorInt int accentColor =
                            ColorResolver.resolve(context, R.attr.colorOnSecondary);
                    // Alpha 40 of 255 leaves the accent at roughly 16% opacity.
                    return new ColorDrawable(ColorUtils.setAlphaComponent(accentColor, 40));
                } else {
                    return new ColorDrawable(Color.TRANSPARENT);
                }
            }
        };

        // Same observable as selectionMode, so the item is active exactly while selection mode is
        // on.
        active = selectionMode;
    }

    @Override
    public void setChecked(boolean checked) {
        selected.set(checked);
    }

    /**
     * Update the modifiable properties of the song.
     * @param entry the entry with updated properties
     */
    public void update(TrackEntry entry) {
        // Check for changes in the artist
        if (!entry.getArtist().equals(artist.get())) {
            artist.set(entry.getArtist());
        }

        // Check for changes in the title
        if (!entry.getTitle().equals(title.get())) {
            title.set(entry.getTitle());
        }

        // Detect whether the default artwork has changed
        if (!pickArtwork(entry).equals(artwork.get())) {
            artwork.set(pickArtwork(entry));
        }

        // Check for changes in the pitch/tempo settings.
        PitchTempo params = entry.getTrack().getPitchSettings();
        // Exact comparison of doubles; any tiny difference triggers an update.
        if (params.getTempo() != tempo.get()) {
            tempo.set(params.getTempo());
        }

        if (params.getPitch() != pitch.get()) {
            pitch.set(params.getPitch());
        }
    }

    /** Pick the artwork media of the entry */
    private static MediaItem pickArtwork(TrackEntry entry) {
        Mixdown mixdown = entry.getTrack().getPrimarySource();
        return mixdown.hasQuality() ?
                entry.getEffectiveRange() :
                mixdown.getSource();
    }
}
