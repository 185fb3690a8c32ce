/*
 * Keeps the library's audio files in a SongDao. Each file is a MediaDescriptor row, and the Track2
 * chosen for it is saved as JSON in a separate MediaKey row found by the descriptor's key.
 * Creating or adding a track inserts the descriptor first and then calls persistSelection, which
 * writes that JSON row and may move the stored URI. Reads turn rows back into queue entries or
 * media items. Multitrack descriptors are left out of the queue listing and are built through
 * lookup and the MultiTrack classes instead.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import util.ListMapper;
import app.effects.params.MediaItem;
import app.effects.params.Result;
import app.effects.params.UniqueId;
import app.library.QueueEntry;
import app.library.SourceResolver;
import app.library.Track2;
import app.library.TrackCatalog;
import app.library.TrackMatcher;

import java.util.Objects;

import java.util.List;
import java.util.UUID;

public class AudioFileRepository implements TrackCatalog {
    private final SongDao store;
    private final SourceResolver separator;

    public AudioFileRepository(SongDao store, SourceResolver separator) {
        this.store = store;
        this.separator = separator;
    }

    /**
     * Returns null for multitrack records so that all() can filter them out; a record with no
     * selection entry gives a queue entry with a null track.
     */
    public static QueueEntry toQueueEntry(AudioFileRecord record) {
        if (AudioSources.isMultiTrack(record.audioFile)) {
            return null;
        }
        MediaKey title = record.titleEntry;
        Track2 track = title != null ? TrackMatcher.fromJson(title.getLabel()) : null;
        return new QueueEntry(SingleTrackAudioFileBase.fromSingleTrack(record.audioFile), track);
    }

    /**
     * Inserts the selection row with a fresh random UUID, or updates it under its existing UUID
     * when the JSON differs. If the JSON is unchanged the method returns early, so the URI check
     * below is skipped as well.
     */
    private void persistSelection(MediaDescriptor audioFile, Track2 track) {
        String json = TrackMatcher.toJson(track);
        MediaKey entry = store.findEntry(audioFile.getKey());
        if (entry != null) {
            if (!Objects.equals(json, entry.getLabel())) {
                store.updateFingerprint(new MediaKey(entry.getUuid(), audioFile.getKey(), json));
            } else {
                return;
            }
        } else {
            store.insertFingerprint(
                    new MediaKey(UUID.randomUUID(), audioFile.getKey(), json)
            );
        }
        // When a non-null track points to a different URI than the descriptor, the stored URI is
        // changed to the track's.
        if (track != null) {
            if (!(track.uri.equals(audioFile.getUri()))) {
                store.updateUri(audioFile.getKey(), track.uri);
            }
        }
    }

    private MediaDescriptor createAudioFile(UniqueId key, String uri, String originalUri, String title, String artist) {
        return new MediaDescriptor(key, uri, originalUri, title, artist);
    }

    /**
     * The URI doubles as the original URI, and each call makes a fresh random key.
     */
    private MediaDescriptor newAudioFile(String uri, String title, String artist) {
        return createAudioFile(
                UniqueId.random(),
                uri,
                uri,
                title,
                artist
        );
    }

    @Override
    public List all() {
        // Multitrack records become null in toQueueEntry and are dropped here.
        return ListMapper.filter(
                ListMapper.map(store.getAll(), AudioFileRepository::toQueueEntry),
                item -> Objects.nonNull(item)
        );
    }

    @Override
    public Result createItem(String uri, String title, String artist) {
        // A URI that is already stored is returned as is, without being resolved again and without
        // touching its selection.
        MediaItem.UriMediaItem existing = findTrack(uri);
        if (existing != null) {
            return Result.success(existing);
        }

        Result resolved = separator.resolve(uri);
        Track2 track = (Track2) resolved.getValue();
        // The resolved track's metadata is used only when both title and artist are null;
        // createItem(u, "Intro", null) stores a null artist.
        if (resolved.isSuccess() && track != null) {
            MediaDescriptor descriptor;
            if (title == null && artist == null) {
                descriptor = newAudioFile(uri, track.title, track.artist);
            } else {
                descriptor = newAudioFile(uri, title, artist);
            }
            // The descriptor is inserted before persistSelection, so the selection row and any URI
            // change apply to a stored record.
            store.insertAudioFile(descriptor);
            persistSelection(descriptor, track);
            return Result.success(SingleTrackAudioFileBase.fromSingleTrack(descriptor));
        }
        // On failure nothing is written, and the resolver's error and exception are passed on.
        return Result.failure(resolved.getError(), resolved.getException());
    }

    @Override
    public MediaItem.UriMediaItem findTrack(String uri) {
        MediaDescriptor descriptor = store.findByUri(uri);
        if (descriptor != null) {
            return SingleTrackAudioFileBase.fromSingleTrack(descriptor);
        }
        return null;
    }

    @Override
    public void update(QueueEntry entry, Track2 track) {
        MediaDescriptor mediaDescriptor = store.findByKey(entry.getSong());
        persistSelection(mediaDescriptor, track);
    }

    @Override
    public MediaItem.UriMediaItem add(Track2 track) {
        // Reuses a descriptor already stored under the track's URI, or else inserts one built from
        // the track; either way the track is then saved as its selection.
        MediaDescriptor mediaDescriptor = store.findByUri(track.uri);
        if (mediaDescriptor == null) {
            mediaDescriptor = newAudioFile(track.uri, track.title, track.artist);
            store.insertAudioFile(mediaDescriptor);
        }
        persistSelection(mediaDescriptor, track);
        return SingleTrackAudioFileBase.fromSingleTrack(mediaDescriptor);
    }

    @Override
    public QueueEntry entryOf(MediaItem.UriMediaItem track) {
        MediaKey mediaKey = store.findEntry(track.getId());
        if (mediaKey != null) {
            return new QueueEntry(track, TrackMatcher.fromJson(mediaKey.getLabel()));
        }
        return new QueueEntry(track, null);
    }

    @Override
    public MediaItem lookup(String title, String artist) {
        // Multitrack files share a placeholder URI instead of a real source.
        MediaDescriptor descriptor = newAudioFile("tempo://multi/1", title, artist);
        // Each call inserts a new row under a random key, and the item is built from the row read
        // back by that key.
        store.insertAudioFile(descriptor);
        MediaDescriptor mediaDescriptor = store.findByKey(descriptor.getKey());
        return MultiTrackAudioFileBase.fromAudioFile(mediaDescriptor);
    }

    @Override
    public MediaItem rename(MediaItem item, String title, String artist) {
        // Returns null if no row exists for the item's id after the update.
        store.updateField(item.getId(), title, artist);
        MediaDescriptor descriptor = store.findByKey(item.getId());
        if (descriptor != null) {
            return AudioSources.createSource(descriptor);
        }
        return null;
    }
}
