/*
 * Converts the app's stored audio files, project bundles and playlists to one JSON document, and
 * merges such a document back into the database. For backup, readBackup collects four lists in one
 * transaction, and createBackupJson hands them to the Gson from createGson, whose custom adapters
 * fix the JSON shape. For restore, parseBackup turns the JSON back into entity objects, giving
 * markers, tracks and playlist entries fresh UUIDs. restoreBackup then merges them in order: audio
 * files first, which yields a backup-to-stored audio id map, then the saved bundles, then the
 * recent bundles and playlists relinked to what is already stored. The private helpers remap ids
 * on the parsed objects and read optional JSON fields with defaults.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Timeline;
import app.effects.params.UniqueId;
import app.effects.params.UniqueId2;
import app.library.Track2;
import app.library.TrackMatcher;
import util.ListMapper;
import app.util2.Pair;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BackupSerializer {
    /**
     * Rewrites each bundle so it points at the audio ids chosen during restore, where mapping goes
     * from backup audio id to stored audio id. The bundle objects are changed in place and also
     * returned through ListMapper.map. A changed audio id means building a new SpeedProjectEntity
     * with every other field copied across.
     */
    private static List<SongBundle> remapAudioFiles(List<SongBundle> upstream, Map<UniqueId, UniqueId> mapping) {
        return ListMapper.map(upstream, songPackage -> {
            SpeedProjectEntity song = songPackage.song;
            UniqueId order = song.getAudioFileId();
            UniqueId identifier = mapping.get(order);
            // The entity is rebuilt only when the id maps to a different one. For example, mapping
            // {A→B} moves a song on A to B, while the identity entry {A→A}, written for newly
            // inserted files, leaves it as is.
            if (identifier != null && !order.equals(identifier)) {
                UniqueId2 uuid = song.getSongId();
                UUID loopFromMarker = song.getLoopFromMarker();
                UUID loopToMarker = song.getLoopToMarker();
                boolean loopEnabled = song.isLoopEnabled();
                String effects = song.getEffects();
                boolean reverse = song.isReverseTrack();
                double trimStart = song.getTrimStartMillis();
                double trimEnd = song.getTrimEndMillis();
                long fadeIn = song.getFadeInDurationMillis();
                long fadeOut = song.getFadeOutDurationMillis();
                int type = song.getSettingType();
                songPackage.song = new SpeedProjectEntity(uuid, identifier, loopFromMarker, loopToMarker, loopEnabled, effects, reverse, trimStart, trimEnd, fadeIn, fadeOut, type, song.getLastEdited(), song.getSettingsName(), song.getLastActiveTrackConfig());
            }
            List<TrackPair> trackSettings = songPackage.tracks;
            if (trackSettings != null) {
                // Each multitrack row is rebuilt with the song's id and its own audio id looked up
                // in mapping; uuid, index, timing, gain, mute and solo are copied.
                songPackage.tracks = ListMapper.map(trackSettings, trackPair -> {
                    TrackPair recordData = new TrackPair();
                    recordData.track = new ProjectRecord(trackPair.track.getUuid(), trackPair.track.getIndex(), song.getSongId(), mapping.get(trackPair.track.getTrackId()), trackPair.track.getStartTimeMillis(), trackPair.track.getTrimStartMillis(), trackPair.track.getTrimEndMillis(), trackPair.track.getFadeInMillis(), trackPair.track.getFadeOutMillis(), trackPair.track.getGainDbs(), trackPair.track.isMute(), trackPair.track.isSolo());
                    return recordData;
                });
            }
            return songPackage;
        });
    }

    /**
     * Links recent bundles to bundles already stored for the same audio file; backup maps an audio
     * id to the stored bundle. When a recent bundle's audio id is found there, the bundle takes
     * over the stored bundle's id (getFormat), and its markers and multitrack rows are re-parented
     * to that id so they are written under it. Old-to-new song ids are collected so that playlist
     * entries naming the old id are pointed at the new one.
     */
    private static void relinkReferences(List<SongBundle> upstream, List<ProjectWithItems> folders, Map<UniqueId, SongBundle> backup) {
        Map<UniqueId2, UniqueId2> mapping = new HashMap<>();

        for (SongBundle packaging : upstream) {
            SongBundle record = backup.get(packaging.song.getAudioFileId());
            if (record != null) {
                SpeedProjectEntity song = packaging.song;
                UniqueId2 uuid = song.getSongId();
                UniqueId2 result = record.getFormat();
                mapping.put(uuid, result);

                packaging.song = new SpeedProjectEntity(record.getFormat(), song.getAudioFileId(), song.getLoopFromMarker(), song.getLoopToMarker(), song.isLoopEnabled(), song.getEffects(), song.isReverseTrack(), song.getTrimStartMillis(), song.getTrimEndMillis(), song.getFadeInDurationMillis(), song.getFadeOutDurationMillis(), song.getSettingType(), song.getLastEdited(), song.getSettingsName(), song.getLastActiveTrackConfig());

                packaging.entries = ListMapper.map(packaging.entries, marker -> new Marker(marker.getUuid(), record.getFormat(), marker.getLabel(), marker.getPositionMillis()));
                List<TrackPair> trackPairs = packaging.tracks;
                if (trackPairs != null) {
                    packaging.tracks = ListMapper.map(trackPairs, trackPair -> {
                        TrackPair recordData = new TrackPair();
                        recordData.track = new ProjectRecord(trackPair.track.getUuid(), trackPair.track.getIndex(), record.getFormat(), trackPair.track.getTrackId(), trackPair.track.getStartTimeMillis(), trackPair.track.getTrimStartMillis(), trackPair.track.getTrimEndMillis(), trackPair.track.getFadeInMillis(), trackPair.track.getFadeOutMillis(), trackPair.track.getGainDbs(), trackPair.track.isMute(), trackPair.track.isSolo());
                        return recordData;
                    });
                }
            }
        }

        // Playlists are processed after all bundles so the mapping is complete. An entry keeps its
        // uuid, parent and timestamp and only its song id changes; entries with no mapping are
        // returned unchanged.
        for (ProjectWithItems folder : folders) {
            folder.items = ListMapper.map(folder.items, entry -> {
                UniqueId2 identifier = mapping.get(entry.getVersion());
                if (identifier != null) {
                    return new OperationRecord(entry.getUuid(), entry.getParentUuid(), identifier, entry.getTimestamp());
                }
                return entry;
            });
        }
    }

    /**
     * Reads a backup JSON string into a TrackBundle. A root that is not an object gives null, and
     * malformed text makes JsonParser throw. Each of the four sections is optional: a missing key
     * or a non-array value becomes an empty list through getJsonArray and parseList. So a document
     * with only "audiofiles" gives empty recents, saved and playlists. Elements are decoded by the
     * adapters from createGson.
     */
    public static TrackBundle parseBackup(String json) {
        JsonElement mainElement = JsonParser.parseString(json);
        if (!mainElement.isJsonObject()) {
            return null;
        }
        JsonObject rootObject = mainElement.getAsJsonObject();
        JsonArray trackList = getJsonArray(rootObject, "audiofiles");
        JsonArray regionList = getJsonArray(rootObject, "recents");
        JsonArray configList = getJsonArray(rootObject, "saved");
        JsonArray folderList = getJsonArray(rootObject, "playlists");
        Gson parser = createGson();
        List<AudioFileRecord> trackItems = parseList(parser, trackList, AudioFileRecord.class);
        List<SongBundle> regionItems = parseList(parser, regionList, SongBundle.class);
        List<SongBundle> configItems = parseList(parser, configList, SongBundle.class);
        List<ProjectWithItems> folderItems = parseList(parser, folderList, ProjectWithItems.class);
        return new TrackBundle(trackItems, regionItems, configItems, folderItems);
    }

    /**
     * Replaces stored bundles with the given ones. All their song ids are deleted first, then each
     * bundle is inserted with its markers, multitrack rows and stem data, so a bundle from the
     * backup overwrites a stored one with the same id. For example, with two bundles of id S, the
     * first is written with its children and the second is dropped whole, markers included.
     */
    private static void writeRecords(ProjectDao2 dao, List<SongBundle> records) {
        Set<UniqueId2> writtenKeys = new HashSet<>();

        final List<UniqueId2> keys = ListMapper.map(records, songWithRelations -> songWithRelations.song.getSongId());

        // 1. Delete existing records in chunks of 100
        int batchSize = 100;
        // Keys go to deleteSongs at most 100 at a time. For example, 250 keys make calls of 100, 100
        // and 50.
        for (int i = 0; i < keys.size(); i += batchSize) {
            List<UniqueId2> batchKeys = keys.subList(i, Math.min(keys.size(), i + batchSize));
            dao.deleteSongs(batchKeys);
        }

        // 2. Upsert records, ignoring duplicates
        for (SongBundle songWithRelations : records) {
            UniqueId2 key = songWithRelations.song.getSongId();

            // Skip if we've already written this key in this batch
            if (writtenKeys.contains(key)) {
                continue;
            }
            writtenKeys.add(key);

            // Insert the main entity
            dao.insert(songWithRelations.song);

            // Insert markers
            dao.insertMarkers(songWithRelations.entries);

            // Insert new tracks
            List<TrackPair> trackPairs = songWithRelations.tracks;
            if (trackPairs != null) {
                dao.insertMultitrackEntries(ListMapper.map(trackPairs, (trackPair) -> {
                    return trackPair.track;
                }));
            }

            // Insert new stems
            List<TrackGroup> stems = songWithRelations.trackGroups;
            // Stem data is written only when both the groups and the mixer settings are present;
            // the deserializer creates both together when "stems" exists and leaves both null
            // otherwise. Each group writes its set row before the stem rows that refer to it, and
            // mixer settings for all groups go in one call after the loop.
            if (stems != null && songWithRelations.analysisResults != null) {
                for (TrackGroup ms : stems) {
                    dao.insertStemSet(ms.track);
                    dao.insertStems(ListMapper.map(ms.entries, (trackEntry) -> {
                        return trackEntry.track;
                    }));
                }
                dao.insertStemMixerSettings(songWithRelations.analysisResults);
            }
        }
    }


    /**
     * Absent keys give null; a present value is read with getAsString, so a number comes back as
     * its text.
     */
    private static String getString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element != null ? element.getAsString() : null;
    }

    /**
     * Loads audio files, the projectDao bundles, the saved bundles from songBundleDao and the
     * playlists inside one transaction, so the four lists agree with each other. They are passed
     * in the same order parseBackup uses for the "recents" and "saved" sections. The result leaves
     * the lambda through an AtomicReference because a lambda cannot assign a local variable.
     */
    public static TrackBundle readBackup(final RoomDb db) {
        final AtomicReference<TrackBundle> reference = new AtomicReference<>();
        db.runInTransaction(() -> {
            SongDao songDao = db.audioFileDao();
            List<AudioFileRecord> trackItems = songDao.getAll();
            ProjectDao projectDao = db.projectDao();
            List<SongBundle> regionItems = projectDao.loadAll();
            ProjectDao2 configDao = db.songBundleDao();
            List<SongBundle> configItems = configDao.getSaved();
            PlaylistDao folderDao = db.playlistDao();
            List<ProjectWithItems> folderItems = folderDao.getAllPlaylists();
            TrackBundle recordCollection = new TrackBundle(trackItems, regionItems, configItems, folderItems);
            reference.set(recordCollection);
        });

        return reference.get();
    }

    /**
     * Builds the Gson used for both backup and restore, with a serializer and a deserializer for
     * each of the three record types. The JSON form differs from the entities: ids are written as
     * strings, markers lose their uuids, loop markers are written as indexes, and playlist entries
     * keep only their order. The deserializers rebuild the missing ids with UUID.randomUUID.
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Writes an audio file as id, uri, the optional title and artist, and the stored
        // fingerprint. The fingerprint label holds JSON text, so it is parsed into a nested object
        // instead of being written as a quoted string; the deserializer turns it back into text
        // with toString.
        JsonSerializer<AudioFileRecord> trackSerializer = (source, type, context) -> {
            if (source == null || source.audioFile == null) return null;
            JsonObject object = new JsonObject();
            object.addProperty("id", source.audioFile.getKey().toString());
            object.addProperty("uri", source.audioFile.getUri());
            if (source.audioFile.getTitle() != null)
                object.addProperty("title", source.audioFile.getTitle());
            if (source.audioFile.getArtist() != null)
                object.addProperty("artist", source.audioFile.getArtist());
            if (source.titleEntry != null) {
                object.add("fingerprint", new Gson().fromJson(source.titleEntry.getLabel(),
                        JsonObject.class));
            }
            return object;
        };
        builder.registerTypeAdapter(AudioFileRecord.class, trackSerializer);
        JsonDeserializer<AudioFileRecord> trackDeserializer =
                (json, type, context) -> {
                    JsonObject object = (JsonObject) json;
                    MediaDescriptor audio;
                    MediaKey key;
                    audio = new MediaDescriptor(
                            UniqueId.parse(object.get("id").getAsString()),
                            object.get("uri").getAsString(),
                            object.get("uri").getAsString(),
                            getString(object, "title"),
                            getString(object, "artist"));
                    JsonElement element = object.get("fingerprint");
                    if (element != null) {
                        key = new MediaKey(UUID.randomUUID(),
                              audio.getKey(),
                                element.toString());
                    } else {
                        key = null;
                    }
                    AudioFileRecord item = new AudioFileRecord();
                    item.audioFile = audio;
                    item.titleEntry = key;
                    return item;
                };
        builder.registerTypeAdapter(AudioFileRecord.class, trackDeserializer);
        // Writes one bundle. "effects" is held as JSON text in the entity and is embedded as an
        // array. Markers are written in list order as label and millis only. "loopFrom" and
        // "loopTo" are the timeline's index values, which the deserializer reads as positions in
        // "markers", so that order matters.
        JsonSerializer<SongBundle> regionSerializer = (source, type, context) -> {
            if (source == null) return null;
            JsonObject regionObject = new JsonObject();
            regionObject.addProperty("id", source.getFormat().toString());
            regionObject.addProperty("audioFile", source.audioFile.getKey().toString());
            regionObject.addProperty("lastEdited", source.getLastEdited());
            if (source.getTitle() != null) {
                regionObject.addProperty("name", source.getTitle());
            }
            regionObject.add("effects", new Gson().fromJson(source.song.getEffects(),
                    JsonArray.class));
            regionObject.addProperty("reverse", source.getLocale().isEnabled());
            Timeline settings = source.getSettings();
            regionObject.addProperty("trimStart", settings.getStartMillis());
            regionObject.addProperty("trimEnd", settings.getEndMillis());
            regionObject.addProperty("fadeIn", settings.getFadeInMillis());
            regionObject.addProperty("fadeOut", settings.getFadeOutMillis());
            regionObject.addProperty("loopFrom", settings.getMainStartIndex());
            regionObject.addProperty("loopTo", settings.getMainEndIndex());
            regionObject.addProperty("loopEnabled", settings.isEnabled());
            // The "markers" key is left out for an empty list, and the deserializer then starts
            // with an empty list.
            if (!source.entries.isEmpty()) {
                JsonArray loops = new JsonArray();
                for (Marker marker : source.entries) {
                    JsonObject loopObject = new JsonObject();
                    String label = marker.getLabel();
                    loopObject.addProperty("label", marker.getLabel());
                    loopObject.addProperty("millis", marker.getPositionMillis());
                    loops.add(loopObject);
                }
                regionObject.add("markers", loops);
            }
            // At most one layout is written. A derived primary mixdown gives "tracks", with timing
            // per file, and returns. Otherwise, when there is more than one track list, "stems" is
            // written from list 1 onward.
            Mixdown primaryConfig = TrackFactory.selectTrackConfig(source);
            if (primaryConfig.isDerived()) {
                JsonArray trackArray = new JsonArray();
                List<MediaItem.UriMediaItem> files = primaryConfig.getTracks();
                for (int i = 0; i < files.size(); i++) {
                    JsonObject trackObject = new JsonObject();
                    UniqueId uuid = files.get(i).getId();
                    trackObject.addProperty("audiofile", uuid.toString());
                    trackObject.addProperty("gain", primaryConfig.getVolume(i));
                    trackObject.addProperty("muted", primaryConfig.isMuted(i));
                    trackObject.addProperty("solo", primaryConfig.isSolo(i));
                    trackObject.addProperty("start", primaryConfig.getOffset(i));
                    trackObject.addProperty("trimStart", primaryConfig.getTrimStart(i));
                    trackObject.addProperty("trimEnd", primaryConfig.getTrimEnd(i));
                    trackObject.addProperty("fadeIn", primaryConfig.getFadeIn(i));
                    trackObject.addProperty("fadeOut", primaryConfig.getFadeOut(i));
                    trackArray.add(trackObject);
                }
                regionObject.add("tracks", trackArray);
                return regionObject;
            }
            if (source.getTrackLists().size() > 1) {
                JsonArray stemArray = new JsonArray();
                List<Mixdown> stemLists = source.getTrackLists();
                // Starts at 1: for lists [L0, L1, L2], two stem objects are written, one for L1
                // and one for L2.
                for (int i = 1; i < stemLists.size(); i++) {
                    Mixdown stemList = stemLists.get(i);
                    JsonObject stemObject = new JsonObject();
                    Mixdown.Quality quality = stemList.getQuality();
                    if (quality != null) {
                        stemObject.addProperty("type", Mixdown.qualityToString(quality));
                    }
                    JsonArray trackArray = new JsonArray();
                    List<MediaItem.UriMediaItem> files = stemList.getTracks();
                    for (int j = 0; j < files.size(); j++) {
                        JsonObject trackObject = new JsonObject();
                        UniqueId uuid = files.get(j).getId();
                        trackObject.addProperty("audiofile", uuid.toString());
                        trackObject.addProperty("gain", stemList.getVolume(j));
                        trackObject.addProperty("muted", stemList.isMuted(j));
                        trackObject.addProperty("solo", stemList.isSolo(j));
                        trackObject.addProperty("type", Mixdown.stemToString(stemList.getStem(j)));
                        trackArray.add(trackObject);
                    }
                    stemObject.add("tracks", trackArray);
                    stemArray.add(stemObject);
                }
                regionObject.add("stems", stemArray);
                return regionObject;
            }
            return regionObject;
        };
        builder.registerTypeAdapter(SongBundle.class, regionSerializer);
        // Rebuilds a bundle from the JSON written above. "id" becomes the song id, named audioUuid
        // here, and also the song id of each marker. The setting type is 1 when a "name" is
        // present and 2 otherwise. Missing trimStart, fadeIn and fadeOut default to 0 and trimEnd
        // to -1. audioFile is left null; the song's audio id carries the link to the file.
        JsonDeserializer<SongBundle> regionDeserializer = (json, type, context) -> {
            JsonObject obj = (JsonObject) json;
            final String title = getString(obj, "name");
            final UniqueId2 audioUuid = UniqueId2.parse(
                    obj.getAsJsonPrimitive("id").getAsString());
            JsonArray markersJson = getJsonArray(obj, "markers");
            List<Marker> markers = new ArrayList<>();
            if (markersJson != null) {
                for (JsonElement markerJson : markersJson.asList()) {
                    JsonObject markerObj = markerJson.getAsJsonObject();
                    markers.add(new Marker(UUID.randomUUID(),
                            audioUuid,
                            markerObj.get("label").getAsString(),
                            markerObj.get("millis").getAsLong()));
                }
            }
            // loopFrom and loopTo are positions in the markers array just parsed, and must be
            // valid ones. For loopFrom 1, the entity gets the new uuid of the second marker.
            Integer loopFrom = getInteger(obj, "loopFrom");
            Integer loopTo = getInteger(obj, "loopTo");
            // Optional key; when it is absent the entity gets a null active track config.
            String activeTrack = getString(obj, "lastActiveTrackConfig");
            UUID activeTrackConfig = activeTrack != null ? UUID.fromString(activeTrack) : null;
            final SpeedProjectEntity song = new SpeedProjectEntity(
                    audioUuid,
                    UniqueId.parse(
                            obj.getAsJsonPrimitive("audioFile").getAsString()),
                    loopFrom != null
                            ? markers.get(loopFrom).getUuid()
                            : null,
                    loopTo != null
                            ? markers.get(loopTo).getUuid()
                            : null,
                    getBoolean(obj, "loopEnabled", false),
                    obj.get("effects").toString(),
                    obj.getAsJsonPrimitive("reverse").getAsBoolean(),
                    getDouble(obj, "trimStart", 0),
                    getDouble(obj, "trimEnd", -1),
                    getLong(obj, "fadeIn", 0),
                    getLong(obj, "fadeOut", 0),
                    title != null ? 1 : 2,
                    obj.getAsJsonPrimitive("lastEdited").getAsLong(),
                    title,
                    activeTrackConfig);
            // A "tracks" array gives one ProjectRecord per element, with a fresh uuid, its array
            // position as index and the song id as parent. "start", "gain", "muted" and "solo" are
            // required, while the trim and fade fields take defaults. Without the key, tracks
            // stays null rather than empty.
            JsonArray tracksJson = getJsonArray(obj, "tracks");
            List<TrackPair> tracks = tracksJson != null ? new ArrayList<>() : null;
            if (tracks != null) {
                for (int i = 0; i < tracksJson.size(); i++) {
                    JsonObject trackObj = tracksJson.get(i).getAsJsonObject();
                    UUID tempIndex = UUID.randomUUID();
                    UniqueId2 pid = song.getSongId();
                    UniqueId uri = UniqueId.parse(
                            trackObj.get("audiofile")
                                    .getAsString());
                    ProjectRecord track;
                    track = new ProjectRecord(tempIndex, i, pid, uri,
                            trackObj.get("start")
                                    .getAsLong(),
                            getLong(trackObj, "trimStart", 0),
                            getLong(trackObj, "trimEnd", -1),
                            getLong(trackObj, "fadeIn", 0),
                            getLong(trackObj, "fadeOut", 0),
                            trackObj.get("gain")
                                    .getAsDouble(),
                            trackObj.get("muted")
                                    .getAsBoolean(),
                            trackObj.get("solo")
                                    .getAsBoolean());
                    TrackPair pair = new TrackPair();
                    pair.track = track;
                    tracks.add(pair);
                }
            }
            // Each stem object becomes a TrackGroup whose set row gets a fresh uuid and the song's
            // audio id. Each of its tracks yields a StemEntry at position j in that group, plus a
            // TrackSettings row holding gain, mute and solo, keyed by the entry's getUuid() and
            // the song id. The settings of all groups gather in one list.
            JsonArray stems = getJsonArray(obj, "stems");
            List<TrackGroup> trackGroups = stems != null ? new ArrayList<>() : null;
            List<TrackSettings> analysisStems = stems != null ? new ArrayList<>() : null;
            if (stems != null) {
                for (int i = 0; i < stems.size(); i++) {
                    JsonObject stemObj = stems.get(i).getAsJsonObject();
                    final TrackGroup stem = new TrackGroup();
                    Mixdown.Quality quality;
                    quality = Mixdown.qualityFromString(getString(stemObj,
                            "type"));
                    stem.track = new StemRequest(UUID.randomUUID(), song.getAudioFileId(), quality);
                    JsonArray tracksArray = stemObj.get("tracks")
                            .getAsJsonArray();
                    List<TrackEntry> tracks2 = new ArrayList<>();
                    for (int j = 0; j < tracksArray.size(); j++) {
                        JsonObject trackObj = tracksArray.get(j).getAsJsonObject();
                        TrackEntry track = new TrackEntry();
                        final UniqueId trackId = UniqueId.parse(trackObj.get("audiofile").getAsString());
                        track.track = new StemEntry(trackId, stem.track.getUuid(), Mixdown.fromStemName(getString(trackObj, "type")), j);
                        tracks2.add(track);

                        TrackSettings stemConfig = new TrackSettings(track.track.getUuid(),
                                trackId,
                                audioUuid,
                                trackObj.get("gain")
                                        .getAsDouble(),
                                trackObj.get("muted")
                                        .getAsBoolean(),
                                trackObj.get("solo")
                                        .getAsBoolean());
                        analysisStems.add(stemConfig);
                    }
                    stem.entries = tracks2;
                    trackGroups.add(stem);
                }
            }
            SongBundle audioRecord = new SongBundle();
            audioRecord.song = song;
            audioRecord.audioFile = null;
            audioRecord.entries = markers;
            audioRecord.tracks = tracks;
            audioRecord.trackGroups = trackGroups;
            audioRecord.analysisResults = analysisStems;
            return audioRecord;
        };
        builder.registerTypeAdapter(SongBundle.class, regionDeserializer);
        // Writes a playlist as id, title, systemId and its entries' song ids. The items are sorted
        // by timestamp in place before writing, so the array order follows the timestamps, and the
        // timestamps themselves are not written.
        JsonSerializer<ProjectWithItems> folderSerializer = (src, type, ctx) -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", src.header.getUuid().toString());
            o.addProperty("title", src.header.getTitle());
            o.addProperty("systemId", src.header.getSystemPlaylistId());
            if (!src.items.isEmpty()) {
                JsonArray array = new JsonArray();
                java.util.Collections.sort(src.items, java.util.Comparator.comparingLong(OperationRecord::getTimestamp));
                for (OperationRecord record : src.items) {
                    array.add(record.getVersion().toString());
                }
                o.add("entries", array);
            }
            return o;
        };
        builder.registerTypeAdapter(ProjectWithItems.class, folderSerializer);
        // Reads a playlist back. "id" is required and parsed as a UUID, while "systemId" may be
        // absent. Each entry gets a fresh uuid and its array position as timestamp, which keeps
        // the order. For example, entries written from timestamps 500 and 20 come out as [id20,
        // id500] and are read back with timestamps 0 and 1.
        JsonDeserializer<ProjectWithItems> folderDeserializer = (json, typeOfT, context) -> {
            JsonObject obj = (JsonObject) json;
            UUID id = getUuid(obj, "id");
            String title = getString(obj, "title");
            Long systemId = getLongObject(obj, "systemId");
            final PlaylistEntity folder = new PlaylistEntity(
                    id,
                    title,
                    systemId
            );
            List<OperationRecord> entries = new ArrayList<>();
            JsonArray entriesArray = obj.getAsJsonArray("entries");
            if (entriesArray != null) {
                for (int i = 0; i < entriesArray.size(); i++) {
                    String audioUuid = entriesArray.get(i).getAsString();
                    entries.add(new OperationRecord(
                            UUID.randomUUID(),
                            folder.getUuid(),
                            UniqueId2.parse(audioUuid),
                            i
                    ));
                }
            }
            ProjectWithItems folderRecord = new ProjectWithItems();
            folderRecord.header = folder;
            folderRecord.items = entries;
            return folderRecord;
        };
        builder.registerTypeAdapter(ProjectWithItems.class, folderDeserializer);
        return builder.create();
    }

    /**
     * Finds the stored audio file that an imported one matches. An exact key match wins.
     * Otherwise, if the import has a non-empty fingerprint, TrackMatcher.findMatch compares it
     * with the fingerprints of all stored files. The candidate list is built from the same tracks
     * list, so indexOf on the match gives the position of its pair. Returns null when neither step
     * finds a file.
     */
    private static AudioFileRecord findExisting(Map<UniqueId, Pair<AudioFileRecord, Track2>> index,
                                                AudioFileRecord currentSong) {
        Pair<AudioFileRecord, Track2> pair = index.get(currentSong.audioFile.getKey());
        if (pair != null) {
            return pair.first;
        }
        if (currentSong.titleEntry == null || currentSong.titleEntry.getLabel() == null || currentSong.titleEntry.getLabel().isEmpty()) {
            return null;
        }
        List<Pair<AudioFileRecord, Track2>> tracks = new ArrayList<>(index.values());
        Track2 fingerprint = TrackMatcher.fromJson(currentSong.titleEntry.getLabel());
        List<Track2> candidates = ListMapper.map(tracks, x -> x.second);
        Track2 match = TrackMatcher.findMatch(candidates, fingerprint);
        return match != null ? tracks.get(candidates.indexOf(match)).first : null;
    }

    /**
     * Returns null when the key is absent or not an array.
     */
    private static JsonArray getJsonArray(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * The key must be present and hold a UUID string; UUID.fromString throws for any other text.
     */
    private static UUID getUuid(JsonObject jsonObject, String key) {
        return UUID.fromString(jsonObject.getAsJsonPrimitive(key).getAsString());
    }

    /**
     * Absent keys give null, so callers can tell a missing value from 0.
     */
    private static Integer getInteger(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element != null ? element.getAsInt() : null;
    }
    private static Long getLongObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element != null ? element.getAsLong() : null;
    }
    /**
     * For example, getLong(o, "trimEnd", -1) gives -1 when the key is absent and the stored number
     * when it is present.
     */
    private static long getLong(JsonObject jsonObject, String key, long defaultValue) {
        Long result = getLongObject(jsonObject, key);
        return result != null ? result : defaultValue;
    }
    private static boolean getBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
        // getAsJsonPrimitive casts the element, so a present key must hold a primitive.
        JsonPrimitive result = jsonObject.getAsJsonPrimitive(key);
        return result != null ? result.getAsBoolean() : defaultValue;
    }
    private static double getDouble(JsonObject jsonObject, String key, double defaultValue) {
        Double result = jsonObject.get(key) == null ? null : jsonObject.get(key).getAsDouble();
        return result != null ? result : defaultValue;
    }
    /**
     * A null array, from a missing section, gives an immutable empty list. Otherwise each element
     * is decoded in order with the adapter registered for clazz.
     */
    private static <T> List<T> parseList(Gson gson, JsonArray jsonArray, Class<T> clazz) {
        if (jsonArray == null) return java.util.Collections.emptyList();
        List<T> list = new ArrayList<>(jsonArray.size());
        for (JsonElement element : jsonArray.asList()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
    /**
     * Content URIs with the "media" authority belong to the Android MediaStore; restore looks
     * those files up again by fingerprint.
     */
    private static boolean isMediaStoreUri(Uri uri) {
        return "media".equals(uri.getAuthority());
    }

    /**
     * Produces the backup text. The lists go into a HashMap, so key order in the output is not
     * fixed. "audiofiles" is always present, while empty recents, saved and playlists are left
     * out, and parseBackup reads those back as empty lists. A null read result becomes an
     * IllegalStateException.
     */
    public static String createBackupJson(RoomDb db) {
        TrackBundle allData = BackupSerializer.readBackup(db);
        if (allData == null) {
            throw new IllegalStateException("Failed to create backup data");
        }
        Gson gson = BackupSerializer.createGson();
        Map<String, Object> collections = new HashMap<>();
        collections.put("audiofiles", allData.audioFiles);
        if (!allData.recents.isEmpty()) {
            collections.put("recents", allData.recents);
        }
        if (!allData.saved.isEmpty()) {
            collections.put("saved", allData.saved);
        }
        if (!allData.playlists.isEmpty()) {
            collections.put("playlists", allData.playlists);
        }
        return gson.toJson(collections);
    }

    /**
     * Runs the whole merge inside one db.V call. Audio files go first, because the later steps
     * remap their keys. The "saved" bundles are written before projectDao().loadAll() is
     * read, so the "recents" bundles are relinked against that state.
     */
    public static void restoreBackup(RoomDb db, List<Track2> tracks, TrackBundle allData) {
        db.runInTransaction(() -> {
            SongDao dao = db.audioFileDao();
            // Indexes every stored audio file by key, with its fingerprint parsed once; the second
            // value stays null when a file has no fingerprint label.
            Map<UniqueId, Pair<AudioFileRecord, Track2>> formats = new HashMap<>();

            for (AudioFileRecord format : dao.getAll()) {
                Track2 originalTrack2 = null;
                if (format.titleEntry != null) {
                    String label = format.titleEntry.getLabel();
                    if (label != null && !label.isEmpty()) {
                        originalTrack2 = TrackMatcher.fromJson(label);
                    }
                }
                formats.put(format.audioFile.getKey(), Pair.of(format, originalTrack2));
            }

            // mapping goes from backup audio id to the id used in this database: the stored file's
            // id for a match, or the same id for a newly inserted file. remapAudioFiles reads it
            // for every bundle.
            Map<UniqueId, UniqueId> mapping = new HashMap<>();
            for (final AudioFileRecord importedSong : allData.audioFiles) {
                final AudioFileRecord existingSong = findExisting(formats, importedSong);
                // A matched file is not inserted again; only its title and artist are overwritten
                // from the backup.
                if (existingSong != null) {
                    mapping.put(importedSong.audioFile.getKey(), existingSong.audioFile.getKey());
                    dao.updateField(existingSong.audioFile.getKey(),
                            importedSong.audioFile.getTitle(),
                            importedSong.audioFile.getArtist());

                } else {
                    final Uri uri = Uri.parse(importedSong.audioFile.getUri());
                    final MediaDescriptor finalAudioFile;
                    // For a MediaStore uri, the file is looked up among the caller's tracks by the
                    // backup's fingerprint. A match's uri replaces the imported one, while the
                    // original uri is kept.
                    if (BackupSerializer.isMediaStoreUri(uri)) {
                        MediaKey mediaKey = importedSong.titleEntry;
                        Track2 fingerprint = mediaKey != null ? TrackMatcher.fromJson(mediaKey.getLabel()) : null;
                        Track2 match = TrackMatcher.findMatch(tracks, fingerprint);
                        if (match != null) {
                            finalAudioFile = new MediaDescriptor(importedSong.audioFile.getKey(),
                                    match.uri,
                                    importedSong.audioFile.getOriginalUri(),
                                    importedSong.audioFile.getTitle(),
                                    importedSong.audioFile.getArtist());
                        } else {
                            // No matching media found on this device: keep a placeholder uri
                            finalAudioFile = new MediaDescriptor(importedSong.audioFile.getKey(),
                                    "content://media/unknown_uri/" + UUID.randomUUID(),
                                    importedSong.audioFile.getOriginalUri(),
                                    importedSong.audioFile.getTitle(),
                                    importedSong.audioFile.getArtist());
                        }
                    } else {
                        finalAudioFile = importedSong.audioFile;
                    }
                    // Identity entry, so remapAudioFiles leaves bundles on this file unchanged.
                    mapping.put(finalAudioFile.getKey(), finalAudioFile.getKey());
                    dao.insertAudioFile(finalAudioFile);
                    MediaKey fingerprint = importedSong.titleEntry;
                    if (fingerprint != null) {
                        dao.insertFingerprint(fingerprint);
                    }
                }
            }

            // Remap backup records. Modify them
            List<SongBundle> saved = allData.saved;

            saved = remapAudioFiles(saved, mapping);

            ProjectDao2 configDao = db.songBundleDao();
            writeRecords(configDao, saved);
            // Remap backup records. Modify them
            Map<UniqueId, SongBundle> backup = new HashMap<>();
            // Indexed by audio file key; when two loaded bundles share a file, the later one in
            // loadAll's order wins.
            for (SongBundle audioRecord : db.projectDao().loadAll()) {
                backup.put(audioRecord.audioFile.getKey(), audioRecord);
            }

            List<SongBundle> recents = allData.recents;
            recents = remapAudioFiles(recents, mapping);

            List<ProjectWithItems> playlists = allData.playlists;
            // Must run before writeRecords, so the recents are written under their relinked ids
            // and the playlists point at those ids.
            relinkReferences(recents, playlists, backup);
            writeRecords(configDao, recents);
            PlaylistDao playlistDao = db.playlistDao();

            // Backup playlists replace stored ones with the same uuid: those are deleted first,
            // then each header is inserted before its entries.
            playlistDao.deletePlaylists(ListMapper.map(playlists, (x) -> x.header.getUuid()));
            for (ProjectWithItems folderRecord : playlists) {
                playlistDao.insertPlaylist(folderRecord.header);
                for (OperationRecord entry : folderRecord.items) {
                    playlistDao.insertEntry(entry);
                }
            }
        });
    }
}
