/*
 * Contract shared by the recorder variants: prepare starts capture, pause and resume toggle it,
 * and stopAndSave, cancel or release end it.
 */
package com.gartetec.speedadjuster.recording;

import app.effects.params.Result;

import android.content.Context;
import android.net.Uri;

public interface AudioRecorder {
	void cancel();

	void pause();

	Result prepare();

	void release();

	void resume();

	Uri stopAndSave(Context context);

	interface AmplitudeListener {
		void onLevel(double level);
	}
}
