package com.gartetec.speedadjuster.recording;

import playback.service.ErrorCode;

import java.util.UUID;

/** One snapshot of the recording controls, as RecordingControlsAdapter derives it from a RecordingState. */
class SegmentData {
	final boolean recording;
	final boolean blinking;
	final boolean controlsVisible;
	/** Wall-clock time the elapsed-time display counts from. */
	final long elapsedBase;
	final boolean timerRunning;
	final boolean finalising;
	/**
	 * errorDetail is the exception behind error, kept for the text shown to the user.
	 */
	final ErrorCode error;
	final Exception errorDetail;
	final String name;
	/** The saved recording (its uri), set once a recording has finished. */
	final String completedRecording;
	final UUID trackId;

	/**
	 * Immutable: any change in the recording controls needs a new SegmentData.
	 */
	SegmentData(boolean recording, boolean blinking, boolean controlsVisible, long elapsedBase, boolean timerRunning,
			boolean finalising, ErrorCode error, Exception errorDetail, String name, String completedRecording, UUID trackId) {
		this.recording = recording;
		this.blinking = blinking;
		this.controlsVisible = controlsVisible;
		this.elapsedBase = elapsedBase;
		this.timerRunning = timerRunning;
		this.finalising = finalising;
		this.error = error;
		this.errorDetail = errorDetail;
		this.name = name;
		this.completedRecording = completedRecording;
		this.trackId = trackId;
	}
}
