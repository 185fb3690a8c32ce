package com.gartetec.speedadjuster.save;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import app.ui.binding.ToolbarListBinding;

import list.ItemRecyclerAdapter;
import list.SelectionController;
import list.SelectionListAdapter;

import app.effects.params.MediaItem;
import app.effects.params.Track3;
import app.effects.params.Sourced;
import app.effects.params.UniqueId;

import presentation.SongsPresenter;
import presentation.SongsView;

import app.resources.ThemeHelper;

import app.ui.ConfirmationDialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;
import java.util.UUID;

public class LoadSettingsActivity extends AppCompatActivity implements SongsView {

	private static final String EXTRA_SONG_RESULT = "song_result";
	private static final String EXTRA_SONG_ID = "audiofileid";
    private static final String EXTRA_SONG_TITLE = "song_title";
    private static final String EXTRA_SONG_ARTIST = "song_artist";

	private SongsPresenter presenter;
	private SelectionListAdapter adapter;
 
    public static Intent createIntent(final Context context, final MediaItem song) {

    	Intent intent = new Intent(context, LoadSettingsActivity.class);
        intent.putExtra(EXTRA_SONG_ID, song.getId().toString());
        intent.putExtra(EXTRA_SONG_TITLE, song.getTitle());
        intent.putExtra(EXTRA_SONG_ARTIST, song.getArtist());
        
        return intent;
    }

	/**
	 * The result is too large or not parcelable for an Intent extra, so it is parked in the event
	 * bus under a random key. Only the key travels back to the caller.
	 */
	private void returnResult(View view, Sourced source) {
		
		final String key = UUID.randomUUID().toString();
        ServiceLocator.getEventBus().put(key, source.getTrack());
		
    	setResult(RESULT_OK, new Intent()
    		.putExtra(EXTRA_SONG_RESULT, key));
    	finish();
    }

	private void showSongs(List songs) {
	
	    this.presenter.refresh(songs);
	}

    private void postSongsToUi(final List songs) {

        // The list is replaced only after the user confirms.
        ConfirmationDialogs.showConfirmation(this, () -> LoadSettingsActivity.this.showSongs(songs));
    }

	/**
	 * Returns null if the key is missing or already taken from the bus. The caller must read it
	 * from the same process that wrote it.
	 */
	public static Track3 getResultSettings(final Intent intent) {

        final String key = intent.getStringExtra(EXTRA_SONG_RESULT);
        return (Track3) ServiceLocator.getEventBus().get(key);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate inflates any views.
        ThemeHelper.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        
        final ToolbarListBinding binding = DataBindingUtil.setContentView(this, R.layout.refresh_list);

        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.r(true);
        }
        
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        this.adapter = new SelectionListAdapter(
        		new SelectableSongViewHolder.SelectableSongFactory(1),
				(view, source) -> this.returnResult(view, (Sourced) source),
                (item, queryText) -> true);

        final SelectionController selectionController = new SelectionController(
    		this.adapter,
			this,
			this,
            LoadSettingsActivity.this::postSongsToUi,
            (data) -> true);

        final ItemRecyclerAdapter recyclerAdapter = new ItemRecyclerAdapter().attach(selectionController);
        binding.recyclerView.setAdapter(recyclerAdapter);
        
        binding.recyclerView.setEmptyView(binding.emptyView);

        final String audioId = getIntent().getStringExtra(EXTRA_SONG_ID);
        // Without a song id there is nothing to load; the activity closes before the presenter is
        // created.
        if (audioId == null) {

        	finish();
        	return;
        }

		// SettingsLoader starts loading in its constructor. A result arriving before attachView
		// below is dropped, because the view is still null.
		this.presenter = new SettingsLoader(ServiceLocator.getTrackRepository(this), UniqueId.parse(audioId));
		this.presenter.attachView(this);

        final String songTitle = getIntent().getStringExtra(EXTRA_SONG_TITLE);
        final String songArtist = getIntent().getStringExtra(EXTRA_SONG_ARTIST);

        if (songTitle != null) binding.subtitleView.setText(songTitle);
        // Artist goes in the title view and song title in the subtitle; both are skipped if the
        // extra is missing.
        if (songArtist != null) binding.titleView.setText(songArtist);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        final int id = menuItem.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

	@Override
	public void onSongs(List result) {
		
		this.adapter.setItems(result);
	}
}
