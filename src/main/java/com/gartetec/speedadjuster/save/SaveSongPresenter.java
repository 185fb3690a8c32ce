/*
 * Holds one track and its store, and shows the track as soon as a view is attached. On save it
 * exports the track under the given title and closes the view when the export callback fires.
 */
package com.gartetec.speedadjuster.save;

import presentation.SaveSettingsView;
import presentation.SettingsPresenter;

import app.effects.params.Track3;

import app.library.ProjectStore;

public class SaveSongPresenter implements SettingsPresenter {

    private final Track3 song;
    private final ProjectStore repository;
    private SaveSettingsView view;

    SaveSongPresenter(final ProjectStore repository, final Track3 song) {

        this.repository = repository;
        this.song = song;
    }

    @Override
    public void save(String title) {

        // The view is checked because save can run before attachView. The callback's result is
        // ignored.
        this.repository.shareExport(this.song, title, (ignored) -> {

            if (this.view != null) this.view.close();
        });
    }

    @Override
    public void attachView(SaveSettingsView createDialog) {

        this.view = createDialog;
        this.view.showSong(this.song);
    }
}
