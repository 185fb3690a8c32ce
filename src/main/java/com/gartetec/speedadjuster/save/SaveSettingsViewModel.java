package com.gartetec.speedadjuster.save;

import app.effects.params.PitchTempo;
import app.effects.params.Track3;
import app.effects.params.Timeline;

import presentation.ParamFormatter;
import presentation.SaveSettingsView;
import presentation.SettingsPresenter;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;

import java.util.ArrayList;

public class SaveSettingsViewModel extends BaseObservable implements SaveSettingsView {

    private final OnDoneListener finishListener;
    private final ParamFormatter formatter;
    public final ObservableField title = new ObservableField();
    public final ObservableField artist = new ObservableField();
    public final ObservableField pitchText = new ObservableField();
    public final ObservableField tempoText = new ObservableField();
    public final ObservableField summary = new ObservableField();

    public final MutableLiveData songs = new MutableLiveData();

    private final SettingsPresenter presenter;

    public SaveSettingsViewModel(
            final SettingsPresenter presenter,
            final OnDoneListener finishListener,
            final ParamFormatter formatter) {

        this.presenter = presenter;
        this.finishListener = finishListener;
        this.formatter = formatter;
    }

    public interface OnDoneListener {

        void onDone();
    }

    @Override
    public void close() {

        this.finishListener.onDone();
    }

    @Override
    public void showSong(Track3 song) {

        this.title.set(song.getTitle());
        this.artist.set(song.getArtist());

        PitchTempo paramSet = song.getPitchSettings();

        this.pitchText.set(this.formatter.formatPitch(paramSet.getPitch()));
        this.tempoText.set(this.formatter.formatTempo(paramSet.getTempo()));
        Timeline descriptors = song.getTimeline();
        // A copy is wrapped read-only, so observers cannot change the timeline's own segment list.
        this.songs.m(Collections.unmodifiableList(new ArrayList<>(descriptors.getSegments())));

        // The summary lists tempo before pitch. It is also the title passed to save.
        this.summary.set(String.format("%s, %s",
                this.formatter.formatTempo(paramSet.getTempo()),
                this.formatter.formatPitch(paramSet.getPitch())));
    }

    public void save() {

        this.presenter.save((String) this.summary.get());
    }
}
