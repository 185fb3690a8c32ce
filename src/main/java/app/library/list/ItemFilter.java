/*
 * Tests each track entry with QueuePresenter.sameTrack against the entry given at construction, so
 * it can serve as a Predicate.
 */
package app.library.list;

import app.effects.params.TrackEntry;

import java.util.function.Predicate;

public final class ItemFilter implements Predicate<TrackEntry> {
    public final TrackEntry entry;
    public ItemFilter(TrackEntry entry) { this.entry = entry; }
    @Override
    public final boolean test(TrackEntry targetEntry) {
        return QueuePresenter.sameTrack(entry, targetEntry);
    }
}
