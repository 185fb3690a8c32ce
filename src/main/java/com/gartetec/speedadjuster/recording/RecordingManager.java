/*
 * Runs the recording lifecycle on a single worker thread and publishes its progress as LiveData
 * state and level values. Each public call only queues work on the executor, so operations run one
 * at a time in call order, and recorder and activeId are touched only from that thread.
 * startRecording picks a recorder implementation by API level and prepares it. stopRecording
 * finalises the recorder and posts either a finished state with the saved Uri or an error.
 */
package com.gartetec.speedadjuster.recording;

import livedata.LiveDataObservable;
import app.effects.params.Result;
import app.library.Observable;
import app.resources.TempFiles;
import playback.service.ErrorCode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class RecordingManager implements RecordingController {
	private final MutableLiveData stateData = new MutableLiveData();
	private final MutableLiveData levelData = new MutableLiveData();
	private UUID activeId;
	private AudioRecorder recorder;
	/**
	 * One thread with a queue of 20; when 20 tasks are already waiting, execute throws
	 * RejectedExecutionException under the default policy.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<>(20));
	private final Context context;

	RecordingManager(Context context) {
		this.context = context;
	}

	private void cancelRecording() {
		if (recorder != null) {
			recorder.cancel();
			recorder = null;
			resetState();
		}
	}

	private void pauseRecording() {
		if (recorder != null) {
			recorder.pause();
			// The paused state is derived from the current state value.
			stateData.postValue(RecordingState.paused((RecordingState) stateData.getValue()));
		}
	}

	private void releaseRecording() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		// Unlike cancel, the reset is posted even when no recorder exists.
		resetState();
	}

	private void resumeRecording() {
		if (recorder != null) {
			recorder.resume();
			stateData.postValue(RecordingState.resume((RecordingState) stateData.getValue()));
		}
	}

	private void startRecording(UUID playlistId, String name) {
		RecordingState state = (RecordingState) stateData.getValue();
		// A start while already recording is ignored, and the current recorder stays in place.
		if (state != null && state.status == RecordingState.Status.RECORDING) {
			return;
		}
		activeId = playlistId;
		// API 29 and later write through MediaStore, API 24 to 28 write to a file, and older
		// versions use MediaAudioRecorder with TempFiles.recordingDir.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			recorder = new MediaStoreRecorder(context, name, levelData::postValue);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			recorder = new FileRecorder(name, levelData::postValue);
		} else {
			recorder = new MediaAudioRecorder(name, levelData::postValue, TempFiles.recordingDir(context));
		}
		try {
			Result prepared = recorder.prepare();
			String filename = (String) prepared.getValue();
			// On failure the error is set; otherwise a start state uses the returned
			// name or the requested one.
			if (!prepared.isSuccess()) {
				setError(prepared.getError(), prepared.getException());
			} else {
				stateData.postValue(RecordingState.start(filename != null ? filename : name));
			}
		} catch (Exception exc) {
			setError(null, exc);
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			// Finalising is posted before stopAndSave so the UI shows it while saving runs.
			stateData.postValue(RecordingState.finalising());
			onRecordingFinished(recorder.stopAndSave(context), activeId);
			// The recorder is dropped whether saving succeeded or not, so a later stop does
			// nothing.
			recorder = null;
			activeId = null;
		}
	}

	private void onRecordingFinished(Uri recording, UUID playlistId) {
		if (recording != null) {
			stateData.postValue(RecordingState.finished(recording.toString(), playlistId));
			// -100 is posted as the resting level after a finish, a reset or an error.
			levelData.postValue(-100.0);
		} else {
			// A null Uri means stopAndSave saved nothing, and this is reported as NoRecording.
			setError(new ErrorCode.NoRecording(), null);
		}
	}

	private void resetState() {
		stateData.postValue(RecordingState.stop());
		levelData.postValue(-100.0);
	}

	private void setError(ErrorCode code, Exception exc) {
		stateData.postValue(RecordingState.failed(code, exc));
		levelData.postValue(-100.0);
	}

	@Override public void cancel() {
		executor.execute(this::cancelRecording);
	}

	/**
	 * Each call wraps the same LiveData in a new observable.
	 */
	@Override public Observable getState() {
		return new LiveDataObservable(stateData);
	}

	@Override public void pause() {
		executor.execute(this::pauseRecording);
	}

	@Override public void resume() {
		executor.execute(this::resumeRecording);
	}

	@Override public void start(String name, UUID playlistId) {
		executor.execute(() -> startRecording(playlistId, name));
	}

	public void releaseAll() {
		executor.execute(this::releaseRecording);
	}

	@Override public void stop() {
		executor.execute(this::stopRecording);
	}

	@Override public Observable getLevel() {
		return new LiveDataObservable(levelData);
	}
}
