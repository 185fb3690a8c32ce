/*
 * Tests each track entry against the stored query string through QueuePresenter.matchesUri, so it
 * can serve as a Predicate.
 */
package app.library.list;

import app.effects.params.TrackEntry;

import java.util.function.Predicate;

public final class QueryFilter implements Predicate<TrackEntry> {
    public final String query;
    public QueryFilter(String query) { this.query = query; }
    @Override
    public final boolean test(TrackEntry entry) {
        return QueuePresenter.matchesUri(query, entry);
    }
}
