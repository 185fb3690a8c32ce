/*
 * Records microphone audio as AAC in an MPEG-4 file created through FileUtils, and feeds amplitude
 * readings to a listener through an AmplitudeMonitor started once capture begins. prepare creates
 * the file, configures and starts MediaRecorder, and returns the file's base name. stopAndSave
 * stops capture and hands the file to MediaScanner for a Uri. cancel deletes the file, while
 * release only frees resources. Each ending path stops the monitor before touching the recorder.
 */
package com.gartetec.speedadjuster.recording;

import app.effects.params.Result;
import app.media.FileUtils;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

class FileRecorder implements AudioRecorder {
	private final String fileName;
	private MediaRecorder mediaRecorder;
	private AmplitudeMonitor monitor;
	private File outputFile;
	private final AmplitudeListener listener;

	FileRecorder(String fileName, AmplitudeListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	@Override public synchronized void cancel() {
		if (monitor != null) {
			monitor.stopSampling();
		}
		monitor = null;
		// No output file means prepare never got past file creation or release already ran, so
		// there is nothing to free or delete.
		if (outputFile == null) {
			return;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		outputFile.delete();
	}

	@Override public synchronized void pause() {
		if (mediaRecorder != null) {
			mediaRecorder.pause();
		}
	}

	@Override public Result prepare() {
		Result createOutput = FileUtils.createSongFile(fileName);
		outputFile = (File) createOutput.getValue();
		// A success that carries no File value is also treated as a failure.
		if (!createOutput.isSuccess() || outputFile == null) {
			return Result.copyFailure(createOutput);
		}
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioEncodingBitRate(32000);
			mediaRecorder.setAudioSamplingRate(44100);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException exc) {
			// Release is wrapped so that a second error during cleanup cannot replace the original
			// exception returned below.
			try {
				mediaRecorder.release();
			} catch (Exception ignored) {
			}
			mediaRecorder = null;
			outputFile.delete();
			return Result.failure(null, exc);
		}
		monitor = new AmplitudeMonitor(mediaRecorder, listener);
		monitor.start();
		String name = outputFile.getName();
		// Returns the name without its extension; for example, "Take 2.m4a" gives "Take 2".
		return Result.success(name.substring(0, name.lastIndexOf('.')));
	}

	@Override public void release() {
		if (monitor != null) {
			monitor.stopSampling();
		}
		monitor = null;
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// Unlike cancel, release leaves the file on disk and only forgets it.
		outputFile = null;
	}

	@Override public synchronized void resume() {
		if (mediaRecorder != null) {
			mediaRecorder.resume();
		}
	}

	@Override public synchronized Uri stopAndSave(Context context) {
		if (monitor != null) {
			monitor.stopSampling();
			monitor = null;
		}
		if (mediaRecorder != null && outputFile != null) {
			try {
				// If stop throws, the file is deleted and null is returned. On both paths the
				// finally block releases the recorder and clears the field.
				mediaRecorder.stop();
				return new MediaScanner().scan(context, outputFile);
			} catch (RuntimeException stopEx) {
				outputFile.delete();
				outputFile = null;
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		return null;
	}
}
