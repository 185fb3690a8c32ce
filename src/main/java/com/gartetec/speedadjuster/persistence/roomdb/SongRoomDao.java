/*
 * Maps song projects and their related rows between entities and the Songs, Markers,
 * MultitrackEntries, StemSets, Stems, StemMixerSettings and AudioFiles tables of a Room database.
 * Writes use insert adapters and one update adapter, all built once in the constructor. Each
 * adapter binds getters to positional placeholders after turning ids and enums into text, while
 * deletes and counts prepare a statement per call. loadAll reads Songs rows with settingType 2 and
 * gathers the keys of their related rows into ArrayMaps. The fill helpers run batched IN queries
 * that fill those maps, and loadAll then rewinds and builds one SongBundle per row. The fill
 * helpers nest the same way, and each DAO method except emptyList runs blocking through
 * DBUtil.performBlocking.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import androidx.sqlite.SQLiteStatement;

import app.effects.params.Mixdown;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeleteOrUpdateAdapter;

import androidx.collection.ArrayMap;

import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;


public final class SongRoomDao implements ProjectDao {
    /**
     * The Room database handed to every performBlocking call. It supplies the connection each
     * lambda works on, so the DAO itself keeps no connection between calls.
     */
    private final androidx.room.RoomDatabase database;

    /**
     * Adapter for Songs rows, used by insertProject. With INSERT OR ABORT, a row that breaks a
     * table constraint makes the statement fail with an exception instead of being replaced or
     * skipped.
     */
    private final androidx.room.EntityInsertAdapter songInsertAdapter;

    /**
     * Adapter for Markers rows, used by insertTags.
     */
    private final androidx.room.EntityInsertAdapter markerInsertAdapter;

    /**
     * Adapter for MultitrackEntries rows, used by insertRecords.
     */
    private final androidx.room.EntityInsertAdapter multitrackInsertAdapter;

    /**
     * Adapter for StemSets rows, used by insertOperation.
     */
    private final androidx.room.EntityInsertAdapter stemSetInsertAdapter;

    /**
     * Adapter for Stems rows, used by insertItems.
     */
    private final androidx.room.EntityInsertAdapter stemInsertAdapter;

    /**
     * Adapter for StemMixerSettings rows, used by insertMediaRefs.
     */
    private final androidx.room.EntityInsertAdapter stemMixerSettingsInsertAdapter;

    /**
     * Update adapter for Songs, used by updateProject. It rewrites all fifteen columns of the row
     * whose uuid matches the entity.
     */
    private final androidx.room.EntityDeleteOrUpdateAdapter songUpdateAdapter;

    /**
     * Builds the seven adapters up front. They hold only SQL text and binding code and receive a
     * connection on each insert or handle call, so building them runs no query.
     */
    public SongRoomDao(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.songInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // The column order here fixes the placeholder indexes used by bindSong: uuid is 1
                // and lastEdited is 15. Adding or moving a column means renumbering every bind
                // call below to match.
                return "INSERT OR ABORT INTO `Songs` (`uuid`,`audioFileId`,`loopFrom`,`loopTo`,`loopEnabled`,`effects`,`reverseTrack`,`trimStartMillis`,`trimEndMillis`,`fadeInDurationMillis`,`fadeOutDurationMillis`,`settingsName`,`lastActiveTrackConfig`,`settingType`,`lastEdited`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entry) {
                // The adapter receives each entry as Object. Anything that is not a
                // SpeedProjectEntity fails here with ClassCastException before any value is bound.
                bindSong(statement, (SpeedProjectEntity) entry);
            }

            // Placeholder 1 is the `uuid` column, filled from getSongId() through fromTitle. A
            // null converted value is bound as SQL NULL rather than skipped, so each index stays
            // aligned with its column.
            protected void bindSong(final androidx.sqlite.SQLiteStatement statement, final SpeedProjectEntity speedProjectEntity) {
                final String uuidToString = TypeConverters.fromTitle(speedProjectEntity.getSongId());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                // Audio file ids go through fromAudioFileId, and the readers reverse it with
                // stringToAudioFileId, so the stored text must round-trip through that pair.
                final String fromAudioFileId = TypeConverters.fromAudioFileId(speedProjectEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fromAudioFileId);
                }
                // loopFrom and loopTo hold marker UUIDs as text. A null converted value is stored
                // as SQL NULL, and loadAll passes that NULL to stringToUuid as null.
                final String uuidToString2 = TypeConverters.uuidToString(speedProjectEntity.getLoopFromMarker());
                if (uuidToString2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, uuidToString2);
                }
                final String uuidToString3 = TypeConverters.uuidToString(speedProjectEntity.getLoopToMarker());
                if (uuidToString3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, uuidToString3);
                }
                // Booleans are stored as 1 or 0. The readers treat any nonzero value as true, so a
                // stored 1 reads back as true and 0 as false.
                statement.bindLong(5, speedProjectEntity.isLoopEnabled() ? 1L : 0L);
                if (speedProjectEntity.getEffects() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, speedProjectEntity.getEffects());
                }
                statement.bindLong(7, speedProjectEntity.isReverseTrack() ? 1L : 0L);
                // The trim positions (indexes 8 and 9) are bound as doubles,
                // while the millisecond columns that follow are bound as longs. Reading must use
                // getDouble and getLong to match.
                statement.bindDouble(8, speedProjectEntity.getTrimStartMillis());
                statement.bindDouble(9, speedProjectEntity.getTrimEndMillis());
                statement.bindLong(10, speedProjectEntity.getFadeInDurationMillis());
                statement.bindLong(11, speedProjectEntity.getFadeOutDurationMillis());
                // settingsName and effects are plain text columns bound directly, with no
                // converter in between.
                if (speedProjectEntity.getSettingsName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, speedProjectEntity.getSettingsName());
                }
                final String uuidToString4 = TypeConverters.uuidToString(speedProjectEntity.getLastActiveTrackConfig());
                if (uuidToString4 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, uuidToString4);
                }
                // settingType is an int widened to long. findVersion and loadAll only see rows
                // whose value is 2.
                statement.bindLong(14, speedProjectEntity.getSettingType());
                // lastEdited is bound as a long, and loadAll reads it back with getLong.
                statement.bindLong(15, speedProjectEntity.getLastEdited());
            }
        };
        this.markerInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // Four placeholders, in this order: uuid, songId, label, positionMillis.
                return "INSERT OR ABORT INTO `Markers` (`uuid`,`songId`,`label`,`positionMillis`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindMarker(statement, (Marker) entity);
            }

            // Binds one Marker. songId goes through fromTitle, the same converter bindSong uses
            // for the Songs uuid, so fillMarkers can match a marker to its song by comparing the
            // two text values.
            protected void bindMarker(final androidx.sqlite.SQLiteStatement statement, final Marker marker) {
                final String uuidToString = TypeConverters.uuidToString(marker.getUuid());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                final String fromTitle = TypeConverters.fromTitle(marker.getSongId());
                if (fromTitle == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fromTitle);
                }
                if (marker.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, marker.getLabel());
                }
                // The position is bound as a double, and fillMarkers reads it with getDouble.
                statement.bindDouble(4, marker.getPositionMillis());
            }
        };
        this.multitrackInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // The order column is quoted with backticks because ORDER is an SQL keyword. The
                // same quoting appears in the SELECT of fillMultitrackEntries.
                return "INSERT OR ABORT INTO `MultitrackEntries` (`uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindMultitrack(statement, (ProjectRecord) entity);
            }

            // Binds one ProjectRecord. getIndex fills order, and parentId goes through fromTitle
            // so it matches the Songs uuid text. trackId goes through fromAudioFileId so
            // fillMultitrackEntries can look the track up in AudioFiles.
            protected void bindMultitrack(final androidx.sqlite.SQLiteStatement statement, final ProjectRecord multitrackEntity) {
                final String uuidToString = TypeConverters.uuidToString(multitrackEntity.getUuid());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                // The int index is widened to long here and cast back to int when read.
                statement.bindLong(2, multitrackEntity.getIndex());
                final String fromTitle = TypeConverters.fromTitle(multitrackEntity.getParentId());
                if (fromTitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, fromTitle);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(multitrackEntity.getTrackId());
                if (fromAudioFileId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, fromAudioFileId);
                }
                // Unlike the Songs trim columns, every time column of this table is bound as a
                // long, and fillMultitrackEntries reads them with getLong.
                statement.bindLong(5, multitrackEntity.getStartTimeMillis());
                statement.bindLong(6, multitrackEntity.getTrimStartMillis());
                statement.bindLong(7, multitrackEntity.getTrimEndMillis());
                statement.bindLong(8, multitrackEntity.getFadeInMillis());
                statement.bindLong(9, multitrackEntity.getFadeOutMillis());
                // Gain is the only floating-point column of this table.
                statement.bindDouble(10, multitrackEntity.getGainDbs());
                statement.bindLong(11, multitrackEntity.isMute() ? 1L : 0L);
                statement.bindLong(12, multitrackEntity.isSolo() ? 1L : 0L);
            }
        };
        this.stemSetInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // Three placeholders: setId, sourceAudioFileId and modelType, in that order.
                return "INSERT OR ABORT INTO `StemSets` (`setId`,`sourceAudioFileId`,`modelType`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindStemSet(statement, (StemRequest) entity);
            }

            // Binds one StemRequest. The quality enum is stored by name through trackTypeToString,
            // and stringToTrackType reverses it in fillStemSets.
            protected void bindStemSet(final androidx.sqlite.SQLiteStatement statement, final StemRequest stemSetEntity) {
                final String uuidToString = TypeConverters.uuidToString(stemSetEntity.getUuid());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemSetEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fromAudioFileId);
                }
                // The null test comes first because trackTypeToString switches on its argument,
                // and a switch on a null enum throws NullPointerException. A null type is stored
                // as SQL NULL instead.
                if (stemSetEntity.getStemType() == null) {
                    statement.bindNull(3);
                } else {
                    // SongRoomDao.this reaches the outer instance, because the converter is a
                    // private method of the DAO and not of this adapter.
                    statement.bindText(3, SongRoomDao.this.trackTypeToString(stemSetEntity.getStemType()));
                }
            }
        };
        this.stemInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // Four placeholders: stemFileId, setId, trackType and order, in that order.
                return "INSERT OR ABORT INTO `Stems` (`stemFileId`,`setId`,`trackType`,`order`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindStem(statement, (StemEntry) entity);
            }

            // Binds one StemEntry. The audio file id fills stemFileId, and getUuid fills setId,
            // which ties the stem to its StemSets row. The kind is stored by name through
            // stemTypeToString.
            protected void bindStem(final androidx.sqlite.SQLiteStatement statement, final StemEntry stemEntity) {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, fromAudioFileId);
                }
                final String uuidToString = TypeConverters.uuidToString(stemEntity.getUuid());
                if (uuidToString == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, uuidToString);
                }
                // A null kind skips the converter for the same reason as in bindStemSet: switching
                // on null throws.
                if (stemEntity.getKind() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, SongRoomDao.this.stemTypeToString(stemEntity.getKind()));
                }
                // The index is bound as order and read back as an int by fillStems.
                statement.bindLong(4, stemEntity.getIndex());
            }
        };
        this.stemMixerSettingsInsertAdapter = new androidx.room.EntityInsertAdapter() {
            @Override
            protected String createQuery() {
                // Six placeholders: stemSetId, stemId, songId, gainDbs, mute and solo, in that
                // order.
                return "INSERT OR ABORT INTO `StemMixerSettings` (`stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindStemMixer(statement, (TrackSettings) entity);
            }

            // getUuid fills stemSetId, getAudioFileId fills stemId, and getCategory fills songId
            // through fromTitle. getTempo fills gainDbs, isEnabled fills mute and isLooped fills
            // solo. fillStemMixerSettings passes the same six columns to the TrackSettings
            // constructor in this order.
            protected void bindStemMixer(final androidx.sqlite.SQLiteStatement statement, final TrackSettings stemMixerEntity) {
                final String uuidToString = TypeConverters.uuidToString(stemMixerEntity.getUuid());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(stemMixerEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fromAudioFileId);
                }
                final String fromTitle2 = TypeConverters.fromTitle(stemMixerEntity.getCategory());
                if (fromTitle2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, fromTitle2);
                }
                statement.bindDouble(4, stemMixerEntity.getTempo());
                statement.bindLong(5, stemMixerEntity.isEnabled() ? 1L : 0L);
                statement.bindLong(6, stemMixerEntity.isLooped() ? 1L : 0L);
            }
        };
        this.songUpdateAdapter = new androidx.room.EntityDeleteOrUpdateAdapter() {
            @Override
            protected String createQuery() {
                // Sixteen placeholders: the fifteen SET values in the same order as the insert,
                // then the uuid again for the WHERE clause.
                return "UPDATE OR ABORT `Songs` SET `uuid` = ?,`audioFileId` = ?,`loopFrom` = ?,`loopTo` = ?,`loopEnabled` = ?,`effects` = ?,`reverseTrack` = ?,`trimStartMillis` = ?,`trimEndMillis` = ?,`fadeInDurationMillis` = ?,`fadeOutDurationMillis` = ?,`settingsName` = ?,`lastActiveTrackConfig` = ?,`settingType` = ?,`lastEdited` = ? WHERE `uuid` = ?";
            }

            @Override
            protected void bind(final androidx.sqlite.SQLiteStatement statement, final Object entity) {
                bindSongUpdate(statement, (SpeedProjectEntity) entity);
            }

            // Indexes 1 to 15 are bound exactly as in bindSong, so a change to one method's column
            // handling has to be made in the other as well.
            protected void bindSongUpdate(final androidx.sqlite.SQLiteStatement statement, final SpeedProjectEntity speedProjectEntity) {
                final String uuidToString = TypeConverters.fromTitle(speedProjectEntity.getSongId());
                if (uuidToString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, uuidToString);
                }
                final String fromAudioFileId = TypeConverters.fromAudioFileId(speedProjectEntity.getAudioFileId());
                if (fromAudioFileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, fromAudioFileId);
                }
                final String uuidToString2 = TypeConverters.uuidToString(speedProjectEntity.getLoopFromMarker());
                if (uuidToString2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, uuidToString2);
                }
                final String uuidToString3 = TypeConverters.uuidToString(speedProjectEntity.getLoopToMarker());
                if (uuidToString3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, uuidToString3);
                }
                statement.bindLong(5, speedProjectEntity.isLoopEnabled() ? 1L : 0L);
                if (speedProjectEntity.getEffects() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, speedProjectEntity.getEffects());
                }
                statement.bindLong(7, speedProjectEntity.isReverseTrack() ? 1L : 0L);
                statement.bindDouble(8, speedProjectEntity.getTrimStartMillis());
                statement.bindDouble(9, speedProjectEntity.getTrimEndMillis());
                statement.bindLong(10, speedProjectEntity.getFadeInDurationMillis());
                statement.bindLong(11, speedProjectEntity.getFadeOutDurationMillis());
                if (speedProjectEntity.getSettingsName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, speedProjectEntity.getSettingsName());
                }
                final String uuidToString4 = TypeConverters.uuidToString(speedProjectEntity.getLastActiveTrackConfig());
                if (uuidToString4 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, uuidToString4);
                }
                statement.bindLong(14, speedProjectEntity.getSettingType());
                statement.bindLong(15, speedProjectEntity.getLastEdited());
                // Key for the WHERE clause
                final String fromTitle = TypeConverters.fromTitle(speedProjectEntity.getSongId());
                if (fromTitle == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindText(16, fromTitle);
                }
            }
        };
    }

    /**
     * Turns a quality into the text stored in StemSets.modelType, which is the constant's own
     * name. Each of the four listed constants has a case. The default branch throws
     * IllegalArgumentException and is reached only by a constant not listed here.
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
     * Reverse of trackTypeToString, with exact, case-sensitive matching. "hq4Track" yields
     * Mixdown.Quality.hq4Track, while "HQ4Track" or any other text throws
     * IllegalArgumentException, which in fillStemSets ends the whole loadAll call.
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
     * Turns a stem kind into the text stored in Stems.trackType. Each of the five constants maps
     * to its own name, and any other value throws IllegalArgumentException.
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
     * Reverse of stemTypeToString, with exact, case-sensitive matching. "drums" gives
     * Mixdown.StemType.drums, while unmatched text such as "Drums" throws IllegalArgumentException
     * while fillStems is reading rows.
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
     * Fills a map whose keys are audio file id strings and whose values start as null. Each key
     * found in AudioFiles gets a MediaDescriptor built from that row, and keys with no row keep
     * their null value. The caller reads the results from the same map afterwards.
     */
    private void fillAudioFiles(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap map) {
        final Set<String> keySet = map.keySet();
        // An empty key set returns at once, which also avoids building an IN clause with no
        // placeholders.
        if (keySet.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches
        if (map.size() > 999) {
            // false marks the values as single objects rather than lists. The helper splits the
            // keys into chunks of at most 999 and calls this method again for each chunk, so 2500
            // keys become chunks of 999, 999 and 502.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(map, false, map2 -> {
                this.fillAudioFiles(connection, (androidx.collection.ArrayMap) map2);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`uri`,`originalUri`,`title`,`artist` FROM `AudioFiles` WHERE `uuid` IN (");
        // appendPlaceholders writes one ? per key, separated by commas, so three keys give IN
        // (?,?,?). These are bound below from index 1 in key-set order.
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        // SQLite parameter indexes start at 1, so the first key goes to placeholder 1.
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            // The index of uuid is looked up by name so rows can be matched back to map keys. If
            // the column is missing, the method returns and every value stays null.
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "uuid");
            if (columnIndex == -1) {
                return;
            }
            while (prepare.step()) {
                // The uuid is read as text so it can be compared with the string keys.
                final String s = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                // Only keys already in the map receive a descriptor, so the query fills only the
                // entries the caller asked for.
                if (s != null && map.containsKey(s)) {
                    // Columns are read by position: 0 is uuid, converted through
                    // stringToAudioFileId, and then come uri, originalUri, title and artist as
                    // plain text. Each NULL is passed on as null.
                    map.put(s, new MediaDescriptor(TypeConverters.stringToAudioFileId(prepare.isNull(0) ? null : prepare.getText(0)), prepare.isNull(1) ? null : prepare.getText(1), prepare.isNull(2) ? null : prepare.getText(2), prepare.isNull(3) ? null : prepare.getText(3), prepare.isNull(4) ? null : prepare.getText(4)));
                }
            }
        }
        finally {
            // Closing in finally releases the statement even when reading a row throws.
            prepare.close();
        }
    }

    /**
     * Appends Marker objects to the lists held as map values, keyed by song id text. The caller
     * must put an empty ArrayList under each key beforehand, and a row whose songId has no list is
     * skipped.
     */
    private void fillMarkers(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            // true marks the values as lists. Each chunk of at most 999 keys appends into the same
            // list objects the caller holds.
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(map, true, map2 -> {
                this.fillMarkers(connection, (androidx.collection.ArrayMap) map2);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`songId`,`label`,`positionMillis` FROM `Markers` WHERE `songId` IN (");
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            // Rows are matched to keys by their songId column.
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "songId");
            if (columnIndex == -1) {
                return;
            }
            while (prepare.step()) {
                final String s = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                if (s != null) {
                    // Markers are appended in the order SQLite returns them. The query has no
                    // ORDER BY, so no particular position order is requested.
                    final ArrayList<Marker> list = (ArrayList<Marker>) map.get(s);
                    if (list == null) {
                        continue;
                    }
                    // The constructor arguments follow the selected columns: uuid, songId, label,
                    // positionMillis.
                    list.add(new Marker(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.getText(0)), TypeConverters.stringToTitle(prepare.isNull(1) ? null : prepare.getText(1)), prepare.isNull(2) ? null : prepare.getText(2), prepare.getDouble(3)));
                }
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends TrackPair objects, each a ProjectRecord with its audio file, to the lists held as
     * map values keyed by parentId text. The caller pre-creates one list per key.
     */
    private void fillMultitrackEntries(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(map, true, map2 -> {
                this.fillMultitrackEntries(connection, (androidx.collection.ArrayMap) map2);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `uuid`,`order`,`parentId`,`trackId`,`startTimeMillis`,`trimStartMillis`,`trimEndMillis`,`fadeInMillis`,`fadeOutMillis`,`gainDbs`,`mute`,`solo` FROM `MultitrackEntries` WHERE `parentId` IN (");
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "parentId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the referenced audio files before building the entries
            final androidx.collection.ArrayMap arrayMap = new androidx.collection.ArrayMap();
            while (prepare.step()) {
                // Column 3 is trackId, the audio file each entry refers to. Repeated ids collapse
                // to one map key.
                final String s = prepare.isNull(3) ? null : prepare.getText(3);
                if (s == null) {
                    continue;
                }
                arrayMap.put(s, null);
            }
            // reset rewinds the statement while keeping its bindings, so the second loop walks the
            // same rows as the first.
            prepare.reset();
            // Runs a separate AudioFiles query on the same connection before any entry is built,
            // so each entry can take its descriptor from arrayMap.
            this.fillAudioFiles(connection, arrayMap);
            while (prepare.step()) {
                // The second pass groups rows by parentId, the key the caller supplied.
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                if (s2 == null) {
                    continue;
                }
                // A parentId with no list in the caller's map is skipped.
                final ArrayList<TrackPair> list = (ArrayList<TrackPair>) map.get(s2);
                if (list == null) {
                    continue;
                }
                // The record is null only when all twelve columns are NULL. Otherwise it is built
                // from the columns in selected order, with order cast to int and mute and solo
                // true for any nonzero value.
                final ProjectRecord projectRecord = prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2) && prepare.isNull(3) && prepare.isNull(4) && prepare.isNull(5) && prepare.isNull(6) && prepare.isNull(7) && prepare.isNull(8) && prepare.isNull(9) && prepare.isNull(10) && prepare.isNull(11) ? null : new ProjectRecord(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.getText(0)), (int) prepare.getLong(1), TypeConverters.stringToTitle(prepare.isNull(2) ? null : prepare.getText(2)), TypeConverters.stringToAudioFileId(prepare.isNull(3) ? null : prepare.getText(3)), prepare.getLong(4), prepare.getLong(5), prepare.getLong(6), prepare.getLong(7), prepare.getLong(8), prepare.getDouble(9), (int) prepare.getLong(10) != 0, (int) prepare.getLong(11) != 0);
                final String s3 = prepare.isNull(3) ? null : prepare.getText(3);
                MediaDescriptor value;
                if (s3 != null) {
                    // A trackId with no AudioFiles row maps to null, and the pair then carries a
                    // null config.
                    value = (MediaDescriptor) arrayMap.get(s3);
                } else {
                    value = null;
                }
                // Each row yields a new TrackPair. Rows that share an audio file also share one
                // MediaDescriptor instance from arrayMap.
                final TrackPair trackPair = new TrackPair();
                trackPair.track = projectRecord;
                trackPair.config = value;
                list.add(trackPair);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends TrackSettings objects to the per-song lists held as map values, keyed by songId
     * text. Keys without a pre-created list are skipped.
     */
    private void fillStemMixerSettings(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap map) {
        final Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(map, true, map2 -> {
                this.fillStemMixerSettings(connection, (androidx.collection.ArrayMap) map2);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `stemSetId`,`stemId`,`songId`,`gainDbs`,`mute`,`solo` FROM `StemMixerSettings` WHERE `songId` IN (");
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "songId");
            if (columnIndex == -1) {
                return;
            }
            while (prepare.step()) {
                // Rows are placed by their songId text, the same key loadAll uses for its
                // arrayMap5.
                final String s = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                if (s != null) {
                    final ArrayList<TrackSettings> list = (ArrayList<TrackSettings>) map.get(s);
                    if (list == null) {
                        continue;
                    }
                    // The arguments follow the selected columns: stemSetId, stemId, songId,
                    // gainDbs as a double, then mute and solo as booleans that are true for any
                    // nonzero value.
                    list.add(new TrackSettings(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.getText(0)), TypeConverters.stringToAudioFileId(prepare.isNull(1) ? null : prepare.getText(1)), TypeConverters.stringToTitle(prepare.isNull(2) ? null : prepare.getText(2)), prepare.getDouble(3), (int) prepare.getLong(4) != 0, (int) prepare.getLong(5) != 0));
                }
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends TrackGroup objects to lists keyed by source audio file id text. Each group pairs a
     * StemRequest with the stems of its set, and those stems are loaded through fillStems before
     * any group is built.
     */
    private void fillStemSets(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap arrayMap) {
        final Set<String> keySet = arrayMap.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (arrayMap.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(arrayMap, true, map -> {
                this.fillStemSets(connection, (androidx.collection.ArrayMap) map);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `setId`,`sourceAudioFileId`,`modelType` FROM `StemSets` WHERE `sourceAudioFileId` IN (");
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "sourceAudioFileId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the set ids so their stems can be loaded first
            final androidx.collection.ArrayMap arrayMap2 = new androidx.collection.ArrayMap();
            while (prepare.step()) {
                final String s = prepare.isNull(0) ? null : prepare.getText(0);
                // Each distinct setId gets one empty list. The containsKey test keeps the list
                // already made for a repeated setId.
                if (s == null || arrayMap2.containsKey(s)) {
                    continue;
                }
                arrayMap2.put(s, new ArrayList<TrackEntry>());
            }
            prepare.reset();
            // Stems for all collected sets are appended into the lists of arrayMap2 in one batched
            // pass.
            this.fillStems(connection, arrayMap2);
            while (prepare.step()) {
                // Groups are placed by sourceAudioFileId, the caller's key.
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                if (s2 == null) {
                    continue;
                }
                final ArrayList<TrackGroup> list = (ArrayList<TrackGroup>) arrayMap.get(s2);
                if (list == null) {
                    continue;
                }
                // stringToTrackType runs only when modelType is not NULL. Unrecognized text throws
                // and ends the load.
                final StemRequest stemRequest = (prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2)) ? null : new StemRequest(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.getText(0)), TypeConverters.stringToAudioFileId(prepare.isNull(1) ? null : prepare.getText(1)), prepare.isNull(2) ? null : this.stringToTrackType(prepare.getText(2)));
                final String s3 = prepare.isNull(0) ? null : prepare.getText(0);
                ArrayList<TrackEntry> list2;
                // A non-NULL setId was added in the first pass, so its lookup finds a list. A NULL
                // setId gets a fresh empty list, so entries is never null.
                if (s3 != null) {
                    list2 = (ArrayList<TrackEntry>) arrayMap2.get(s3);
                }
                else {
                    list2 = new ArrayList<TrackEntry>();
                }
                final TrackGroup trackGroup = new TrackGroup();
                trackGroup.track = stemRequest;
                trackGroup.entries = list2;
                list.add(trackGroup);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Appends TrackEntry objects, each a StemEntry with its audio file, to lists keyed by setId
     * text. fillStemSets calls it with one empty list per set.
     */
    private void fillStems(final androidx.sqlite.SQLiteConnection connection, final androidx.collection.ArrayMap arrayMap) {
        final Set<String> keySet = arrayMap.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (arrayMap.size() > 999) {
            androidx.room.util.RelationUtil.recursiveFetchArrayMap(arrayMap, true, map -> {
                this.fillStems(connection, (androidx.collection.ArrayMap) map);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder append = new StringBuilder();
        append.append("SELECT `stemFileId`,`setId`,`trackType`,`order` FROM `Stems` WHERE `setId` IN (");
        androidx.room.util.StringUtil.appendPlaceholders(append, keySet.size());
        append.append(")");
        final androidx.sqlite.SQLiteStatement prepare = connection.prepare(append.toString());
        final Iterator<String> iterator = keySet.iterator();
        int n = 1;
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next == null) {
                prepare.bindNull(n);
            } else {
                prepare.bindText(n, next);
            }
            ++n;
        }
        try {
            final int columnIndex = androidx.room.util.SQLiteStatementUtil.getColumnIndex(prepare, "setId");
            if (columnIndex == -1) {
                return;
            }
            // Collect the stem audio files before building the entries
            final androidx.collection.ArrayMap arrayMap2 = new androidx.collection.ArrayMap();
            while (prepare.step()) {
                // Column 0 is stemFileId, the audio file of the stem.
                final String s = prepare.isNull(0) ? null : prepare.getText(0);
                if (s == null) {
                    continue;
                }
                arrayMap2.put(s, null);
            }
            prepare.reset();
            this.fillAudioFiles(connection, arrayMap2);
            while (prepare.step()) {
                // Entries are placed by setId, the key used by arrayMap.
                final String s2 = prepare.isNull(columnIndex) ? null : prepare.getText(columnIndex);
                if (s2 == null) {
                    continue;
                }
                final ArrayList<TrackEntry> list = (ArrayList<TrackEntry>) arrayMap.get(s2);
                if (list == null) {
                    continue;
                }
                // The entry is null only when all four columns are NULL. trackType goes through
                // stringToStemType, which throws on unknown text, and order is cast to int.
                final StemEntry stemEntry = (prepare.isNull(0) && prepare.isNull(1) && prepare.isNull(2) && prepare.isNull(3)) ? null : new StemEntry(TypeConverters.stringToAudioFileId(prepare.isNull(0) ? null : prepare.getText(0)), TypeConverters.stringToUuid(prepare.isNull(1) ? null : prepare.getText(1)), prepare.isNull(2) ? null : this.stringToStemType(prepare.getText(2)), (int) prepare.getLong(3));
                final String s3 = prepare.isNull(0) ? null : prepare.getText(0);
                MediaDescriptor value;
                if (s3 != null) {
                    // Stems that share a stemFileId share one MediaDescriptor, and a missing
                    // AudioFiles row leaves audioFile null.
                    value = (MediaDescriptor) arrayMap2.get(s3);
                } else {
                    value = null;
                }
                final TrackEntry trackEntry = new TrackEntry();
                trackEntry.track = stemEntry;
                trackEntry.audioFile = value;
                list.add(trackEntry);
            }
        }
        finally {
            prepare.close();
        }
    }

    /**
     * Returns the JDK's shared immutable empty list, so adding to the result throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public void insertItems(final List entry) {
        // The first flag marks the work as not read-only, and the second wraps it in a
        // transaction. A failure on any element of the list therefore rolls back the rows already
        // inserted in this call.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.stemInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public UniqueId2 findVersion(final UniqueId audioFileId) {
        // Runs read-only and without a transaction, because it issues a single SELECT.
        return androidx.room.util.DBUtil.performBlocking(this.database, true, false, connection -> {
            UniqueId2 result;
            // Only rows with settingType 2 are considered.
            final androidx.sqlite.SQLiteStatement prepare = connection.prepare("SELECT Songs.uuid FROM Songs WHERE Songs.audioFileId=? AND settingType=2");
            try {
                final String string2 = TypeConverters.fromAudioFileId(audioFileId);
                if (string2 == null) {
                    prepare.bindNull(1);
                } else {
                    prepare.bindText(1, string2);
                }
                // Only the first matching row is read. With several matches the query has no ORDER
                // BY, so SQLite decides which uuid comes back, and with no match the result is
                // null.
                if (prepare.step()) {
                    result = new UniqueId2(TypeConverters.stringToUuid(prepare.isNull(0) ? null : prepare.getText(0)));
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
        // Read-only but inside one transaction, so the Songs query and the follow-up queries of
        // the fill helpers all see the same state of the database.
        return (List) androidx.room.util.DBUtil.performBlocking(this.database, true, true, given -> {
            final androidx.sqlite.SQLiteConnection connection = given;
            // Columns are found by name with getColumnIndexOrThrow, which throws if one is absent,
            // so the table's column order does not matter here.
            final androidx.sqlite.SQLiteStatement prepare2 = connection.prepare("SELECT * FROM Songs WHERE settingType=2");
            try {
                final int columnIndexOrThrow = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "uuid");
                final int columnIndexOrThrow2 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "audioFileId");
                final int columnIndexOrThrow3 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "loopFrom");
                final int columnIndexOrThrow4 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "loopTo");
                final int columnIndexOrThrow5 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "loopEnabled");
                final int columnIndexOrThrow6 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "effects");
                final int columnIndexOrThrow7 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "reverseTrack");
                final int columnIndexOrThrow8 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "trimStartMillis");
                final int columnIndexOrThrow9 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "trimEndMillis");
                final int columnIndexOrThrow10 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "fadeInDurationMillis");
                final int columnIndexOrThrow11 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "fadeOutDurationMillis");
                final int columnIndexOrThrow12 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "settingsName");
                final int columnIndexOrThrow13 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "lastActiveTrackConfig");
                final int columnIndexOrThrow14 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "settingType");
                final int columnIndexOrThrow15 = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(prepare2, "lastEdited");
                // arrayMap maps audioFileId to its descriptor, arrayMap2 maps uuid to multitrack
                // pairs and arrayMap3 maps uuid to markers. arrayMap4 maps audioFileId to stem
                // groups, and arrayMap5 maps uuid to mixer settings.
                final androidx.collection.ArrayMap arrayMap = new androidx.collection.ArrayMap();
                final androidx.collection.ArrayMap arrayMap2 = new androidx.collection.ArrayMap();
                final androidx.collection.ArrayMap arrayMap3 = new androidx.collection.ArrayMap();
                final androidx.collection.ArrayMap arrayMap4 = new androidx.collection.ArrayMap();
                final androidx.collection.ArrayMap arrayMap5 = new androidx.collection.ArrayMap();
                // First pass: collect the keys of all related rows
                String s;
                while (prepare2.step()) {
                    // Audio file keys start with null values for fillAudioFiles to replace. The
                    // list-valued maps below get one empty list per distinct key instead.
                    s = (prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.getText(columnIndexOrThrow2));
                    if (s != null) {
                        arrayMap.put(s, null);
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.getText(columnIndexOrThrow));
                    if (s != null && !arrayMap2.containsKey(s)) {
                        arrayMap2.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.getText(columnIndexOrThrow));
                    if (s != null && !arrayMap3.containsKey(s)) {
                        arrayMap3.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.getText(columnIndexOrThrow2));
                    if (s != null && !arrayMap4.containsKey(s)) {
                        arrayMap4.put(s, new ArrayList<Object>());
                    }
                    s = (prepare2.isNull(columnIndexOrThrow) ? null : prepare2.getText(columnIndexOrThrow));
                    if (s != null) {
                        if (!arrayMap5.containsKey(s)) {
                            arrayMap5.put(s, new ArrayList<Object>());
                        }
                    }
                }
                // After the rewind, each fill helper runs its own queries and fills its map. All
                // five must finish before the second pass reads from the maps.
                prepare2.reset();
                this.fillAudioFiles(connection, arrayMap);
                this.fillMultitrackEntries(connection, arrayMap2);
                this.fillMarkers(connection, arrayMap3);
                this.fillStemSets(connection, arrayMap4);
                this.fillStemMixerSettings(connection, arrayMap5);
                final ArrayList<SongBundle> list = new ArrayList<SongBundle>();
                // Every non-NULL key the second pass looks up was added in the first pass over the
                // same rows, so each lookup finds its entry.
                while (prepare2.step()) {
                    // The constructor takes settingType and lastEdited before settingsName and
                    // lastActiveTrackConfig, so the indexes are passed out of table order here.
                    // The entity is null only when all fifteen columns are NULL.
                    final SpeedProjectEntity speedProjectEntity = (prepare2.isNull(columnIndexOrThrow) && prepare2.isNull(columnIndexOrThrow2) && prepare2.isNull(columnIndexOrThrow3) && prepare2.isNull(columnIndexOrThrow4) && prepare2.isNull(columnIndexOrThrow5) && prepare2.isNull(columnIndexOrThrow6) && prepare2.isNull(columnIndexOrThrow7) && prepare2.isNull(columnIndexOrThrow8) && prepare2.isNull(columnIndexOrThrow9) && prepare2.isNull(columnIndexOrThrow10) && prepare2.isNull(columnIndexOrThrow11) && prepare2.isNull(columnIndexOrThrow12) && prepare2.isNull(columnIndexOrThrow13) && prepare2.isNull(columnIndexOrThrow14) && prepare2.isNull(columnIndexOrThrow15)) ? null : new SpeedProjectEntity(TypeConverters.stringToTitle(prepare2.isNull(columnIndexOrThrow) ? null : prepare2.getText(columnIndexOrThrow)), TypeConverters.stringToAudioFileId(prepare2.isNull(columnIndexOrThrow2) ? null : prepare2.getText(columnIndexOrThrow2)), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow3) ? null : prepare2.getText(columnIndexOrThrow3)), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow4) ? null : prepare2.getText(columnIndexOrThrow4)), (int) prepare2.getLong(columnIndexOrThrow5) != 0, prepare2.isNull(columnIndexOrThrow6) ? null : prepare2.getText(columnIndexOrThrow6), (int) prepare2.getLong(columnIndexOrThrow7) != 0, prepare2.getDouble(columnIndexOrThrow8), prepare2.getDouble(columnIndexOrThrow9), prepare2.getLong(columnIndexOrThrow10), prepare2.getLong(columnIndexOrThrow11), (int) prepare2.getLong(columnIndexOrThrow14), prepare2.getLong(columnIndexOrThrow15), prepare2.isNull(columnIndexOrThrow12) ? null : prepare2.getText(columnIndexOrThrow12), TypeConverters.stringToUuid(prepare2.isNull(columnIndexOrThrow13) ? null : prepare2.getText(columnIndexOrThrow13)));
                    if (prepare2.isNull(columnIndexOrThrow2)) {
                        s = null;
                    } else {
                        s = prepare2.getText(columnIndexOrThrow2);
                    }
                    MediaDescriptor list3;
                    if (s != null) {
                        // A song whose audio file has no AudioFiles row gets a null audioFile.
                        list3 = (MediaDescriptor) arrayMap.get(s);
                    } else {
                        list3 = null;
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.getText(columnIndexOrThrow);
                    }
                    ArrayList<TrackPair> list4;
                    // A NULL uuid gets a fresh empty list instead of a map lookup, and the markers
                    // and mixer settings below work the same way.
                    if (s != null) {
                        list4 = (ArrayList<TrackPair>) arrayMap2.get(s);
                    }
                    else {
                        list4 = new ArrayList<TrackPair>();
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.getText(columnIndexOrThrow);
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
                        s = prepare2.getText(columnIndexOrThrow2);
                    }
                    ArrayList<TrackGroup> list6;
                    if (s != null) {
                        // Stem groups are keyed by audioFileId, not by the song uuid, so two songs
                        // with the same audioFileId receive the same list object.
                        list6 = (ArrayList<TrackGroup>) arrayMap4.get(s);
                    }
                    else {
                        list6 = new ArrayList<TrackGroup>();
                    }
                    if (prepare2.isNull(columnIndexOrThrow)) {
                        s = null;
                    } else {
                        s = prepare2.getText(columnIndexOrThrow);
                    }
                    ArrayList<TrackSettings> list7;
                    if (s != null) {
                        list7 = (ArrayList<TrackSettings>) arrayMap5.get(s);
                    }
                    else {
                        list7 = new ArrayList<TrackSettings>();
                    }
                    // The fields are set directly. tracks, entries and analysisResults come from
                    // the uuid-keyed maps, and trackGroups comes from the audio-file-keyed one.
                    final SongBundle songBundle = new SongBundle();
                    songBundle.song = speedProjectEntity;
                    songBundle.audioFile = list3;
                    songBundle.tracks = list4;
                    songBundle.entries = list5;
                    songBundle.trackGroups = list6;
                    songBundle.analysisResults = list7;
                    list.add(songBundle);
                }
                // When no rows match, the result is an empty ArrayList, not null.
                return list;
            }
            finally {
                prepare2.close();
            }
        });
    }

    @Override
    public void insertOperation(final StemRequest entry) {
        // Inserts one StemSets row inside a write transaction.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.stemSetInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public void insertMediaRefs(final List entry) {
        // Inserts each element of the list into StemMixerSettings in one transaction. Every
        // element must be a TrackSettings, or the cast in the adapter throws.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.stemMixerSettingsInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public void insertRecords(final List entry) {
        // Inserts each ProjectRecord of the list into MultitrackEntries in one transaction.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.multitrackInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public void insertTags(final List entry) {
        // Inserts each Marker of the list into Markers in one transaction.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.markerInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public void updateVersion(final UniqueId2 songId) {
        // Deletes every Markers row whose songId equals the given id as converted by fromTitle. No
        // other table is named in the statement.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            String fromTitle;
            androidx.sqlite.SQLiteStatement prepare;
            prepare = connection.prepare("DELETE FROM Markers WHERE Markers.songId=?");
            try {
                // fromTitle is the same converter bindMarker applies to songId, so the text
                // compared here matches what was stored.
                fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.bindNull(1);
                } else {
                    prepare.bindText(1, fromTitle);
                }
                prepare.step();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void updateMedia(final UniqueId2 songId, final List list) {
        // The SQL text is built before entering the database lambda, because its number of
        // placeholders depends on the list size.
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM StemMixerSettings WHERE songId=");
        sb.append("?");
        sb.append(" AND stemId IN (");
        // A null list still gets one placeholder so the IN clause has an entry. For example, a
        // list of two ids gives songId=? AND stemId IN (?,?), with the song at index 1 and the ids
        // at 2 and 3.
        androidx.room.util.StringUtil.appendPlaceholders(sb, (list == null) ? 1 : list.size());
        sb.append(")");
        final String string = sb.toString();
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            final androidx.sqlite.SQLiteStatement prepare = connection.prepare(string);
            try {
                final String fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.bindNull(1);
                }
                else {
                    prepare.bindText(1, fromTitle);
                }
                int n = 2;
                if (list == null) {
                    // For a null list, NULL is bound into the single slot. stemId IN (NULL) is
                    // never true in SQL, so no rows are deleted.
                    prepare.bindNull(2);
                }
                else {
                    // Elements are treated as UniqueId and converted with fromAudioFileId, filling
                    // indexes 2 onward in list order.
                    final Iterator<UniqueId> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final String fromAudioFileId = TypeConverters.fromAudioFileId(iterator.next());
                        if (fromAudioFileId == null) {
                            prepare.bindNull(n);
                        }
                        else {
                            prepare.bindText(n, fromAudioFileId);
                        }
                        ++n;
                    }
                }
                // One step runs the DELETE, which produces no result rows.
                prepare.step();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public int countReferences(final UniqueId audioFileId) {
        // A single read-only query, so no transaction is requested.
        return androidx.room.util.DBUtil.performBlocking(this.database, true, false, connection -> {
            androidx.sqlite.SQLiteStatement prepare;
            // Counts Songs rows of every settingType that refer to the audio file.
            prepare = connection.prepare("SELECT COUNT(audioFileId) FROM Songs WHERE audioFileId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.bindNull(1);
                } else {
                    prepare.bindText(1, fromAudioFileId);
                }
                int n;
                if (prepare.step()) {
                    // COUNT without GROUP BY returns one row, so the zero branch is only a
                    // fallback. The long result is cast to int.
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
        // Inserts one Songs row in a write transaction. A constraint conflict throws and rolls the
        // insert back.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            this.songInsertAdapter.insert(connection, entry);
            return null;
        });
    }

    @Override
    public int countUsages(final UniqueId audioFileId) {
        return androidx.room.util.DBUtil.performBlocking(this.database, true, false, connection -> {
            androidx.sqlite.SQLiteStatement prepare;
            // Counts Stems rows whose stemFileId is the given audio file id.
            prepare = connection.prepare("SELECT COUNT(stemFileId) FROM Stems WHERE stemFileId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.bindNull(1);
                } else {
                    prepare.bindText(1, fromAudioFileId);
                }
                int n;
                // The count is read and cast to int the same way as in countReferences.
                if (prepare.step()) {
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
        // Removes the StemSets row whose setId equals the given UUID.
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            final androidx.sqlite.SQLiteStatement prepare = connection.prepare("DELETE FROM StemSets WHERE setId=?");
            try {
                // The UUID is turned into text with uuidToString, the converter bindStemSet uses
                // for setId, so the comparison matches stored values.
                final String uuidToString = TypeConverters.uuidToString(songUuid);
                if (uuidToString == null) {
                    prepare.bindNull(1);
                }
                else {
                    prepare.bindText(1, uuidToString);
                }
                prepare.step();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void updateProject(final SpeedProjectEntity entry) {
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            // handle binds the entity and runs the UPDATE. If no row has that uuid, nothing
            // changes and no error is raised.
            this.songUpdateAdapter.handle(connection, entry);
            return null;
        });
    }

    @Override
    public int countSessions(final UniqueId audioFileId) {
        return androidx.room.util.DBUtil.performBlocking(this.database, true, false, connection -> {
            // Counts MultitrackEntries rows whose trackId is the given audio file id.
            final androidx.sqlite.SQLiteStatement prepare = connection.prepare("SELECT COUNT(trackId) FROM MultitrackEntries WHERE trackId=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.bindNull(1);
                }
                else {
                    prepare.bindText(1, fromAudioFileId);
                }
                int n;
                if (prepare.step()) {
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
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            // Deletes the AudioFiles row with this uuid, converted by fromAudioFileId to match how
            // fillAudioFiles compares keys.
            final androidx.sqlite.SQLiteStatement prepare = connection.prepare("DELETE FROM AudioFiles WHERE uuid=?");
            try {
                final String fromAudioFileId = TypeConverters.fromAudioFileId(audioFileId);
                if (fromAudioFileId == null) {
                    prepare.bindNull(1);
                }
                else {
                    prepare.bindText(1, fromAudioFileId);
                }
                prepare.step();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }

    @Override
    public void deleteVersion(final UniqueId2 songId) {
        androidx.room.util.DBUtil.performBlocking(this.database, false, true, connection -> {
            String fromTitle;
            androidx.sqlite.SQLiteStatement prepare;
            // Deletes every MultitrackEntries row whose parentId equals the given song id text,
            // the same key fillMultitrackEntries groups entries by.
            prepare = connection.prepare("DELETE FROM MultitrackEntries WHERE parentId=?");
            try {
                fromTitle = TypeConverters.fromTitle(songId);
                if (fromTitle == null) {
                    prepare.bindNull(1);
                } else {
                    prepare.bindText(1, fromTitle);
                }
                prepare.step();
            }
            finally {
                prepare.close();
            }
            return null;
        });
    }
}
