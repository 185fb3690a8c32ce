package com.gartetec.speedadjuster.playback;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import playback.service.ErrorCode;
import app.playback.MediaSource;

/**
 * Turns either a mixdown or a URI media item into a MediaSource. Both paths report to the same
 * OperationCallback, so one callback type serves both.
 */
public abstract class PlaybackOperation
{
	/**
	 * Callback interface to receive the resulting MediaSource or an error.
	 */
	public interface OperationCallback
	{
		/**
		 * Called on success with the created MediaSource.
		 * @param mediaSource The decoded audio and other playback info.
		 */
		void onSuccess(MediaSource mediaSource);

		/**
		 * Called when something went wrong somewhere along the way.
		 * @param errorCode Short summary of the type of the error.
		 * @param throwable Exception that caused the error.
		 */
		void onError(ErrorCode errorCode, Exception throwable);
	}

	/**
	 * Execute the task and report completion or error to the callback.
	 */
	public abstract void execute(Mixdown task,
	                             OperationCallback callback);

	/**
	 * Start the task and report completion or error to the callback.
	 */
	public abstract void start(MediaItem.UriMediaItem task,
	                           OperationCallback callback);
}
