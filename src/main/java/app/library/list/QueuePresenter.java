/*
 * Keeps the play queue for one selected playlist and drives the player from it. The store streams
 * the playlist's entries, and each emission is posted to the main looper. onQueue then re-sorts
 * the entries by the saved SortOrder, refreshes the current entry and pushes state to the attached
 * ItemListener. play records the entry, loads its first mix into the player and starts watching
 * the song's separation status. Skips, sort changes and separation updates all call back into the
 * same show methods, so the view can be attached or detached at any time.
 */
package app.library.list;

import android.os.Handler;
import android.os.Looper;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.NamedUuid;
import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;
import app.library.ProjectStore;
import app.playback.RepeatMode;
import app.resources.PlayerService;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The play queue: the entries of the selected playlist, the entry loaded in the player and the
 * moves to the next and previous entry. Playlist and entry ids are kept in the PlayerService so
 * the queue comes back after a restart. An attached ItemListener shows the entries.
 */
public class QueuePresenter implements LibraryView {
    /** A skip back further into the song than this restarts the song instead. */
    private static final long SKIP_BACK_THRESHOLD_MS = 3000;

    private final ProjectStore store;
    private final QueueCallbacks player;
    private final PlayerService settings;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Disposable subscription;
    private Disposable separation;
    /**
     * The playlist's entries in the user's chosen order; it is always rebuilt from listed by
     * sorted.
     */
    private List<TrackEntry> entries = new ArrayList<>();
    /**
     * The entries exactly as the store delivered them, kept so a new sort order can be applied
     * without re-reading.
     */
    private List<TrackEntry> listed = new ArrayList<>();
    private TrackEntry current;
    /**
     * An entry id waiting to be played once an emission contains it.
     */
    private UUID pendingEntry;
    private ItemListener view;
    private String title;
    private boolean playing;
    private boolean separating;
    /**
     * Uuid of the mix last handed to the player; loadedMixdown uses it to find the same mix again.
     */
    private UUID loadedMix;
    /**
     * A finished stem set's id that still has to be reported to a view.
     */
    private UUID separated;

    public QueuePresenter(ProjectStore store, QueueCallbacks player, PlayerService settings) {
        this.store = store;
        this.player = player;
        this.settings = settings;
        // The entry loaded last is loaded again, paused, once the playlist arrives.
        pendingEntry = settings.getLastTrackId();
        // A pending entry found in the first emission is loaded paused.
        subscribe(playlistId());
    }

    public static boolean sameTrack(TrackEntry entry, TrackEntry other) {
        // Entries match by track id alone, whatever their other fields hold.
        return entry.getTrackId().equals(other.getTrackId());
    }

    public static boolean matchesSourceId(UniqueId id, TrackEntry entry) {
        return id.equals(entry.getEffectiveRange().getId());
    }

    public static boolean matchesUri(String uri, TrackEntry entry) {
        MediaItem range = entry.getEffectiveRange();
        return range instanceof MediaItem.UriMediaItem && uri.equals(((MediaItem.UriMediaItem) range).uri());
    }

    private UUID playlistId() {
        UUID id = settings.getCurrentId();
        // With nothing saved, the default playlist is the queue.
        return id != null ? id : NamedUuid.DEFAULT_ID;
    }

    private void subscribe(UUID playlistId) {
        if (subscription != null) {
            // The old stream is disposed first, so only one playlist ever feeds onQueue.
            subscription.dispose();
        }
        // Every emission is moved to the main looper, so all of this object's state changes happen
        // on one thread.
        subscription = store.findProject(playlistId).subscribe(
                request -> main.post(() -> onQueue((ProjectStore.ExportRequest) request)));
    }

    private void onQueue(ProjectStore.ExportRequest request) {
        // Ignores an emission that was already posted for a playlist the user has since left.
        if (!request.projectUuid.equals(playlistId())) {
            return;
        }
        title = request.label;
        listed = request.clipUuids;
        entries = sorted(listed);
        if (current != null) {
            TrackEntry same = find(new ItemFilter(current));
            // The current entry is swapped for its counterpart in the new list, so its sources
            // reflect the reload; without a counterpart the old object is kept.
            current = same != null ? same : current;
        }
        if (pendingEntry != null) {
            UUID id = pendingEntry;
            TrackEntry entry = find(e -> e.getTrackId().equals(id));
            if (entry != null) {
                // The pending id is cleared only once it is found, so a later emission can still
                // satisfy it.
                pendingEntry = null;
                play(entry, false);
            }
        }
        showEntries();
    }

    private List<TrackEntry> sorted(List<TrackEntry> list) {
        // Sorting works on a copy, so listed keeps the store's order.
        List<TrackEntry> result = new ArrayList<>(list);
        SortOrder order = settings.getSortOrder();
        Comparator<TrackEntry> comparator;
        switch (order) {
            case TITLE_ALPHABETICAL:
            case TITLE_REVERSE_ALPHABETICAL:
                comparator = Comparator.comparing(TrackEntry::getTitle, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
                break;
            case ARTIST_ALPHABETICAL:
            case ARTIST_REVERSE_ALPHABETICAL:
                comparator = Comparator.comparing(TrackEntry::getArtist, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
                break;
            default:
                comparator = null;
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        // Reverse orders sort ascending and then flip the list, so nulls, kept last by nullsLast,
        // end up first. For titles [b, null, A], TITLE_ALPHABETICAL gives [A, b, null] and
        // TITLE_REVERSE_ALPHABETICAL gives [null, b, A]. MOST_RECENT_LAST has no comparator and
        // only reverses the store's order.
        if (order == SortOrder.MOST_RECENT_LAST || order == SortOrder.TITLE_REVERSE_ALPHABETICAL
                || order == SortOrder.ARTIST_REVERSE_ALPHABETICAL) {
            Collections.reverse(result);
        }
        return result;
    }

    private TrackEntry find(Predicate<TrackEntry> filter) {
        // Returns the first match in sorted order, or null.
        for (TrackEntry entry : entries) {
            if (filter.test(entry)) {
                return entry;
            }
        }
        return null;
    }

    /** The attached view shows the playlist and the loaded entry (its sheet's bar shows the title even while hidden). */
    private void showEntries() {
        if (view != null) {
            view.setState(new ProjectStore.ExportRequest(playlistId(), title, entries),
                    current != null && current.getSources().size() > 1);
            view.setVisible(separating);
            showCurrent(current != null ? loadedMixdown() : null);
        }
    }

    private void showCurrent(Mixdown mixdown) {
        if (view != null) {
            view.onItemClick(current, mixdown);
        }
    }

    private static Mixdown mixdownOf(TrackEntry entry) {
        List sources = entry.getSources();
        // Falls back to the track's primary source when the entry lists no sources.
        return sources.isEmpty() ? entry.getTrack().getPrimarySource() : (Mixdown) sources.get(0);
    }

    /** The loaded mix of the current entry, found again in an entry read anew; else its first. */
    private Mixdown loadedMixdown() {
        for (Object source : current.getSources()) {
            if (Objects.equals(((Mixdown) source).getUuid(), loadedMix)) {
                return (Mixdown) source;
            }
        }
        return mixdownOf(current);
    }

    private void load(Mixdown mixdown, Double position, Boolean autoPlay) {
        // Recorded before playback starts, so loadedMixdown and showDetails compare against the
        // mix now playing.
        loadedMix = mixdown.getUuid();
        Track3 track = current.getTrack();
        player.startPlayback(mixdown, position, track.getPitchSettings(), track.getTimeline(), autoPlay);
        showCurrent(mixdown);
    }

    private void play(TrackEntry entry, boolean autoPlay) {
        current = entry;
        // Saved so that a restart reloads this entry through pendingEntry.
        settings.setLastTrackId(entry.getTrackId());
        observeSeparation(entry.getDefaultRange());
        // A newly chosen entry always starts at position 0.
        load(mixdownOf(entry), 0.0, autoPlay);
    }

    /** The stem button shows while the song is being separated; a stem set added to it is reported as complete. */
    private void observeSeparation(MediaItem song) {
        if (separation != null) {
            separation.dispose();
            separation = null;
        }
        // Reset before the new observation, so the stem button never shows the previous song's
        // state.
        separating = false;
        // A multitrack project is no song to separate.
        if (song instanceof MediaItem.UriMediaItem) {
            separation = new CompositeDisposable(
                    store.observeStatus((MediaItem.UriMediaItem) song).subscribe(running -> main.post(() -> {
                        separating = (Boolean) running;
                        if (view != null) {
                            view.setVisible(separating);
                        }
                    })),
                    store.observeProgress((MediaItem.UriMediaItem) song).subscribe(stems -> main.post(() -> {
                        if (((Optional) stems).isPresent()) {
                            // Kept in the field so that, without a view, the report waits for
                            // attachListener.
                            separated = (UUID) ((Optional) stems).get();
                            showSeparated();
                        }
                    })));
        }
    }

    /** Reports a finished separation to the view, or to the next view attached while another screen is in front. */
    private void showSeparated() {
        if (view != null && separated != null) {
            view.selectItem(separated);
            // Cleared so each finished separation is reported only once.
            separated = null;
        }
    }

    /** Plays the entry the given number of places from the current one, when there is one. */
    private void move(int offset, boolean autoPlay) {
        // The current entry is looked up again in entries, so its index follows the present sort.
        // For example, with current at index 2, offset −1 plays index 1. At index 0 the same
        // offset gives −1 and nothing happens, and there is no wrap at either end.
        int index = current != null ? entries.indexOf(find(new ItemFilter(current))) : -1;
        int next = index + offset;
        if (index >= 0 && next >= 0 && next < entries.size()) {
            play(entries.get(next), autoPlay);
        }
    }

    /** Skips to the next entry. */
    public void clearState() {
        // Keeps playing only if the player was already playing.
        move(1, playing);
    }

    /** Skips back: to the song start when played past the threshold, else to the previous entry. */
    public void stop() {
        // The move back happens only when canSkipBack returns false.
        if (!player.canSkipBack(SKIP_BACK_THRESHOLD_MS)) {
            move(-1, playing);
        }
    }

    /** Whether the player is playing, so skips keep playing. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The current song ended: in playAll mode the next entry plays. */
    public void onPlayMode(RepeatMode mode) {
        if (mode == RepeatMode.playAll) {
            move(1, true);
        }
    }

    public void clearSubjects() {
        if (subscription != null) {
            subscription.dispose();
            // Nulled so a later subscribe finds nothing to dispose.
            subscription = null;
        }
        if (separation != null) {
            separation.dispose();
        }
        view = null;
    }

    @Override
    public SortOrder getSortOrder() {
        return settings.getSortOrder();
    }

    @Override
    public void setSortOrder(SortOrder sortOrder) {
        settings.setSortOrder(sortOrder);
        // Re-sorted from listed, not from entries, so each order starts from the store's order.
        entries = sorted(listed);
        showEntries();
    }

    /** Removes a separated version of the current entry: its stem set's rows and files; the loaded one gives way to the song's own mix. */
    @Override
    public void showDetails(Mixdown mixdown) {
        if (current != null) {
            if (Objects.equals(mixdown.getUuid(), loadedMix)) {
                // Null position and autoPlay are passed, so the player keeps its own position and
                // state while switching back to the song's mix. This happens before the removal,
                // so the removed mix is never left loaded.
                load(mixdownOf(current), null, null);
            }
            store.updateTrack(current, mixdown);
        }
    }

    /** False as the list is shown, which brings it up to date. */
    @Override
    public void setLoading(boolean loading) {
        if (!loading) {
            showEntries();
        }
    }

    /** Loads saved settings onto the current entry's song. */
    @Override
    public void setDisplayOptions(Track3 item) {
        if (current != null) {
            // The saved primary source wins; otherwise the current entry's first mix is used.
            Mixdown mixdown = item.getPrimarySource() != null ? item.getPrimarySource() : mixdownOf(current);
            player.startPlayback(mixdown, null, item.getPitchSettings(), item.getTimeline(), null);
        }
    }

    /** Renames a song. */
    @Override
    public void showArtwork(MediaItem item, String primaryHeader, String secondaryHeader) {
        // The export's result is ignored.
        store.startExport(item, primaryHeader, secondaryHeader, result -> {
        });
    }

    /** Adds a new multitrack project with this title and artist to the playlist. */
    @Override
    public void setHeader(String primaryHeader, String secondaryHeader) {
        // The store's result is ignored here; the new project arrives through the playlist stream.
        store.updateMetadata(playlistId(), primaryHeader, secondaryHeader, result -> {
        });
    }

    /** Puts the loaded mix back to normal speed and pitch with no effects, where it plays; its markers stay. */
    @Override
    public void reset() {
        if (current != null) {
            // The current timeline is passed on, so markers survive the reset.
            player.startPlayback(loadedMixdown(), null, PitchTempo.createDefault(), current.getTrack().getTimeline(), null);
        }
    }

    /** Reads the playlist again, e.g. after the library was restored. */
    @Override
    public void dismissMenu() {
        // Resubscribing also disposes the old stream.
        subscribe(playlistId());
    }

    /** Plays the mix with this id of the current entry, e.g. one of its separated versions. */
    @Override
    public void removeItem(UUID uuid) {
        if (current == null) {
            return;
        }
        // An id not among the current entry's sources is ignored.
        for (Object source : current.getSources()) {
            Mixdown mixdown = (Mixdown) source;
            if (Objects.equals(uuid, mixdown.getUuid())) {
                load(mixdown, null, null);
                return;
            }
        }
    }

    @Override
    public void refresh() {
        showEntries();
    }

    /** Skips to the next entry. */
    @Override
    public void finish() {
        clearState();
    }

    /**
     * Adds files (uri, title, artist) to the playlist; when play is true the first one added plays.
     */
    @Override
    public void addItems(boolean clear, LabelText... items) {
        store.addExports(playlistId(), items, results -> {
            for (Object result : (List) results) {
                TrackEntry entry = (TrackEntry) ((Result) result).getValue();
                if (((Result) result).isSuccess() && entry != null) {
                    // The first added entry plays when clear is true; it loads paused when nothing
                    // is loaded. Otherwise the queue is left alone. In every case only the first
                    // success counts.
                    if (clear || current == null) {
                        play(entry, clear);
                    }
                    return;
                }
            }
            // None could be added: the player shows the first failure (its error view).
            if (!((List) results).isEmpty()) {
                // Only the first result is reported, and only when no result succeeded.
                Result failed = (Result) ((List) results).get(0);
                player.reportError(failed.getError(), failed.getException());
            }
        });
    }

    @Override
    public void replaceItems(UUID uuid, List items) {
        store.addClips(uuid, items);
    }

    /** Selects a playlist as the queue. */
    @Override
    public void toggleItem(UUID uuid) {
        if (!uuid.equals(playlistId())) {
            // Saved before subscribing, because onQueue compares emissions against playlistId.
            settings.setCurrentId(uuid);
            // Both lists are emptied, so the old playlist's entries are not moved through or shown
            // before the new one arrives.
            entries = listed = new ArrayList<>();
            subscribe(uuid);
        }
    }

    /** Adds songs (their media ids) to a playlist, leaving out those it holds already. */
    @Override
    public void selectItems(UUID filter, List sortedBy) {
        store.setSelected(filter, sortedBy, false);
    }

    /** Plays an entry of the queue, as soon as it is listed. */
    @Override
    public void playItem(UUID uuid) {
        TrackEntry entry = find(e -> e.getTrackId().equals(uuid));
        if (entry != null) {
            play(entry, true);
        } else {
            // Left for onQueue, which then loads the entry paused rather than playing it.
            pendingEntry = uuid;
        }
    }

    /** Reloads the current entry from its start. */
    @Override
    public void clearSelection() {
        if (current != null) {
            // Calling play again restarts the entry at 0 and reloads its first mix.
            play(current, playing);
        }
    }

    @Override
    public void moveItem(int index, int shift) {
        // Both arguments are indexes into the sorted list. The second names the entry at the
        // destination, so each must be within range.
        store.moveClip(playlistId(), entries.get(index), entries.get(shift));
    }

    /** Detaches the view, when it is the attached one. */
    @Override
    public void detachListener(Object listener) {
        // Compared by identity, so detaching a view that has already been replaced leaves the new
        // one in place.
        if (view == listener) {
            view = null;
        }
    }

    /** Attaches a view and shows it the queue. */
    @Override
    public void attachListener(Object listener) {
        view = (ItemListener) listener;
        showEntries();
        // Delivers a separation that finished while no view was attached.
        showSeparated();
    }
}
