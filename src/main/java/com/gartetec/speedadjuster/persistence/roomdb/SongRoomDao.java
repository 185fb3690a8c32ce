package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import A0.e_2;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import q0.A_2;
import q0.g_2;

import r.a_2;

import x0.l_2;
import x0.p_2;

import z4.q_2;

/**
 * Room-style data access for songs and their related rows: markers, multitrack entries, stem sets,
 * stems and stem mixer settings. Enum columns are stored as their constant names. Writes go
 * through prepared INSERT OR ABORT / UPDATE OR ABORT statements. Reads load related rows in bulk
 * by key instead of one query per song.
 */
public final class SongRoomDao implements ProjectDao {
    private final A_2 database;

    private final q0.i_2 songInsertAdapter;

    private final q0.i_2 markerInsertAdapter;

    private final q0.i_2 multitrackInsertAdapter;

    private final q0.i_2 stemSetInsertAdapter;

    private final q0.i_2 stemInsertAdapter;

    private final q0.i_2 stemMixerSettingsInsertAdapter;

    private final g_2 songUpdateAdapter;

    /**
     * Each adapter pairs an SQL string with a binder. Binders fill placeholders 1..N in the same
     * order as the column list in that SQL, so a column added to or moved in the SQL must be
     * matched here.
     */
    public SongRoomDao(final A_2 database) {
        this.database = database;
        this.songInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                // With OR ABORT, a constraint conflict such as a duplicate `uuid` fails the
                // statement and rolls back its changes instead of replacing the existing row.
                return "INSERT OR ABORT INTO `Songs` (`uuid`,`audioFileId`,`loopFrom`,`loopTo`,`loopEnabled`,`effects`,`reverseTrack`,`trimStartMillis`,`trimEndMillis`,`fadeInDurationMillis`,`fadeOutDurationMillis`,`settingsName`,`lastActiveTrackConfig`,`settingType`,`lastEdited`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entry) {
                bindSong(statement, (SpeedProjectEntity) entry);
            }

            // Placeholder 1 is the `uuid` column, filled from getCategory2() through fromTitle. A
            // null converted value is bound as SQL NULL rather than skipped, so each index stays
            // aligned with its column.
            protected void bindSong(final e_2 statement, final SpeedProjectEntity speedProjectEntity) {
                final String uuidToString = TypeConverters.fromTitle(speedProjectEntity.getCategory2());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(speedProjectEntity.getCategory());
                if (fromAudioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, fromAudioFileId);
                }
                final String uuidToString2 = TypeConverters.uuidToString(speedProjectEntity.getUuid());
                if (uuidToString2 == null) {
                    statement.l(3);
                } else {
                    statement.O(3, uuidToString2);
                }
                final String uuidToString3 = TypeConverters.uuidToString(speedProjectEntity.getParentUuid());
                if (uuidToString3 == null) {
                    statement.l(4);
                } else {
                    statement.O(4, uuidToString3);
                }
                // Booleans are stored as 1 or 0. The read path turns any non-zero value back into
                // true.
                statement.i(5, speedProjectEntity.isEnabled() ? 1L : 0L);
                if (speedProjectEntity.getLabel() == null) {
                    statement.l(6);
                } else {
                    statement.O(6, speedProjectEntity.getLabel());
                }
                statement.i(7, speedProjectEntity.isKeepPitch() ? 1L : 0L);
                // `loopFrom`/`loopTo` style positions (indexes 8 and 9) are bound as doubles,
                // while the millisecond columns that follow are bound as longs. Reading must use
                // getDouble and getLong to match.
                statement.e(8, speedProjectEntity.getTempo());
                statement.e(9, speedProjectEntity.getPitch());
                statement.i(10, speedProjectEntity.getStartMs());
                statement.i(11, speedProjectEntity.getEndMs());
                if (speedProjectEntity.getTitle() == null) {
                    statement.l(12);
                } else {
                    statement.O(12, speedProjectEntity.getTitle());
                }
                final String uuidToString4 = TypeConverters.uuidToString(speedProjectEntity.getSessionUuid());
                if (uuidToString4 == null) {
                    statement.l(13);
                } else {
                    statement.O(13, uuidToString4);
                }
                statement.i(14, speedProjectEntity.getCount());
                statement.i(15, speedProjectEntity.getCreatedAt());
            }
        };
        this.markerInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `Markers` (`uuid`,`songId`,`label`,`positionMillis`) VALUES (?,?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindMarker(statement, (Marker) entity);
            }

            // Column 2 (`songId`) is the song key. fillMarkers groups rows by this value, so it
            // must hold the same string as the owning song's `uuid`.
            protected void bindMarker(final e_2 statement, final Marker marker) {
                final String uuidToString = TypeConverters.uuidToString(marker.getUuid());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                final String fromTitle = TypeConverters.fromTitle(marker.getSongId());
                if (fromTitle == null) {
                    statement.l(2);
                } else {
                    statement.O(2, fromTitle);
                }
                if (marker.getLabel() == null) {
                    statement.l(3);
                } else {
                    statement.O(3, marker.getLabel());
                }
                statement.e(4, marker.getPositionMillis());
            }
        };
        this.multitrackInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `MultitrackEntries` (`uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindMultitrack(statement, (ProjectRecord) entity);
            }

            // `parentId` (index 3) links the entry to a song `uuid`, and `trackId` (index 4) is
            // the audio file it plays. loadAll uses both to attach entries and their audio
            // metadata.
            protected void bindMultitrack(final e_2 statement, final ProjectRecord multitrackEntity) {
                final String uuidToString = TypeConverters.uuidToString(multitrackEntity.getUuid());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                statement.i(2, multitrackEntity.getIndex());
                final String fromTitle = TypeConverters.fromTitle(multitrackEntity.getState());
                if (fromTitle == null) {
                    statement.l(3);
                } else {
                    statement.O(3, fromTitle);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(multitrackEntity.getKey());
                if (fromAudioFileId == null) {
                    statement.l(4);
                } else {
                    statement.O(4, fromAudioFileId);
                }
                statement.i(5, multitrackEntity.getCreatedAt());
                statement.i(6, multitrackEntity.getStartedAt());
                statement.i(7, multitrackEntity.getEndedAt());
                statement.i(8, multitrackEntity.getQueuedAt());
                statement.i(9, multitrackEntity.getScheduledAt());
                statement.e(10, multitrackEntity.getSpeed());
                statement.i(11, multitrackEntity.isPaused() ? 1L : 0L);
                statement.i(12, multitrackEntity.isComplete() ? 1L : 0L);
            }
        };
        this.stemSetInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `StemSets` (`setId`,`sourceAudioFileId`,`modelType`) VALUES (?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindStemSet(statement, (StemRequest) entity);
            }

            protected void bindStemSet(final e_2 statement, final StemRequest stemSetEntity) {
                final String uuidToString = TypeConverters.uuidToString(stemSetEntity.getUuid());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemSetEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, fromAudioFileId);
                }
                // A null stem type is stored as NULL. Otherwise the enum name is written through
                // trackTypeToString, which throws for a value it does not list.
                if (stemSetEntity.getStemType() == null) {
                    statement.l(3);
                } else {
                    statement.O(3, SongRoomDao.this.trackTypeToString(stemSetEntity.getStemType()));
                }
            }
        };
        this.stemInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `Stems` (`stemFileId`,`setId`,`trackType`,`order`) VALUES (?,?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindStem(statement, (StemEntry) entity);
            }

            protected void bindStem(final e_2 statement, final StemEntry stemEntity) {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.l(1);
                } else {
                    statement.O(1, fromAudioFileId);
                }
                final String uuidToString = TypeConverters.uuidToString(stemEntity.getUuid());
                if (uuidToString == null) {
                    statement.l(2);
                } else {
                    statement.O(2, uuidToString);
                }
                // The kind goes through stemTypeToString. stringToStemType must accept every
                // string written here, or loading the row will throw.
                if (stemEntity.getKind() == null) {
                    statement.l(3);
                } else {
                    statement.O(3, SongRoomDao.this.stemTypeToString(stemEntity.getKind()));
                }
                statement.i(4, stemEntity.getIndex());
            }
        };
        this.stemMixerSettingsInsertAdapter = new q0.i_2() {
            @Override
            protected String b() {
                return "INSERT OR ABORT INTO `StemMixerSettings` (`stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindStemMixer(statement, (TrackSettings) entity);
            }

            // `songId` (index 3) is what fillStemMixerSettings and updateMedia filter on, and
            // `stemId` (index 2) is what updateMedia matches against its list.
            protected void bindStemMixer(final e_2 statement, final TrackSettings stemMixerEntity) {
                final String uuidToString = TypeConverters.uuidToString(stemMixerEntity.getUuid());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemMixerEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, fromAudioFileId);
                }
                final String fromTitle2 = TypeConverters.fromTitle(stemMixerEntity.getCategory());
                if (fromTitle2 == null) {
                    statement.l(3);
                } else {
                    statement.O(3, fromTitle2);
                }
                statement.e(4, stemMixerEntity.getTempo());
                statement.i(5, stemMixerEntity.isEnabled() ? 1L : 0L);
                statement.i(6, stemMixerEntity.isLooped() ? 1L : 0L);
            }
        };
        this.songUpdateAdapter = new g_2() {
            @Override
            protected String b() {
                return "UPDATE OR ABORT `Songs` SET `uuid` = ?,`audioFileId` = ?,`loopFrom` = ?,`loopTo` = ?,`loopEnabled` = ?,`effects` = ?,`reverseTrack` = ?,`trimStartMillis` = ?,`trimEndMillis` = ?,`fadeInDurationMillis` = ?,`fadeOutDurationMillis` = ?,`settingsName` = ?,`lastActiveTrackConfig` = ?,`settingType` = ?,`lastEdited` = ? WHERE `uuid` = ?";
            }

            @Override
            protected void a(final e_2 statement, final Object entity) {
                bindSongUpdate(statement, (SpeedProjectEntity) entity);
            }

            // Placeholders 1 to 15 mirror the insert binder exactly. Placeholder 16 is the WHERE
            // key, which must equal the value bound to `uuid`, or the update will match no row or
            // the wrong one.
            protected void bindSongUpdate(final e_2 statement, final SpeedProjectEntity speedProjectEntity) {
                final String uuidToString = TypeConverters.fromTitle(speedProjectEntity.getCategory2());
                if (uuidToString == null) {
                    statement.l(1);
                } else {
                    statement.O(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(speedProjectEntity.getCategory());
                if (fromAudioFileId == null) {
                    statement.l(2);
                } else {
                    statement.O(2, fromAudioFileId);
                }
                final String uuidToString2 = TypeConverters.uuidToString(speedProjectEntity.getUuid());
                if (uuidToString2 == null) {
                    statement.l(3);
                } else {
                    statement.O(3, uuidToString2);
                }
                final String uuidToString3 = TypeConverters.uuidToString(speedProjectEntity.getParentUuid());
                if (uuidToString3 == null) {
                    statement.l(4);
                } else {
                    statement.O(4, uuidToString3);
                }
                statement.i(5, speedProjectEntity.isEnabled() ? 1L : 0L);
                if (speedProjectEntity.getLabel() == null) {
                    statement.l(6);
                } else {
                    statement.O(6, speedProjectEntity.getLabel());
                }
                statement.i(7, speedProjectEntity.isKeepPitch() ? 1L : 0L);
                statement.e(8, speedProjectEntity.getTempo());
                statement.e(9, speedProjectEntity.getPitch());
                statement.i(10, speedProjectEntity.getStartMs());
                statement.i(11, speedProjectEntity.getEndMs());
                if (speedProjectEntity.getTitle() == null) {
                    statement.l(12);
                } else {
                    statement.O(12, speedProjectEntity.getTitle());
                }
                final String uuidToString4 = TypeConverters.uuidToString(speedProjectEntity.getSessionUuid());
                if (uuidToString4 == null) {
                    statement.l(13);
                } else {
                    statement.O(13, uuidToString4);
                }
                statement.i(14, speedProjectEntity.getCount());
                statement.i(15, speedProjectEntity.getCreatedAt());
                // Key for the WHERE clause
                final String fromTitle = TypeConverters.fromTitle(speedProjectEntity.getCategory2());
                if (fromTitle == null) {
                    statement.l(16);
                } else {
                    statement.O(16, fromTitle);
                }
            }
        };
    }

    /**
     * Enum-to-text mapping for the `modelType` column. The strings must stay identical to those in
     * stringToTrackType, because stored rows are read back through that method.
     */
    private String trackTypeToString(final Mixdown.Quality quality) {
        switch (quality) {
            default: {
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + quality);
            }
            case lq2Track: {
                return "lq2Track";
            }
            case lq4Track: {
                return "lq4Track";
            }
            case hq2Track: {
                return "hq2Track";
            }
            case hq4Track: {
                return "hq4Track";
            }
        }
    }

    /**
     * Reverse of trackTypeToString. Any stored text outside the four names throws
     * IllegalArgumentException and aborts the whole load that reads it.
     */
    private Mixdown.Quality stringToTrackType(final String s) {
        switch (s) {
            default: {
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + s);
            }
            case "lq2Track": {
                return Mixdown.Quality.lq2Track;
            }
            case "lq4Track": {
                return Mixdown.Quality.lq4Track;
            }
            case "hq2Track": {
                return Mixdown.Quality.hq2Track;
            }
            case "hq4Track": {
                return Mixdown.Quality.hq4Track;
            }
        }
    }

    /**
     * Enum-to-text mapping for the `trackType` column of `Stems`. It must stay in step with
     * stringToStemType.
     */
    private String stemTypeToString(final Mixdown.StemType stemType) {
        switch (stemType) {
            default: {
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + stemType);
            }
            case vocals: {
                return "vocals";
            }
            case unknown: {
                return "unknown";
            }
            case bass: {
                return "bass";
            }
            case drums: {
                return "drums";
            }
            case other: {
                return "other";
            }
        }
    }

    /**
     * An unknown stored string throws rather than falling back to `unknown`, so a row written with
     * a newer name makes the load fail.
     */
    private Mixdown.StemType stringToStemType(final String s) {
        switch (s) {
            default: {
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + s);
            }
            case "vocals": {
                return Mixdown.StemType.vocals;
            }
            case "unknown": {
                return Mixdown.StemType.unknown;
            }
            case "bass": {
                return Mixdown.StemType.bass;
            }
            case "drums": {
                return Mixdown.StemType.drums;
            }
            case "other": {
                return Mixdown.StemType.other;
            }
        }
    }

    /**
     * Fills each key's value in place with the audio file row whose `uuid` equals the key. Keys
     * with no matching row keep their null value. An empty map returns at once without running a
     * query.
     */
    private void fillAudioFiles(final A0.b_2 connection, final a_2 map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches
        if (map.size() > 999) {
            // 999 matches SQLite's default limit on bound parameters in one statement. The helper
            // splits the map into chunks and recurses on each chunk, so every query stays within
            // the limit.
            x0.i_2.a(map, false, map2 -> {
                this.fillAudioFiles(connection, (a_2) map2);
                return q_2.a;
            });
            return;
        }
        // Builds "IN (?,?,…)" with one placeholder per key. For example, 3 keys give "IN (?,?,?)",
        // and the keys are bound as placeholders 1 to 3 in the key set's iteration order.
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "uuid");
            // When the result set has no `uuid` column, nothing is filled and the values stay
            // null.
            if (columnIndex == -1) {
                return;
            }
            // The fields are read by fixed positions 0 to 4, which follow the column order of the
            // SELECT above. The `map.containsKey` check keeps rows outside the requested keys from
            // being added.
            while (prepare.C0()) {
                final String s = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s != null && map.containsKey(s)) {
                    map.put(s, new MediaDescriptor(TypeConverters.stringToAudioFileId(prepare.isNull(0) ? null : prepare.e0(0)), prepare.isNull(1) ? null : prepare.e0(1), prepare.isNull(2) ? null : prepare.e0(2), prepare.isNull(3) ? null : prepare.e0(3), prepare.isNull(4) ? null : prepare.e0(4)));
                }
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends each marker to the list stored under its `songId`. The lists must already exist in
     * the map, because rows whose key has no list are skipped.
     */
    private void fillMarkers(final A0.b_2 connection, final a_2 map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            x0.i_2.a(map, true, map2 -> {
                this.fillMarkers(connection, (a_2) map2);
                return q_2.a;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers` WHERE `songId` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "songId");
            if (columnIndex == -1) {
                return;
            }
            while (prepare.C0()) {
                final String s = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s != null) {
                    final ArrayList<Marker> list = (ArrayList<Marker>) map.get(s);
                    if (list == null) {
                        continue;
                    }
                    // Position is read with getDouble because markers store `positionMillis` as a
                    // double.
                    list.add(new Marker(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.e0(0)), TypeConverters.stringToTitle(prepare.isNull(1) ? null : prepare.e0(1)), prepare.isNull(2) ? null : prepare.e0(2), prepare.getDouble(3)));
                }
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends a TrackPair for each multitrack entry whose `parentId` is a key in the map. Each
     * pair carries its audio file metadata, which is loaded in one extra query.
     */
    private void fillMultitrackEntries(final A0.b_2 connection, final a_2 map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            x0.i_2.a(map, true, map2 -> {
                this.fillMultitrackEntries(connection, (a_2) map2);
                return q_2.a;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo` FROM `MultitrackEntries` WHERE `parentId` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "parentId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the referenced audio files before building the entries
            final a_2 arrayMap = new a_2();
            while (prepare.C0()) {
                // Column 3 is `trackId`, the audio file the entry plays. Only non-null ids are
                // collected for the audio file lookup.
                final String s = prepare.isNull(3) ? null : prepare.e0(3);
                if (s == null) {
                    continue;
                }
                arrayMap.put(s, null);
            }
            // reset() rewinds the statement so the same result set can be stepped again. The bound
            // values are kept, so the second pass sees the same rows.
            prepare.reset();
            this.fillAudioFiles(connection, arrayMap);
            while (prepare.C0()) {
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s2 == null) {
                    continue;
                }
                final ArrayList<TrackPair> list = (ArrayList<TrackPair>) map.get(s2);
                if (list == null) {
                    continue;
                }
                // The record is null only when every selected column is NULL. Any non-null column
                // produces a full ProjectRecord, with NULL numbers read as 0.
                final ProjectRecord projectRecord = prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2) && prepare.isNull(3) && prepare.isNull(4) && prepare.isNull(5) && prepare.isNull(6) && prepare.isNull(7) && prepare.isNull(8) && prepare.isNull(9) && prepare.isNull(10) && prepare.isNull(11) ? null : new ProjectRecord(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.e0(0)), (int) prepare.getLong(1), TypeConverters.stringToTitle(prepare.isNull(2) ? null : prepare.e0(2)), TypeConverters.stringToAudioFileId(prepare.isNull(3) ? null : prepare.e0(3)), prepare.getLong(4), prepare.getLong(5), prepare.getLong(6), prepare.getLong(7), prepare.getLong(8), prepare.getDouble(9), (int) prepare.getLong(10) != 0, (int) prepare.getLong(11) != 0);
                final String s3 = prepare.isNull(3) ? null : prepare.e0(3);
                MediaDescriptor value;
                if (s3 != null) {
                    // The value is null when the audio file row is missing, because fillAudioFiles
                    // leaves unmatched keys at null.
                    value = (MediaDescriptor) arrayMap.get(s3);
                } else {
                    value = null;
                }
                final TrackPair trackPair = new TrackPair();
                trackPair.record = projectRecord;
                trackPair.mediaDescriptor = value;
                list.add(trackPair);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends the stem mixer settings to the list under each `songId`. Rows with a null `songId`,
     * or with a key the map does not hold, are ignored.
     */
    private void fillStemMixerSettings(final A0.b_2 connection, final a_2 map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            x0.i_2.a(map, true, map2 -> {
                this.fillStemMixerSettings(connection, (a_2) map2);
                return q_2.a;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo` FROM `StemMixerSettings` WHERE `songId` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "songId");
            if (columnIndex == -1) {
                return;
            }
            while (prepare.C0()) {
                final String s = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s != null) {
                    final ArrayList<TrackSettings> list = (ArrayList<TrackSettings>) map.get(s);
                    if (list == null) {
                        continue;
                    }
                    list.add(new TrackSettings(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.e0(0)), TypeConverters.stringToAudioFileId(prepare.isNull(1) ? null : prepare.e0(1)), TypeConverters.stringToTitle(prepare.isNull(2) ? null : prepare.e0(2)), prepare.getDouble(3), (int) prepare.getLong(4) != 0, (int) prepare.getLong(5) != 0));
                }
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Keys are source audio file ids, not song ids. Each matching stem set becomes a TrackGroup
     * with its stems, which are loaded through fillStems before the groups are built.
     */
    private void fillStemSets(final A0.b_2 connection, final a_2 arrayMap) {
        final Set<String> keySet = arrayMap.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (arrayMap.size() > 999) {
            x0.i_2.a(arrayMap, true, map -> {
                this.fillStemSets(connection, (a_2) map);
                return q_2.a;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `setId`,`sourceAudioFileId`,`modelType` FROM `StemSets` WHERE `sourceAudioFileId` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "sourceAudioFileId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the set ids so their stems can be loaded first
            final a_2 arrayMap2 = new a_2();
            while (prepare.C0()) {
                final String s = prepare.isNull(0) ? null : prepare.e0(0);
                // A set id is put in the map only once, so an id repeated across rows does not
                // replace a list that already exists.
                if (s == null || arrayMap2.containsKey(s)) {
                    continue;
                }
                arrayMap2.put(s, new ArrayList<TrackEntry>());
            }
            prepare.reset();
            this.fillStems(connection, arrayMap2);
            while (prepare.C0()) {
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s2 == null) {
                    continue;
                }
                final ArrayList<TrackGroup> list = (ArrayList<TrackGroup>) arrayMap.get(s2);
                if (list == null) {
                    continue;
                }
                // A null `modelType` stays null instead of going through stringToTrackType, which
                // would fail on a null switch.
                final StemRequest stemRequest = (prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2)) ? null : new StemRequest(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.e0(0)), TypeConverters.stringToAudioFileId(prepare.isNull(1) ? null : prepare.e0(1)), prepare.isNull(2) ? null : this.stringToTrackType(prepare.e0(2)));
                final String s3 = prepare.isNull(0) ? null : prepare.e0(0);
                ArrayList<TrackEntry> list2;
                if (s3 != null) {
                    list2 = (ArrayList<TrackEntry>) arrayMap2.get(s3);
                }
                else {
                    // A set with a null `setId` cannot have stems looked up, so it gets a fresh
                    // empty list.
                    list2 = new ArrayList<TrackEntry>();
                }
                final TrackGroup trackGroup = new TrackGroup();
                trackGroup.stemRequest = stemRequest;
                trackGroup.trackEntries = list2;
                list.add(trackGroup);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Keys are stem set ids. Each matching stem becomes a TrackEntry paired with the metadata of
     * its own audio file.
     */
    private void fillStems(final A0.b_2 connection, final a_2 arrayMap) {
        final Set<String> keySet = arrayMap.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (arrayMap.size() > 999) {
            x0.i_2.a(arrayMap, true, map -> {
                this.fillStems(connection, (a_2) map);
                return q_2.a;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `stemFileId`,`setId`,`trackType`,`order` FROM `Stems` WHERE `setId` IN (");
        p_2.a(append, keySet.size());
        append.append(")");
        final e_2 prepare = connection.J0(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.l(n);
            } else {
                prepare.O(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = l_2.c(prepare, "setId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the stem audio files before building the entries
            final a_2 arrayMap2 = new a_2();
            while (prepare.C0()) {
                final String s = prepare.isNull(0) ? null : prepare.e0(0);
                if (s == null) {
                    continue;
                }
                arrayMap2.put(s, null);
            }
            prepare.reset();
            this.fillAudioFiles(connection, arrayMap2);
            while (prepare.C0()) {
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.e0(columnIndex);
                if (s2 == null) {
                    continue;
                }
                final ArrayList<TrackEntry> list = (ArrayList<TrackEntry>) arrayMap.get(s2);
                if (list == null) {
                    continue;
                }
                // `order` is read as long and narrowed to int. A NULL `order` becomes 0 when any
                // other column is non-null.
                final StemEntry stemEntry = (prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2) && prepare.isNull(3)) ? null : new StemEntry(TypeConverters.stringToAudioFileId(prepare.isNull(0) ? null : prepare.e0(0)), TypeConverters.stringToUuid(prepare.isNull(1) ? null : prepare.e0(1)), prepare.isNull(2) ? null : this.stringToStemType(prepare.e0(2)), (int) prepare.getLong(3));
                final String s3 = prepare.isNull(0) ? null : prepare.e0(0);
                MediaDescriptor value;
                if (s3 != null) {
                    value = (MediaDescriptor) arrayMap2.get(s3);
                } else {
                    value = null;
                }
                final TrackEntry trackEntry = new TrackEntry();
                trackEntry.stemEntry = stemEntry;
                trackEntry.mediaDescriptor = value;
                list.add(trackEntry);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Returns the shared immutable empty list, so callers cannot add to the result.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public void insertItems(final List entry) {
        // Bulk insert of stems in one write call. A conflict on any row aborts that statement.
        x0.b_2.e(this.database, false, true, connection -> {
            this.stemInsertAdapter.c((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public UniqueId2 findVersion(final UniqueId audioFileId) {
        // Returns only the first matching song id, or null when no song with `settingType` 2 uses
        // this audio file.
        return (UniqueId2) x0.b_2.e(this.database, true, false, connection -> {
            UniqueId2 result;
            final e_2 prepare = ((A0.b_2) connection).J0("SELECT Songs.uuid FROM Songs WHERE Songs.audioFileId=? AND settingType=2");
            try {
                final String string2 = TypeConverters.fromAudioFileId(audioFileId);
                if (string2 == null) {
                    prepare.l(1);
                } else {
                    prepare.O(1, string2);
                }
                if (prepare.C0()) {
                    result = new UniqueId2(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.e0(0)));
                } else {
                    result = null;
                }
            }
            finally {
                prepare.close();
            }
            return result;
        });
    }

    @Override
    public List loadAll() {
        // Loads every song with `settingType` 2 together with all its related rows. It uses one
        // query per related table, not one per song, by collecting keys first and filling maps in
        // bulk.
        return (List) x0.b_2.e(this.database, true, true, given -> {
            final A0.b_2 connection = (A0.b_2) given;
            final e_2 prepare2 = connection.J0("SELECT * FROM Songs WHERE settingType=2");
            try {
                // These lookups throw if a column is missing, unlike the -1 check in the fill
                // methods. A schema mismatch in `Songs` therefore fails loudly.
                final int columnIndexOrThrow = l_2.d(prepare2, "uuid");
                final int columnIndexOrThrow2 = l_2.d(prepare2, "audioFileId");
                final int columnIndexOrThrow3 = l_2.d(prepare2, "loopFrom");
                final int columnIndexOrThrow4 = l_2.d(prepare2, "loopTo");
                final int columnIndexOrThrow5 = l_2.d(prepare2, "loopEnabled");
                final int columnIndexOrThrow6 = l_2.d(prepare2, "effects");
                final int columnIndexOrThrow7 = l_2.d(prepare2, "reverseTrack");
                final int columnIndexOrThrow8 = l_2.d(prepare2, "trimStartMillis");
                final int columnIndexOrThrow9 = l_2.d(prepare2, "trimEndMillis");
                final int columnIndexOrThrow10 = l_2.d(prepare2, "fadeInDurationMillis");
                final int columnIndexOrThrow11 = l_2.d(prepare2, "fadeOutDurationMillis");
                final int columnIndexOrThrow12 = l_2.d(prepare2, "settingsName");
                final int columnIndexOrThrow13 = l_2.d(prepare2, "lastActiveTrackConfig");
                final int columnIndexOrThrow14 = l_2.d(prepare2, "settingType");
                final int columnIndexOrThrow15 = l_2.d(prepare2, "lastEdited");
                final a_2 arrayMap = new a_2();
                final a_2 arrayMap2 = new a_2();
                final a_2 arrayMap3 = new a_2();
                final a_2 arrayMap4 = new a_2();
                final a_2 arrayMap5 = new a_2();
                // First pass: collect the keys of all related rows
                String s;
                while (prepare2.C0()) {
                    // Keys from `audioFileId` feed both the audio file map and the stem set map,
                    // because stem sets are looked up by source audio file. Keys from `uuid` feed
                    // the multitrack, marker and mixer settings maps.
                    s = (prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.e0(columnIndexOrThrow2));
                    if (s != null) {
                        arrayMap.put(s, null);
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.e0(columnIndexOrThrow));
                    if (s != null && !arrayMap2.containsKey(s)) {
                        arrayMap2.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.e0(columnIndexOrThrow));
                    if (s != null && !arrayMap3.containsKey(s)) {
                        arrayMap3.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.e0(columnIndexOrThrow2));
                    if (s != null && !arrayMap4.containsKey(s)) {
                        arrayMap4.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.e0(columnIndexOrThrow));
                    if (s != null) {
                        if (!arrayMap5.containsKey(s)) {
                            arrayMap5.put(s, new ArrayList<Object>());
                        }
                    }
                }
                // The statement is rewound after the fills so the second pass builds the bundles
                // in the same row order.
                prepare2.reset();
                // The fill order does not matter for correctness, because each fill uses only its
                // own map and its own queries.
                this.fillAudioFiles(connection, arrayMap);
                this.fillMultitrackEntries(connection, arrayMap2);
                this.fillMarkers(connection, arrayMap3);
                this.fillStemSets(connection, arrayMap4);
                this.fillStemMixerSettings(connection, arrayMap5);
                final ArrayList<SongBundle> list = new ArrayList<SongBundle>();
                while (prepare2.C0()) {
                    // The argument order here differs from the `Songs` column order, with
                    // settingType and lastEdited passed before settingsName. Any change to the
                    // SpeedProjectEntity constructor must follow this order, not the SELECT order.
                    final SpeedProjectEntity speedProjectEntity = (prepare2.isNull(columnIndexOrThrow) && prepare2.isNull(columnIndexOrThrow2) && prepare2.isNull(columnIndexOrThrow3) && prepare2.isNull(columnIndexOrThrow4) && prepare2.isNull(columnIndexOrThrow5) && prepare2.isNull(columnIndexOrThrow6) && prepare2.isNull(columnIndexOrThrow7) && prepare2.isNull(columnIndexOrThrow8) && prepare2.isNull(columnIndexOrThrow9) && prepare2.isNull(columnIndexOrThrow10) && prepare2.isNull(columnIndexOrThrow11) && prepare2.isNull(columnIndexOrThrow12) && prepare2.isNull(columnIndexOrThrow13) && prepare2.isNull(columnIndexOrThrow14) && prepare2.isNull(columnIndexOrThrow15)) ? null : new SpeedProjectEntity(TypeConverters.stringToTitle(prepare2.isNull(columnIndexOrThrow) ? null : prepare2.e0(columnIndexOrThrow)), TypeConverters.stringToAudioFileId(prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.e0(columnIndexOrThrow2)), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow3) ? null : prepare2.e0(columnIndexOrThrow3)), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow4) ? null : prepare2.e0(columnIndexOrThrow4)), (int) prepare2.getLong(columnIndexOrThrow5) != 0, prepare2.isNull(columnIndexOrThrow6) ? null : prepare2.e0(columnIndexOrThrow6), (int) prepare2.getLong(columnIndexOrThrow7) != 0, prepare2.getDouble(columnIndexOrThrow8), prepare2.getDouble(columnIndexOrThrow9), prepare2.getLong(columnIndexOrThrow10), prepare2.getLong(columnIndexOrThrow11), (int) prepare2.getLong(columnIndexOrThrow14), prepare2.getLong(columnIndexOrThrow15), prepare2.isNull(columnIndexOrThrow12) ? null : prepare2.e0(columnIndexOrThrow12), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow13) ? null : prepare2.e0(columnIndexOrThrow13)));
                    if (prepare2.isNull(columnIndexOrThrow2)) {
                        s = null;
                    } else {
                        s = prepare2.e0(columnIndexOrThrow2);
                    }
                    MediaDescriptor list3;
                    if (s != null) {
                        list3 = (MediaDescriptor) arrayMap.get(s);
                    } else {
                        list3 = null;
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.e0(columnIndexOrThrow);
                    }
                    ArrayList<TrackPair> list4;
                    if (s != null) {
                        list4 = (ArrayList<TrackPair>) arrayMap2.get(s);
                    }
                    else {
                        // A null key gives a new empty list, so a bundle's lists are never null.
                        // The audio file descriptor, however, may be null.
                        list4 = new ArrayList<TrackPair>();
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.e0(columnIndexOrThrow);
                    }
                    ArrayList<Marker> list5;
                    if (s != null) {
                        list5 = (ArrayList<Marker>) arrayMap3.get(s);
                    }
                    else {
                        list5 = new ArrayList<Marker>();
                    }
                    if (prepare2.isNull(columnIndexOrThrow2)) {
                        s = null;
                    } else {
                        s = prepare2.e0(columnIndexOrThrow2);
                    }
                    ArrayList<TrackGroup> list6;
                    if (s != null) {
                        list6 = (ArrayList<TrackGroup>) arrayMap4.get(s);
                    }
                    else {
                        list6 = new ArrayList<TrackGroup>();
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.e0(columnIndexOrThrow);
                    }
                    ArrayList<TrackSettings> list7;
                    if (s != null) {
                        list7 = (ArrayList<TrackSettings>) arrayMap5.get(s);
                    }
                    else {
                        list7 = new ArrayList<TrackSettings>();
                    }
                    // Bundles that share a key share the same list instances, because the maps
                    // hold one list per key.
                    final SongBundle songBundle = new SongBundle();
                    songBundle.speedProjectEntity = speedProjectEntity;
                    songBundle.mediaDescriptor = list3;
                    songBundle.trackPairs = list4;
                    songBundle.markers = list5;
                    songBundle.trackGroups = list6;
                    songBundle.trackSettings = list7;
                    list.add(songBundle);
                }
                return list;
            }
            finally {
                prepare2.close();
            }
        });
    }

    @Override
    public void insertOperation(final StemRequest entry) {
        // Inserts a single stem set. A duplicate `setId` aborts the insert.
        x0.b_2.e(this.database, false, true, connection -> {
            this.stemSetInsertAdapter.d((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public void insertMediaRefs(final List entry) {
        x0.b_2.e(this.database, false, true, connection -> {
            this.stemMixerSettingsInsertAdapter.c((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public void insertRecords(final List entry) {
        x0.b_2.e(this.database, false, true, connection -> {
            this.multitrackInsertAdapter.c((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public void insertTags(final List entry) {
        x0.b_2.e(this.database, false, true, connection -> {
            this.markerInsertAdapter.c((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public void updateVersion(final UniqueId2 songId) {
        // Deletes every marker whose `songId` matches the given id. Nothing else about the song is
        // changed.
        x0.b_2.e(this.database, false, true, connection -> {
            String fromTitle;
            e_2 prepare;
            prepare = ((A0.b_2) connection).J0("DELETE FROM Markers WHERE Markers.songId=?");
            try {
                fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.l(1);
                } else {
                    prepare.O(1, fromTitle);
                }
                // A single step is enough to run a DELETE. No rows are returned.
                prepare.C0();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void updateMedia(final UniqueId2 songId, final List list) {
        // The SQL is built before the transaction because the number of placeholders depends on
        // the list size. For example, a 3-item list gives "IN (?,?,?)", with the ids bound at
        // placeholders 2 to 4 after the song id at 1.
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM StemMixerSettings WHERE songId=");
        sb.append("?");
        sb.append(" AND stemId IN (");
        // A null list still gets one placeholder, bound to NULL below. Since `stemId IN (NULL)`
        // matches no row, nothing is deleted.
        p_2.a(sb, (list == null) ? 1 : list.size());
        sb.append(")");
        final String string = sb.toString();
        x0.b_2.e(this.database, false, true, connection -> {
            final e_2 prepare = ((A0.b_2) connection).J0(string);
            try {
                final String fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.l(1);
                }
                else {
                    prepare.O(1, fromTitle);
                }
                int n = 2;
                if (list == null) {
                    prepare.l(2);
                }
                else {
                    final Iterator<UniqueId> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final String fromAudioFileId = TypeConverters.fromAudioFileId(iterator.next());
                        if (fromAudioFileId == null) {
                            prepare.l(n);
                        }
                        else {
                            prepare.O(n, fromAudioFileId);
                        }
                        ++n;
                    }
                }
                prepare.C0();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public int countReferences(final UniqueId audioFileId) {
        // COUNT always returns exactly one row. The 0 branch is reached only if stepping yields no
        // row.
        return (Integer) x0.b_2.e(this.database, true, false, connection -> {
            e_2 prepare;
            prepare = ((A0.b_2) connection).J0("SELECT COUNT(audioFileId) FROM Songs WHERE audioFileId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.l(1);
                } else {
                    prepare.O(1, fromAudioFileId);
                }
                int n;
                if (prepare.C0()) {
                    // The count is narrowed from long to int.
                    n = (int) prepare.getLong(0);
                } else {
                    n = 0;
                }
                return n;
            }
            finally {
                prepare.close();
            }
        });
    }

    @Override
    public void insertProject(final SpeedProjectEntity entry) {
        // A song whose `uuid` already exists makes the insert abort instead of overwriting the
        // row. Use updateProject for existing rows.
        x0.b_2.e(this.database, false, true, connection -> {
            this.songInsertAdapter.d((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public int countUsages(final UniqueId audioFileId) {
        return (Integer) x0.b_2.e(this.database, true, false, connection -> {
            e_2 prepare;
            prepare = ((A0.b_2) connection).J0("SELECT COUNT(stemFileId) FROM Stems WHERE stemFileId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.l(1);
                } else {
                    prepare.O(1, fromAudioFileId);
                }
                int n;
                if (prepare.C0()) {
                    n = (int) prepare.getLong(0);
                } else {
                    n = 0;
                }
                return n;
            }
            finally {
                prepare.close();
            }
        });
    }

    @Override
    public void deleteProject(final UUID songUuid) {
        x0.b_2.e(this.database, false, true, connection -> {
            // The given UUID is matched against `setId` in `StemSets`. Other tables are not
            // touched here.
            final e_2 prepare = ((A0.b_2) connection).J0("DELETE FROM StemSets WHERE setId=?");
            try {
                final String uuidToString = TypeConverters.uuidToString(songUuid);
                if (uuidToString == null) {
                    prepare.l(1);
                }
                else {
                    prepare.O(1, uuidToString);
                }
                prepare.C0();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void updateProject(final SpeedProjectEntity entry) {
        x0.b_2.e(this.database, false, true, connection -> {
            // Updates the row whose `uuid` equals the entity's key. If no such row exists, the
            // update changes nothing and raises no error.
            this.songUpdateAdapter.c((A0.b_2) connection, entry);
            return null;
        });
    }

    @Override
    public int countSessions(final UniqueId audioFileId) {
        return (Integer) x0.b_2.e(this.database, true, false, connection -> {
            final e_2 prepare = ((A0.b_2) connection).J0("SELECT COUNT(trackId) FROM MultitrackEntries WHERE trackId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.l(1);
                }
                else {
                    prepare.O(1, fromAudioFileId);
                }
                int n;
                if (prepare.C0()) {
                    n = (int) prepare.getLong(0);
                }
                else {
                    n = 0;
                }
                return n;
            }
            finally {
                prepare.close();
            }
        });
    }

    @Override
    public void deleteMedia(final UniqueId audioFileId) {
        x0.b_2.e(this.database, false, true, connection -> {
            // Only the `AudioFiles` row is removed. The count methods above report whether songs,
            // stems or multitrack entries still refer to the id.
            final e_2 prepare = ((A0.b_2) connection).J0("DELETE FROM AudioFiles WHERE uuid=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.l(1);
                }
                else {
                    prepare.O(1, fromAudioFileId);
                }
                prepare.C0();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void deleteVersion(final UniqueId2 songId) {
        x0.b_2.e(this.database, false, true, connection -> {
            String fromTitle;
            e_2 prepare;
            // Removes every multitrack entry whose `parentId` matches the given song id.
            prepare = ((A0.b_2) connection).J0("DELETE FROM MultitrackEntries WHERE parentId=?");
            try {
                fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.l(1);
                } else {
                    prepare.O(1, fromTitle);
                }
                prepare.C0();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }
}
