/*
 * Converts between the in-memory song (Track3) and its database rows. saveProject is the write
 * path: it takes the song's primary track config and captures trim, fade, loop and marker settings
 * in a SettingsSnapshot. It then derives per-track entries or mixer slots from the config and
 * inserts everything in one transaction under a fresh project id. toSong is the read path,
 * rebuilding a song from a stored bundle and choosing which track config becomes active.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Track3;
import app.effects.params.UniqueId2;
import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.playback.SongData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

abstract class TrackFactory {
    static Track3 toSong(SongBundle song) {
        return SongData.create(song.getFormat(), selectTrackConfig(song), song.getLocale(), song.getSettings(), song.getLastEdited());
    }

    public static Mixdown selectTrackConfig(SongBundle song) {
        List<Mixdown> trackConfigs = song.getTrackLists();
        // A bundle with no configs cannot yield a song, so toSong throws here too.
        if (trackConfigs.size() == 0) {
            throw new IllegalStateException("no track configs");
        }
        UUID desiredTrackConfig = song.song.getLastActiveTrackConfig();
        // With configs [A, B]: no remembered UUID, or one matching neither, gives A; one equal to
        // B's UUID gives B.
        if (desiredTrackConfig == null) return trackConfigs.get(0);
        for (Mixdown each: trackConfigs) {
            if (desiredTrackConfig.equals(each.getUuid())) return each;
        }
        return trackConfigs.get(0);
    }

    static class SettingsSnapshot {
        double trimStartMillis, trimEndMillis;
        long fadeInMillis, fadeOutMillis;
        boolean looping;
        // The marker records of the timeline.
        List<Marker> markers;
        // The marker records which should be set as "start" and "end".
        UUID startMarkerId;
        UUID endMarkerId;

        SettingsSnapshot(Timeline timeline, UniqueId2 projectUuid) {
            // A null timeline leaves every setting at its default (zero, false or null) and the
            // marker list empty.
            markers = new ArrayList<>(timeline != null ? timeline.getSegmentCount() : 0);
            if (timeline != null) {
                trimStartMillis = timeline.getStartMillis();
                trimEndMillis = timeline.getEndMillis();
                fadeInMillis = timeline.getFadeInMillis();
                fadeOutMillis = timeline.getFadeOutMillis();
                looping = timeline.isEnabled();
                for (TimelineItem marker : timeline.getSegments()) {
                    Marker markerRecord = toMarker(projectUuid, marker);
                    markers.add(markerRecord);
                    // Start and end are found by identity, not equals; because of the else-if, a
                    // marker that is both main start and main end sets only startMarkerId.
                    if (marker == timeline.getMainStart()) {
                        startMarkerId = markerRecord.getUuid();
                    }
                    else if (marker == timeline.getMainEnd()) {
                        endMarkerId = markerRecord.getUuid();
                    }
                }
            }
        }
    }

    public static SpeedProjectEntity toTrackRecord(UniqueId2 songUuid, Track3 track, String sessionId, int status, SettingsSnapshot settings) {
        // Only the primary config is stored: its UUID becomes the project's active config and its
        // source's id the song's media.
        Mixdown trackConfig = track.getPrimarySource();
        MediaItem originalMedia = trackConfig.getSource();
        return new SpeedProjectEntity(
                songUuid,
                originalMedia.getId(),
                track.getPitchSettings(),
                settings.trimStartMillis, settings.trimEndMillis, settings.fadeInMillis, settings.fadeOutMillis, settings.startMarkerId, settings.endMarkerId, settings.looping,
                status,
                track.getLastEdited(),
                sessionId,
                trackConfig.getUuid()
        );
    }

    static Marker toMarker(UniqueId2 songUuid, TimelineItem timestamp) {
        if (timestamp != null) {
            return new Marker(timestamp.getId(), songUuid, timestamp.name(), timestamp.getValue());
        }
        // Null in, null out; SettingsSnapshot adds whatever this returns to its marker list.
        return null;
    }

    /**
     * Only a derived config without quality yields records: one per track, with the track index i
     * as its position and a fresh random UUID. Anything else returns an empty list.
     */
    static List<ProjectRecord> createMultitrackEntries(UniqueId2 songUuid, Mixdown trackConfig) {
        List<ProjectRecord> result = new ArrayList<>();
        if(!trackConfig.isDerived()) return result;

        // A derived config with quality yields no entries here; createTrackSlots covers it
        // instead.
        if (!trackConfig.hasQuality()) {
            for (int i=0; i<trackConfig.getTracks().size(); i++) {
                ProjectRecord slot = new ProjectRecord(UUID.randomUUID(), i, songUuid,
                        trackConfig.getTrackSource(i), trackConfig.getOffset(i),
                        trackConfig.getTrimStart(i), trackConfig.getTrimEnd(i),
                        trackConfig.getFadeIn(i), trackConfig.getFadeOut(i),
                        trackConfig.getVolume(i), trackConfig.isMuted(i), trackConfig.isSolo(i));
                result.add(slot);
            }
        }

        return result;
    }

    static List<TrackSettings> createTrackSlots(UniqueId2 songUuid, Mixdown trackConfig) {
        List<TrackSettings> result = new ArrayList<>();
        // The reverse of createMultitrackEntries: only configs with quality get slots, one per
        // index below getTrackCount, each keyed by the config UUID and that track's id. A config
        // therefore never gets both entries and slots, and a non-derived config without quality
        // gets neither.
        if (trackConfig.hasQuality()) {
            for (int i=0; i<trackConfig.getTrackCount(); i++) {
                TrackSettings slot = new TrackSettings(trackConfig.getUuid(),
                        trackConfig.getTracks().get(i).getId(), songUuid, trackConfig.getVolume(i),
                        trackConfig.isMuted(i), trackConfig.isSolo(i));
                result.add(slot);
            }
        }

        return result;
    }

    static UniqueId2 saveProject(final RoomDb database, Track3 song, String entityUuid, int status) {
        // The project id is generated here and returned, and every child row built below carries
        // it.
        final UniqueId2 projectUuid = UniqueId2.random();
        Timeline segments = song.getTimeline();
        final SettingsSnapshot trackSettings = new SettingsSnapshot(segments, projectUuid);
        final Mixdown trackConfig = song.getPrimarySource();

        final List<ProjectRecord> records = createMultitrackEntries(projectUuid, trackConfig);

        final List<TrackSettings> slots = createTrackSlots(projectUuid, trackConfig);

        final ProjectDao2 dao = database.songBundleDao();

        // All four inserts are grouped in one runInTransaction call, with the project record
        // first.
        database.runInTransaction(() -> {
            dao.insert(toTrackRecord(projectUuid, song, entityUuid, status, trackSettings));

            dao.insertMarkers(trackSettings.markers);
            dao.insertMultitrackEntries(records);

            dao.insertStemMixerSettings(slots);
        });

        return projectUuid;
    }
}
