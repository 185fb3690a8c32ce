/*
 * Predicate over TrackSettings that matches when SongBundle.isSameTrack holds between the stored
 * TrackEntry and the tested value. The raw-typed and, or and negate only forward to the Predicate
 * defaults.
 */
package com.gartetec.speedadjuster.persistence.roomdb;


import java.util.function.Predicate;

public final class SongCriteriaPredicate implements Predicate<TrackSettings> {

    public final TrackEntry criteria;

    public SongCriteriaPredicate(TrackEntry input) {
        criteria = input;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public boolean test(TrackSettings song) {
        return SongBundle.isSameTrack(criteria, song);
    }
}
