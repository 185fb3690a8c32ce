/*
 * Operations the recording UI issues, plus observable state and input-level streams.
 */
package com.gartetec.speedadjuster.recording;

import app.library.Observable;

import java.util.UUID;

interface RecordingController {
	void cancel();

	Observable getState();

	void pause();

	void resume();

	void start(String name, UUID playlistId);

	void stop();

	Observable getLevel();
}
