package M3;

import app.effects.params.Track2;

import java.util.function.Predicate;

/**
 * Accepts a Track2 whose value lies within the inclusive range; any other object type throws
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
        return TrackAdapter.inRange(start, end, (Track2) obj);
    }
}
