/*
 * Initialises the application: loads the native audio library when the class loads, then in
 * onCreate sets up billing and the default pitch algorithm. It also resets the repository for old
 * installs, schedules a startup task and clears temporary files.
 */
package com.gartetec.speedadjuster;

import android.content.Context;

import app.library.PlaybackController;
import app.resources.AppBase;
import app.resources.TempFiles;
import app.sollelia.PitchAlgorithmPrefs;
import app.version.VersionPrefs;

import com.gartetec.speedadjuster.processor.AudioProcessor;

public class UptempoApplication extends AppBase {

	static {
		// Runs once when the class loads, before onCreate.
		AudioProcessor.loadNativeLibrary();
	}

	private Object runStartupTask() {
		// Builds a repository and releases it straight away; the null is the task's result.
		ServiceLocator.createRepository(this).release();
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Loads the AsyncTask class before super.onCreate, ignoring any failure.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {}
		super.onCreate();

		// The key is the concatenation of four parts in this exact order; changing any part or the
		// order changes the key.
		ServiceLocator.initBillingClient(this, "go_pro",
				"Q0ZZU1t5VVtUcHNocnB1WidoEGNjcmFjZ2Znamt6FGxjZnlzcVR/dndmfXhWWXYFUH0DLyoxEnF2ISIfDg14IzgoKjIxMiEbbwAePyAMGTVOeTBAUEd0clJiWGV9amU5fldjKnBELm5h"
						+ MainActivity.getEncodedConfig() + getEncodedPayload()
						+ "V0fTlNgf14NAlcFE0EPa10IdU8JJhY1Ey0uFg9+cmQCfTQNPT5nFSM9ETkxKWw1ZWlSYFFPZ39OTGdPYWE4eng+YFVlXHZFZWBRXVtKXV8=");

		Context appContext = getApplicationContext();
		new PitchAlgorithmPrefs(appContext).ensureDefaultPitchAlgorithm();

		VersionPrefs upgradeHelper = new VersionPrefs(this);
		// Applies only when the stored last version code is 83 or lower. The reset runs on a plain
		// new thread, not on the task executor.
		if (upgradeHelper.getLastVersionCode() <= 83) {
			// Reset the repository on a background thread.
			PlaybackController repository = ServiceLocator.createRepository(this);
			new Thread(() -> {
				repository.reset();
			}).start();
		}

		// Run the startup task on the task executor.
		ServiceLocator.getTaskExecutor().execute(this::runStartupTask, null);

		// Clear temporary files.
		TempFiles.clearTempFiles(this);
	}

	private String getEncodedPayload() {
		return "3VwU2lRbl58XkFeaUpJaGYCe3UHXWJ1dwpfDUR8TjgYLywwdSwEMhA4BDUdHAwTOQEEBgcXIDADbwkfKG9wa" +
				"1p+S0JdOl85cV5fY1lSXWE4X1JvI1ord2EsSnBuVntKTWxPbh8bcAFPW";
	}
}
