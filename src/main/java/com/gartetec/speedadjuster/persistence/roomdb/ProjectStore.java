package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Mixdown;
import model.ProcessingOptions;
import app.effects.params.UniqueId;

import d4.g_2;

import java.util.UUID;

/**
 * Storage interface for processing projects and their queued jobs; the observe methods return live
 * streams.
 */
public interface ProjectStore {

    SongEntityHolder getDao();

    void clearAll();

    androidx.lifecycle.v_2 observeProjects();

    void setStatus(UUID uuid, int status);

    g_2 observeProject(UniqueId uniqueId);

    void removeProject(UUID uno);

    androidx.lifecycle.v_2 observeProjectState(UniqueId uniqueId, ProcessingOptions options);

    androidx.lifecycle.v_2 observeProjectStates(UniqueId file, Mixdown.Quality... quality);

    void insertJob(PendingJob item);

    void renameProject(UUID uno, String name);

    int countItems(UUID uno);
}
