package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.List;

/**
 * Plain holder for the four lists loaded for one track. The lists are kept as passed, with no copy
 * and no null check.
 */
public class TrackBundle {
    public final List<AudioFileRecord> markers;

    public final List<SongBundle> trackConfigs;

    public final List<SongBundle> loops;

    public final List<ProjectWithItems> trackSlots;

    TrackBundle(List<AudioFileRecord> markers, List<SongBundle> trackConfigs, List<SongBundle> loops, List<ProjectWithItems> trackSlots) {
        this.markers = markers;
        this.trackConfigs = trackConfigs;
        this.loops = loops;
        this.trackSlots = trackSlots;
    }
}
