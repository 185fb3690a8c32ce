/*
 * Passes the stored UniqueId and each track entry to QueuePresenter.matchesSourceId and returns
 * its result, so it can serve as a Predicate.
 */
package app.library.list;

import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;

import java.util.function.Predicate;

public final class TagFilter implements Predicate<TrackEntry> {
    public final UniqueId id;
    public TagFilter(UniqueId id) { this.id = id; }
    @Override
    public final boolean test(TrackEntry entry) {
        return QueuePresenter.matchesSourceId(id, entry);
    }
}
