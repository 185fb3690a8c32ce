package com.gartetec.speedadjuster.save;

import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.db.DatabaseHolder;
import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Sourced;
import app.effects.params.Timeline;
import app.library.LibraryService;
import app.library.Track2;
import app.playback.SongData;
import app.tasks.ExecutorTaskRunner;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDbProvider;
import presentation.SpeedFormatter;

/** Save screen's presenter and view model, then the load screen's presenter, over a fresh songs.db. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadSettingsTest {

    @Test
    public void savedSettingsAreListedForTheirFileAndDeletedFromTheList() throws Exception {
        DatabaseHolder holder = RoomDbProvider.create(RuntimeEnvironment.getApplication(), null, null);
        MediaItem.UriMediaItem file = Executors.newSingleThreadExecutor().submit(() -> holder.getCatalogDao().add(
                new Track2(7, "content://media/7", "Song", "Artist", null, null, -1, null, -1, "audio/mpeg", null, null,
                        null))).get();
        LibraryService repository = new LibraryService(holder.getCatalogDao(), holder.getStateDao(),
                holder.getLibraryDao(), holder.getPlaybackDao(), new ExecutorTaskRunner(Executors.newSingleThreadExecutor()));
        PitchTempo pitch = new PitchTempo(EffectJson.createDefaultChain(new Timeline(), 250, 0.85, false, 200,
                false, EqSettings.of(3, new double[]{0, 0, 0, 0, 0}), 0, true, true), true);

        boolean[] closed = {false};
        SaveSongPresenter presenter = new SaveSongPresenter(repository,
                SongData.createNew(new Mixdown(file), pitch, new Timeline(), 0));
        SaveSettingsViewModel viewModel = new SaveSettingsViewModel(presenter, () -> closed[0] = true,
                new SpeedFormatter("%+.1f st", "%d%%"));
        presenter.attachView(viewModel);
        assertEquals("85%, +2.5 st", viewModel.summary.get());
        viewModel.save();
        waitFor(() -> closed[0]);

        List<Object> shown = new ArrayList<>();
        SettingsLoader loader = new SettingsLoader(repository, file.getId());
        loader.attachView(songs -> { shown.clear(); shown.addAll(songs); });
        waitFor(() -> shown.size() == 1);
        Sourced saved = (Sourced) shown.get(0);
        assertEquals("85%, +2.5 st", saved.getLabel());
        assertEquals(250, saved.getTrack().getPitchSettings().getPitch());

        // refresh gets the keys of the entries picked for deletion, then lists again
        loader.refresh(new ArrayList<>(List.of(saved.getTrack().getUniqueId())));
        waitFor(() -> shown.isEmpty());
    }
}
