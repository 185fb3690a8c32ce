/*
 * Gathers the rows loaded for one song (the project entity, its audio file, track groups, tracks,
 * per-track settings and markers) and turns them into the objects the player works with.
 * getSettings builds a Timeline from the markers and the song's loop, trim and fade fields;
 * getTrackLists builds one Mixdown for the main audio file and its tracks, then one per track
 * group. Both results are cached on the first call, so later changes to the lists do not show up.
 * Building sorts the tracks and each group's entries in place.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.effects.params.UniqueId2;

import java.util.Comparator;
import java.util.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class SongBundle {

    SpeedProjectEntity song;

    public MediaDescriptor audioFile;

    public List<TrackGroup> trackGroups;

    public List<TrackPair> tracks;

    public List<TrackSettings> analysisResults;

    List<Marker> entries;

    private Timeline projectSettings;

    private List<Mixdown> cachedTrackLists;

    /**
     * Compares audio file ids with equals on the settings' id, so a settings row with a null id
     * throws NullPointerException.
     */
    public static boolean isSameTrack(TrackEntry entry, TrackSettings settings) {
        return settings.getAudioFileId().equals(entry.track.getAudioFileId());
    }

    private static Mixdown buildTrackData(
            TrackGroup group, MediaDescriptor fileData, List<TrackSettings> settings) {
        // Each group's Mixdown is labelled with the song's own audio file plus the group's track
        // uuid and stem type. Every entry is added with zero timings and -1 in the same argument
        // slot where the main track passes its trim end; the last three values come from the first
        // matching settings, or are 0.0, false, false when none match.
        Mixdown.Builder builder = new Mixdown.Builder(
                new MultiTrackAudioFileValue(
                        fileData.getKey(),
                        fileData.getTitle(),
                        fileData.getArtist()),
                group.track.getUuid(),
                group.track.getStemType());
        for (TrackEntry trackEntry : group.getSortedEntries()) {
            Optional<TrackSettings> trackSettings =
                    settings.stream().filter(new SongCriteriaPredicate(trackEntry)).findFirst();
            if (trackSettings.isPresent()) {
                builder.addTrack(SingleTrackAudioFileBase.fromSingleTrack(trackEntry.audioFile),
                        trackEntry.track.getKind(),
                        0L,
                        0L,
                        -1L,
                        0L,
                        0L,
                        trackSettings.get().getTempo(),
                        trackSettings.get().isEnabled(),
                        trackSettings.get().isLooped());
            } else {
                builder.addTrack(SingleTrackAudioFileBase.fromSingleTrack(trackEntry.audioFile),
                        trackEntry.track.getKind(),
                        0L,
                        0L,
                        -1L,
                        0L,
                        0L,
                        0.0,
                        false,
                        false);
            }
        }
        return builder.build();
    }

    private Mixdown buildMainTrack() {
        // createSource chooses a multi-track or single-track source from the prefix of the audio
        // file's original uri.
        Mixdown.Builder builder = new Mixdown.Builder(AudioSources.createSource(audioFile));

        // Sorts the tracks field itself by track index, so tracks are added in index order and
        // callers holding the list see the new order.
        Collections.sort(tracks, Comparator.comparingInt(x -> x.track.getIndex()));

        for (int i = 0; i < tracks.size(); i++) {
            final TrackPair stem = tracks.get(i);
            builder.addTrack(
                    SingleTrackAudioFileBase.fromSingleTrack(stem.config),
                    Mixdown.StemType.unknown,
                    stem.track.getStartTimeMillis(),
                    stem.track.getTrimStartMillis(),
                    stem.track.getTrimEndMillis(),
                    stem.track.getFadeInMillis(),
                    stem.track.getFadeOutMillis(),
                    stem.track.getGainDbs(),
                    stem.track.isMute(),
                    stem.track.isSolo());
        }
        return builder.build();
    }

    public long getLastEdited() {
        return song.getLastEdited();
    }

    public Timeline getSettings() {
        // Built once from the markers and song fields; later calls return the same instance even
        // if entries or the song change.
        if (projectSettings == null) {
            projectSettings = new Timeline();
            UUID loopFromMarkerId = song.getLoopFromMarker(), loopToMarkerId = song.getLoopToMarker();
            for (Marker entry : entries) {
                int index = projectSettings.insertSegment(entry.getUuid(), entry.getLabel(), entry.getPositionMillis())
                        .getIndex();
                // The entries that are the song's loop-from and loop-to markers mark the main start
                // and end segment indexes.
                if (entry.getUuid().equals(loopFromMarkerId)) {
                    projectSettings.setMainStartIndex(index);
                } else if (entry.getUuid().equals(loopToMarkerId)) {
                    projectSettings.setMainEndIndex(index);
                }
            }
            // These song fields are copied only after all markers are placed, so they do not
            // depend on marker order.
            projectSettings.setEnabled(song.isLoopEnabled());
            projectSettings.setStartBound(song.getTrimStartMillis());
            projectSettings.setEndBound(song.getTrimEndMillis());
            projectSettings.setStartTime(song.getFadeInDurationMillis());
            projectSettings.setEndTime(song.getFadeOutDurationMillis());
        }
        return projectSettings;
    }

    public PitchTempo getLocale() {
        return song.getSettings();
    }

    public String getTitle() {
        return song.getSettingsName();
    }

    public List<Mixdown> getTrackLists() {
        if (cachedTrackLists != null) return cachedTrackLists;

        final MediaDescriptor parsedFileId = this.audioFile;

        // The main mixdown is always first, followed by the groups in list order; with two groups
        // the list has three entries, index 0 being the main one.
        ArrayList<Mixdown> result = new ArrayList<>(trackGroups.size() + 1);
        result.add(buildMainTrack());
        for (TrackGroup group : trackGroups) {
            result.add(buildTrackData(group, parsedFileId, analysisResults));
        }
        cachedTrackLists = result;
        return result;
    }

    public UniqueId2 getFormat() {
        return song.getSongId();
    }
}
