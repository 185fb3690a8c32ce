/*
 * Records AAC audio in MPEG-4 into a MediaStore entry made by MediaStoreHelper, for API 29 and
 * later. prepare creates the entry, opens a write descriptor on it, configures and starts
 * MediaRecorder on that descriptor, and starts an AmplitudeMonitor for level callbacks.
 * stopAndSave stops capture, publishes the pending entry and returns its Uri. cancel deletes the
 * entry, while release frees the recorder and closes the descriptor without deleting anything. The
 * descriptor stays open for the whole recording because the recorder writes through it.
 */
package com.gartetec.speedadjuster.recording;

import app.effects.params.Result;
import app.media.MediaStoreHelper;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;

import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.Q)
class MediaStoreRecorder implements AudioRecorder {
	private final Context context;
	private final String fileName;
	private final AmplitudeListener listener;
	private AmplitudeMonitor worker;
	private MediaRecorder mediaRecorder;
	private ParcelFileDescriptor descriptor;
	private Uri outputUri;

	MediaStoreRecorder(Context context, String fileName, AmplitudeListener listener) {
		this.context = context;
		this.fileName = fileName;
		this.listener = listener;
	}

	@Override public synchronized void cancel() {
		if (worker != null) {
			worker.stopSampling();
		}
		worker = null;
		// Without an output Uri there is no entry to delete.
		if (outputUri == null) {
			return;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		MediaStoreHelper.deleteUri(context, outputUri);
	}

	@Override public synchronized void pause() {
		if (mediaRecorder != null) {
			mediaRecorder.pause();
		}
	}

	@Override public Result prepare() {
		Result createOutput = MediaStoreHelper.createMusicOutput(context, "Recordings", fileName, "m4a");
		outputUri = (Uri) createOutput.getValue();
		if (!createOutput.isSuccess() || outputUri == null) {
			return Result.copyFailure(createOutput);
		}
		Result descriptorResult = MediaStoreHelper.openWriteDescriptor(context, outputUri);
		descriptor = (ParcelFileDescriptor) descriptorResult.getValue();
		if (!descriptorResult.isSuccess() || descriptor == null) {
			// The new entry is removed when no descriptor can be opened, so this failed prepare
			// leaves no empty item behind.
			MediaStoreHelper.deleteUri(context, outputUri);
			return Result.copyFailure(descriptorResult);
		}
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(descriptor.getFileDescriptor());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioEncodingBitRate(32000);
			mediaRecorder.setAudioSamplingRate(44100);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException exc) {
			// Release is wrapped so a cleanup error cannot replace the exception returned below,
			// and the half-created entry is deleted.
			try {
				mediaRecorder.release();
			} catch (Exception ignored) {
			}
			MediaStoreHelper.deleteUri(context, outputUri);
			mediaRecorder = null;
			return Result.failure(null, exc);
		}
		worker = new AmplitudeMonitor(mediaRecorder, listener);
		worker.start();
		// Returns the requested name unchanged, not one derived from the entry.
		return Result.success(fileName);
	}

	@Override public void release() {
		if (worker != null) {
			worker.stopSampling();
		}
		worker = null;
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException ignored) {
			}
			descriptor = null;
		}
		outputUri = null;
	}

	@Override public synchronized void resume() {
		if (mediaRecorder != null) {
			mediaRecorder.resume();
		}
	}

	@Override public synchronized Uri stopAndSave(Context context) {
		if (worker != null) {
			worker.stopSampling();
			worker = null;
		}
		// All three must be present, so a second call after a completed stop finds them null and
		// returns null.
		if (mediaRecorder != null && outputUri != null && descriptor != null) {
			try {
				// If stop throws, the entry is deleted and null is returned; otherwise the entry
				// is published before its Uri is returned. On either path the finally block closes
				// the descriptor and releases the recorder before the method exits.
				mediaRecorder.stop();
				MediaStoreHelper.publishPendingFile(context, outputUri);
				return outputUri;
			} catch (RuntimeException stopEx) {
				MediaStoreHelper.deleteUri(context, outputUri);
				outputUri = null;
			} finally {
				if (descriptor != null) {
					try {
						descriptor.close();
					} catch (IOException ignored) {
					}
					descriptor = null;
				}
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		return null;
	}
}
