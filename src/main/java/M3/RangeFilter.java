package M3;

import app.effects.params.TimelineItem;

import java.util.function.Predicate;

/**
 * Accepts a TimelineItem whose value lies within the inclusive range; any other object type throws
 * ClassCastException.
 */
public final class RangeFilter implements Predicate {
    public final double start;
    public final double end;

    public RangeFilter(double start, double end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean test(Object obj) {
        return TrackAdapter.inRange(start, end, (TimelineItem) obj);
    }
}
