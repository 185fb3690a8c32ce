/*
 * Declares a public store contract for projects: lookup, status and name changes, removal, job
 * insertion and item counts, with changes observed through LiveData or an RxJava Observable.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Mixdown;
import app.effects.params.Quality;
import app.effects.params.UniqueId;

import io.reactivex.rxjava3.core.Observable;

import java.util.UUID;

public interface ProjectStore {

    SongEntityHolder getDao();

    void clearAll();

    androidx.lifecycle.LiveData<java.util.List<SongEntityHolder>> observeProjects();

    void setStatus(UUID uuid, int status);

    Observable<Integer> observeProject(UniqueId uniqueId);

    void removeProject(UUID uno);

    androidx.lifecycle.LiveData observeProjectState(UniqueId uniqueId, Quality options);

    /**
     * The varargs form accepts zero or more quality values in one call.
     */
    androidx.lifecycle.LiveData observeProjectStates(UniqueId file, Mixdown.Quality... quality);

    void insertJob(PendingJob item);

    void renameProject(UUID uno, String name);

    int countItems(UUID uno);
}
