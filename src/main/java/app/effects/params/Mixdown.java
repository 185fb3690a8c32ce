/*
 * Holds a multitrack mix built from one source media item. Each track position has three entries:
 * a media item, a TrackState with stem, offset, trims and fades, and volume, mute and solo bands
 * in a BandList mixer. The Builder fills all three together for each track it appends.
 * removeTrack, duplicateTrack and addTrack leave this mix unchanged and return a new Mixdown whose
 * TrackStates are fresh copies, while the offset, trim and fade setters change this instance in
 * place. Static helpers convert Quality and StemType to and from their names.
 */
package app.effects.params;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ListMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Multitrack mix: parallel lists of track items and per-track edit states, plus a BandList holding
 * per-track volume, mute and solo, all indexed by track position.
 */
public class Mixdown {
    /**
     * qualityToString and qualityFromString use the exact constant names, so renaming a constant
     * changes its text form.
     */
    public enum Quality {
        lq2Track,
        lq4Track,
        hq2Track,
        hq4Track
    }

    /**
     * The text forms are the constant names, and fromStemName also accepts "accompaniment" for
     * other.
     */
    public enum StemType {
        unknown,
        vocals,
        drums,
        other,
        bass
    }

    /**
     * Null when the mix was created through the one-argument constructor or Builder(MediaItem).
     */
    private final UUID uuid;
    /**
     * Null unless one was given; hasQuality reports which case holds.
     */
    private final Quality quality;
    /**
     * Index i here, in trackStates and in the mixer all refer to one track, and the Builder and
     * removeTrack keep the three in step.
     */
    private final List<MediaItem.UriMediaItem> tracks;
    private final List<TrackState> trackStates;
    /**
     * isDerived is true only when this is a MediaItem.SavedMediaItem.
     */
    private final MediaItem source;

    private final BandList mixer;

    public Mixdown(MediaItem source) {
        this(source, null, null);
    }

    /**
     * Mutable timing values for one track. The copy methods duplicate these through the copy
     * constructor, so edits to a derived mix don't reach this one.
     */
    static class TrackState {
        StemType stem;
        /**
         * Distance from the beginning of the mixdown, can be negative
         */
        long offset;
        long fadeIn;
        long trimStart;
        /**
         * The end point of the track
         */
        long trimEnd;
        long fadeOut;

        /**
         * The parameter order is offset, trimStart, trimEnd, fadeIn, fadeOut, which differs from
         * the field order, and both call sites pass values in this order.
         */
        public TrackState(StemType stem, long offset, long trimStart, long trimEnd, long fadeIn,
                          long fadeOut) {
            this.stem = stem;
            this.offset = offset;
            this.trimStart = trimStart;
            this.trimEnd = trimEnd;
            this.fadeIn = fadeIn;
            this.fadeOut = fadeOut;
        }

        /**
         * Every field is a primitive or an enum, so the copy shares no mutable state with the
         * original.
         */
        TrackState(TrackState state) {
            stem = state.stem;
            offset = state.offset;
            trimStart = state.trimStart;
            trimEnd = state.trimEnd;
            fadeIn = state.fadeIn;
            fadeOut = state.fadeOut;
        }
    }


    /**
     * Starts with empty track lists and a new BandList, and the Builder and the copy methods fill
     * the private lists directly.
     */
    public Mixdown(MediaItem source, UUID uuid, Quality quality) {
        mixer = new BandList();
        tracks = new ArrayList<>();
        trackStates = new ArrayList<>();

        this.source = source;
        this.quality = quality;
        this.uuid = uuid;
    }

    /**
     * Each current constant returns inside the switch, so the throw is reached only for a constant
     * with no case. A null argument throws NullPointerException at the switch.
     */
    public static String stemToString(@NonNull Mixdown.StemType value) {
        switch (value) {
            case unknown:
                return "unknown";
            case vocals:
                return "vocals";
            case drums:
                return "drums";
            case other:
                return "other";
            case bass:
                return "bass";
        }
        throw new IllegalArgumentException(
                "Can't convert enum to string, unknown enum value: " + value);
    }

    /**
     * Null yields unknown instead of throwing. "accompaniment" maps to other, so converting the
     * result back gives "other". Matching is case-sensitive, so "Vocals" throws
     * IllegalArgumentException.
     */
    @NonNull
    public static StemType fromStemName(String value) {
        if (value == null) {
            return StemType.unknown;
        }
        switch (value) {
            case "unknown":
                return Mixdown.StemType.unknown;
            case "vocals":
                return StemType.vocals;
            case "drums":
                return StemType.drums;
            case "other":
            case "accompaniment":
                return StemType.other;
            case "bass":
                return StemType.bass;
        }
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }

    public Quality getQuality() {
        return quality;
    }

    public List<MediaItem.UriMediaItem> getTracks() {
        return tracks;
    }

    /**
     * Reads the mixer directly, without the range check the TrackState getters apply.
     */
    public double getVolume(int position) {
        return mixer.getGain(position);
    }

    public static String qualityToString(@NonNull Mixdown.Quality value) {
        switch (value) {
            case lq2Track:
                return "lq2Track";
            case lq4Track:
                return "lq4Track";
            case hq2Track:
                return "hq2Track";
            case hq4Track:
                return "hq4Track";
        }
        throw new IllegalArgumentException(
                "Can't convert enum to string, unknown enum value: " + value);
    }

    /**
     * Unlike fromStemName, a null value throws here, and names must match the constants exactly.
     */
    public static Mixdown.Quality qualityFromString(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't convert value to enum, null value");
        }
        switch (value) {
            case "lq2Track":
                return Mixdown.Quality.lq2Track;
            case "lq4Track":
                return Mixdown.Quality.lq4Track;
            case "hq2Track":
                return Mixdown.Quality.hq2Track;
            case "hq4Track":
                return Mixdown.Quality.hq4Track;
        }
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }

    public MediaItem getSource() {
        return source;
    }

    /**
     * There is no range check here, so an out-of-range position throws IndexOutOfBoundsException
     * from List.get.
     */
    @NonNull
    public UniqueId getTrackSource(int position) {
        return tracks.get(position).getId();

    }

    /**
     * Out-of-range positions give unknown rather than throwing.
     */
    @NonNull
    public StemType getStem(int position) {
        if (position < 0 || position >= trackStates.size()) {
            return Mixdown.StemType.unknown;
        }

        return trackStates.get(position).stem;
    }

    public long getOffset(int position) {
        if (position < 0 || position >= trackStates.size()) {
            return 0;
        }

        return trackStates.get(position).offset;
    }

    public long getTrimEnd(int position) {
        if (position < 0 || position >= trackStates.size()) {
            // -1 is the same marker addTrack uses for an unset trim end.
            return -1;
        }

        return trackStates.get(position).trimEnd;
    }

    /**
     * When offset plus trim start is not negative, the trim start is returned as it is. For
     * example, offset -500 with trim start 700 sums to 200 and gives 700.
     */
    public long getVisibleStart(int position) {
        if (position < 0 || position >= trackStates.size()) {
            return 0;
        }

        TrackState trackState = trackStates.get(position);

        // When the trim start falls before time zero, this returns the negated offset. For example
        // offset -500 and trim start 200 give 500.
        if (trackState.offset + trackState.trimStart < 0) {
            return -trackState.offset;
        }

        return trackState.trimStart;
    }

    public long getFadeIn(int position) {
        if (position < 0 || position >= trackStates.size()) {
            return 0;
        }

        return trackStates.get(position).fadeIn;
    }

    public long getFadeOut(int position) {
        if (position < 0 || position >= trackStates.size()) {
            return 0;
        }

        return trackStates.get(position).fadeOut;
    }

    public double getLinearGain(int position) {
        return mixer.getLinear(position);
    }

    public boolean isAudible(int position) {
        return mixer.isActive(position);
    }

    /**
     * A null source is not an instance of any type, so it gives false.
     */
    public boolean isDerived() {
        return source instanceof MediaItem.SavedMediaItem;
    }

    public boolean isMuted(int position) {
        return mixer.isMuted(position);
    }

    public boolean isSolo(int position) {
        return mixer.isSolo(position);
    }

    public boolean hasQuality() {
        return quality != null;
    }

    /**
     * Only the mixer is reset, and the tracks and their TrackState values stay as they are.
     */
    public void reset() {
        mixer.reset();
    }

    public void setVolume(int position, double value) {
        mixer.setGain(position, value);
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public void toggleMuted(int position) {
        mixer.toggleMuted(position);
    }

    public void toggleSolo(int position) {
        mixer.toggleSolo(position);
    }

    /**
     * build returns the same Mixdown the Builder keeps adding to, so addTrack calls made after
     * build still change the built mix.
     */
    public static class Builder {
        final Mixdown mix;

        public Builder(MediaItem source) {
            mix = new Mixdown(source, null, null);
        }

        public Builder(MediaItem source, UUID uuid, Quality quality) {
            mix = new Mixdown(source, uuid, quality);
        }

        /**
         * The new track's index is read as tracks.size() - 1 after the append, so the third track
         * gets mixer index 2. The mixer calls must therefore stay after tracks.add.
         */
        public Builder addTrack(MediaItem.UriMediaItem source,
                                StemType stem,
                                long offset,
                                long trimStart,
                                long trimEnd,
                                long fadeIn,
                                long fadeOut,
                                double volume,
                                boolean muted,
                                boolean solo) {
            mix.tracks.add(source);
            mix.trackStates.add(new TrackState(stem, offset, trimStart, trimEnd, fadeIn, fadeOut));
            mix.mixer.setGain(mix.tracks.size() - 1, volume);
            mix.mixer.setMuted(mix.tracks.size() - 1, muted);
            mix.mixer.setSolo(mix.tracks.size() - 1, solo);
            return this;
        }

        public Mixdown build() {
            return mix;
        }
    }

    /**
     * Builds the new mix from copies of every track and state, then removes the position and
     * refills the mixer bands for the shorter list. The mix it is called on is not changed.
     */
    @NonNull
    public Mixdown removeTrack(int trackIndex) {
        Mixdown newMix = new Mixdown(source);
        newMix.tracks.addAll(this.tracks);

        newMix.trackStates.addAll(
                ListMapper.map(trackStates, (state) -> new TrackState(state)));

        // trackIndex is an int, so List.remove(int) removes by position, and an index out of range
        // throws IndexOutOfBoundsException here.
        newMix.tracks.remove(trackIndex);
        newMix.trackStates.remove(trackIndex);

        // Copy the mixer settings, skipping the removed track
        int sourceTrackIndex = 0;
        // This loops over the new count, and sourceTrackIndex steps past the removed slot. For 3
        // tracks with index 1 removed, the new positions 0 and 1 read old positions 0 and 2.
        for (int i = 0; i < newMix.tracks.size(); i++) {
            if (sourceTrackIndex == trackIndex) {
                ++sourceTrackIndex;
            }

            newMix.mixer.setGain(i, mixer.getGain(sourceTrackIndex));
            newMix.mixer.setSolo(i, mixer.isSolo(sourceTrackIndex));
            newMix.mixer.setMuted(i, mixer.isMuted(sourceTrackIndex));

            ++sourceTrackIndex;
        }

        return newMix;
    }

    /**
     * The copy is inserted at trackIndex, pushing the original and later tracks up one, so A, B, C
     * duplicated at 1 becomes A, B, B, C. Both entries share one media item but get separate
     * TrackState copies.
     */
    @NonNull
    public Mixdown duplicateTrack(int trackIndex) {
        Mixdown newMix = new Mixdown(source);
        newMix.tracks.addAll(tracks);

        newMix.trackStates.addAll(
                ListMapper.map(trackStates, (state) -> new TrackState(state)));

        // Volume, mute and solo are copied one position for one.
        for (int i = 0; i < tracks.size(); ++i) {
            newMix.mixer.setGain(i, mixer.getGain(i));
            newMix.mixer.setSolo(i, mixer.isSolo(i));
            newMix.mixer.setMuted(i, mixer.isMuted(i));
        }

        newMix.tracks.add(trackIndex, tracks.get(trackIndex));
        newMix.trackStates.add(trackIndex, new TrackState(trackStates.get(trackIndex)));
        // Bands were copied one for one above, and the mixer gets the same duplicate call at the
        // same index as the two lists.
        newMix.mixer.duplicate(trackIndex);
        return newMix;
    }

    /**
     * Appends the media item as the last track with stem unknown, trim start 0, trim end -1 and no
     * fades. The offset is rounded, so 1234.6 becomes 1235. The loop copies mixer bands for the
     * existing tracks only.
     */
    @NonNull
    public Mixdown addTrack(MediaItem.UriMediaItem mediaItem, double offset) {
        Mixdown newMix = new Mixdown(source);
        newMix.tracks.addAll(tracks);

        newMix.trackStates.addAll(
                ListMapper.map(trackStates, (state) -> new TrackState(state)));

        for (int i = 0; i < tracks.size(); ++i) {
            newMix.mixer.setGain(i, mixer.getGain(i));
            newMix.mixer.setSolo(i, mixer.isSolo(i));
            newMix.mixer.setMuted(i, mixer.isMuted(i));
        }

        newMix.tracks.add(mediaItem);
        newMix.trackStates.add(
                new TrackState(Mixdown.StemType.unknown, Math.round(offset), 0, -1, 0, 0));

        return newMix;
    }

    /**
     * Out-of-range positions are ignored. Math.round rounds half up, so 2.5 becomes 3 and -2.5
     * becomes -2.
     */
    public void setTrimStart(int trackIndex, double trimStart) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return;
        }

        trackStates.get(trackIndex).trimStart = Math.round(trimStart);
    }

    public long getTrimStart(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return 0;
        }

        return trackStates.get(trackIndex).trimStart;
    }

    public void setTrimEnd(int trackIndex, double trimEnd) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return;
        }

        trackStates.get(trackIndex).trimEnd = Math.round(trimEnd);
    }

    /**
     * Negative offsets are stored as given, which the offset field allows.
     */
    public void setOffset(int trackIndex, double offset) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return;
        }

        trackStates.get(trackIndex).offset = Math.round(offset);
    }

    public void setFadeOut(int trackIndex, double fadeOut) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return;
        }

        // Fades are rounded and then clamped to be non-negative; offset and trims are not
        // clamped.
        trackStates.get(trackIndex).fadeOut = Math.max(0, Math.round(fadeOut));
    }

    /**
     * Out-of-range positions are ignored; -3.2 rounds to -3 and is then stored as 0.
     */
    public void setFadeIn(int trackIndex, double fadeIn) {
        if (trackIndex < 0 || trackIndex >= trackStates.size()) {
            return;
        }

        trackStates.get(trackIndex).fadeIn = Math.max(0, Math.round(fadeIn));
    }

    /**
     * Null when the mix was created without a UUID.
     */
    @Nullable
    public UUID getUuid() {
        return uuid;
    }
}
