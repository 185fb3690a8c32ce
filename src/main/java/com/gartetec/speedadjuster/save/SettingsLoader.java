/*
 * Loads the saved settings for one audio file from the store and hands each result to the attached
 * view. Loading starts in the constructor, so a result that arrives before attachView is dropped
 * by the null check. refresh passes a list to the store and then loads again.
 */
package com.gartetec.speedadjuster.save;

import presentation.SongsPresenter;
import presentation.SongsView;

import app.effects.params.UniqueId;

import app.library.ProjectStore;

import java.util.List;

public class SettingsLoader implements SongsPresenter {

    private final UniqueId audioFileId;
    private final ProjectStore repository;
    private SongsView view;

    SettingsLoader(final ProjectStore repository, UniqueId audioFileId) {

        this.repository = repository;
        this.audioFileId = audioFileId;

        this.observeSongs();
    }

    /**
     * Load the saved settings of the audio file and pass them to the view.
     */
    private void observeSongs() {

        this.repository.detachEffect(this.audioFileId, result -> {

            if (this.view != null) this.view.onSongs((List) result);
        });
    }

    @Override
    public void refresh(List songs) {

        // Once the store's callback fires, the list is loaded afresh and pushed to the view.
        this.repository.refreshAll(
                songs,
               ignored -> this.observeSongs());
    }

    @Override
    public void attachView(SongsView view) {

        this.view = view;
    }
}
