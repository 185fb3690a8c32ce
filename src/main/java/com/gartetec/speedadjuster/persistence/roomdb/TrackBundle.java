package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.List;

/**
 * Plain holder for the four lists loaded for one track. The lists are kept as passed, with no copy
 * and no null check.
 */
public class TrackBundle {
    public final List markers;

    public final List trackConfigs;

    public final List loops;

    public final List trackSlots;

    TrackBundle(List markers, List trackConfigs, List loops, List trackSlots) {
        this.markers = markers;
        this.trackConfigs = trackConfigs;
        this.loops = loops;
        this.trackSlots = trackSlots;
    }
}
