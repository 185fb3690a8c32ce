/*
 * Shows a track's title, pitch, tempo and timeline segments, and lets the user save it. The track
 * arrives through the shared event bus under a key passed in the intent. onCreate builds a
 * SaveSongPresenter and a SaveSettingsViewModel, then attaches the model so the presenter fills
 * it. It also feeds the model's segment list into a RecyclerView. Save goes through the model, and
 * the model's done callback finishes the activity.
 */
package com.gartetec.speedadjuster.save;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import app.ui.binding.EditFormBinding;

import app.list.ItemListAdapter;
import app.list.SectionedAdapter;

import app.effects.params.Track3;

import presentation.SettingsPresenter;
import presentation.SpeedFormatter;

import app.resources.ThemeHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.UUID;

public class SaveSettingsActivity extends AppCompatActivity {

    private static final String EXTRA_SONG = "song";

    private SaveSettingsViewModel viewModel;

    public static Intent createIntent(final Context context, final Track3 songResult) {

        Intent intent = new Intent(context, SaveSettingsActivity.class);
        // The track is stored in the event bus under a random key, and only that key string
        // travels in the intent.
        final String key = UUID.randomUUID().toString();
        ServiceLocator.getEventBus().put(key, songResult);
        intent.putExtra(EXTRA_SONG, key);

        return intent;
    }

    private void onCancel(final View view) {

        this.finish();
    }

    private void onSaveClicked(View view) {

        if (this.viewModel != null) this.viewModel.save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        EditFormBinding binding = DataBindingUtil.setContentView(this, R.layout.edit_form);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onCancel);
        toolbar.setTitle(this.getTitle());

        String songId = this.getIntent().getStringExtra(EXTRA_SONG);
        final Track3 song = (Track3) ServiceLocator.getEventBus().get(songId);
        // A missing key yields null, and the activity closes before the presenter and list are set
        // up.
        if (song == null) {

            this.finish();
            return;
        }

        SettingsPresenter presenter = new SaveSongPresenter(ServiceLocator.getTrackRepository(this), song);
        // Passing finish as the done listener lets the model close the screen when the presenter
        // calls close.
        this.viewModel = new SaveSettingsViewModel(presenter, this::finish, new SpeedFormatter(
            this.getString(R.string.pitch_of_tempo),
            "%d%%"));
        presenter.attachView(this.viewModel);

        binding.setViewModel(this.viewModel);

        final RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Segment rows show their time relative to the timeline's start, which the factory gives
        // to every holder. No click handler is supplied.
        final ItemListAdapter adapter =  new ItemListAdapter(
                new SongViewHolder.SongViewHolderFactory(1, song.getTimeline().getStartMillis()),
                null);

        final RecyclerView.Adapter sectionAdapter = new SectionedAdapter().addSection(adapter);
        recyclerView.setAdapter(sectionAdapter);

        // Observing with this activity as lifecycle owner ties updates to its lifetime. Each
        // posted list replaces the adapter's items.
        this.viewModel.songs.observe(this, items -> adapter.setItems((List) items));

        findViewById(R.id.save_button).setOnClickListener(this::onSaveClicked);
    }
}
