package com.gartetec.speedadjuster.persistence.roomdb;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Matches settings that refer to the same track as criteria, as decided by SongBundle.isSameTrack.
 */
public final class SongCriteriaPredicate implements Predicate<TrackSettings> {

    public final TrackEntry criteria;

    public SongCriteriaPredicate(TrackEntry input) {
        criteria = input;
    }

    /**
     * These forward to the desugared default Predicate methods.
     */
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public boolean test(TrackSettings song) {
        return SongBundle.isSameTrack(criteria, song);
    }
}
