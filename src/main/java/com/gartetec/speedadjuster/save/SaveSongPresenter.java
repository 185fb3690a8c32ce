package com.gartetec.speedadjuster.save;

import presentation.SaveSettingsView;
import presentation.SettingsPresenter;

import model.SongSettings;

import app.library.ProjectStore;

public class SaveSongPresenter implements SettingsPresenter {

    private final SongSettings song;
    private final ProjectStore repository;
    private SaveSettingsView view;

    SaveSongPresenter(final ProjectStore repository, final SongSettings song) {

        this.repository = repository;
        this.song = song;
    }

    @Override
    public void save(String title) {

        this.repository.shareExport(this.song, title, (ignored) -> {

            // The view closes only after the export callback, so a slow save keeps the screen
            // open.
            if (this.view != null) this.view.close();
        });
    }

    @Override
    public void attachView(SaveSettingsView createDialog) {

        this.view = createDialog;
        // The song is pushed as soon as a view attaches; the view must be ready to render at this
        // point.
        this.view.showSong(this.song);
    }
}
