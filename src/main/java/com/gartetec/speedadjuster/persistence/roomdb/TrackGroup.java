/*
 * Holds a stem request with its track entries; getSortedEntries sorts that list in place by the
 * entries' kind ordinal and returns it.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.Comparator;

import java.util.Collections;
import java.util.List;

class TrackGroup {
    StemRequest track;

    public List<TrackEntry> entries;

    public List<TrackEntry> getSortedEntries() {
        Collections.sort(entries, Comparator.comparingInt(x -> x.track.getKind().ordinal()));

        return entries;
    }
}
