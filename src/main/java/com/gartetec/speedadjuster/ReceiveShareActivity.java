/*
 * Forwards shared audio to MainActivity as an ACTION_VIEW intent and finishes immediately, so this
 * activity never shows anything. Both onCreate and onNewIntent run the same handling and then
 * finish.
 */
package com.gartetec.speedadjuster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ReceiveShareActivity extends AppCompatActivity {

	/**
	 * For a single share, the stream URI becomes the intent data. For multiple shares, only the
	 * MIME type is set, and the URI list travels in the extras copied from the activity's launch
	 * intent.
	 */
	private void handleShareIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			// Single file sent
			final Uri sourceUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (sourceUri != null) {
				Intent startIntent = new Intent(this, MainActivity.class);
				// Brings an existing MainActivity to the top and delivers the intent to it instead
				// of stacking a new one.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startIntent.putExtras(getIntent().getExtras());
				startIntent.setAction(Intent.ACTION_VIEW);
				startIntent.setDataAndType(sourceUri, intent.getType());
				startActivity(startIntent);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			// Multiple files sent
			final ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null) {
				Intent startIntent = new Intent(this, MainActivity.class);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startIntent.putExtras(getIntent().getExtras());
				startIntent.setAction(Intent.ACTION_VIEW);
				startIntent.setType(intent.getType());
				startActivity(startIntent);
			}
		}
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		handleShareIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		finish();
	}
}
