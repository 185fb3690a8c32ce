package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.List;

/**
 * Plain holder for the four backup sections. The lists are kept as passed, with no copy
 * and no null check.
 */
public class TrackBundle {
    public final List<AudioFileRecord> audioFiles;

    public final List<SongBundle> recents;

    public final List<SongBundle> saved;

    public final List<ProjectWithItems> playlists;

    TrackBundle(List<AudioFileRecord> audioFiles, List<SongBundle> recents, List<SongBundle> saved, List<ProjectWithItems> playlists) {
        this.audioFiles = audioFiles;
        this.recents = recents;
        this.saved = saved;
        this.playlists = playlists;
    }
}
