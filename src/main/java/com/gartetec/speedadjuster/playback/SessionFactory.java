package com.gartetec.speedadjuster.playback;

import app.effects.params.Mixdown;
import app.effects.params.WaveformResult;
import playback.service.ErrorCode;

/**
 * Creates and releases processing sessions for a mixdown; results and errors arrive through the
 * listener passed at creation.
 */
public interface SessionFactory
{
	/**
	 * Marker type with no members. It is only an opaque token to hand back to releaseSession.
	 */
	interface SessionHandle
	{
	}

	/**
	 * Receives the outcome of one session. onFinished also reports unsuccessful runs through its
	 * flag, separately from onError.
	 */
	interface SessionListener
	{
		/**
		 * Processing finished.
		 *
		 * @param result The result of the processing.
		 * @param success      True if completed successfully, false otherwise.
		 */
		void onFinished(WaveformResult result, boolean success);

		/**
		 * Error occurred during processing.
		 *
		 * @param code      Error code summary of what went wrong.
		 * @param throwable Error exception details.
		 */
		void onError(ErrorCode code, Exception throwable);
	}

	/**
	 * The returned handle identifies this session for a later releaseSession call.
	 */
	SessionHandle createSession(Mixdown exportSpec,
	                            SessionListener callbacks);

	/**
	 * Pass a handle obtained from createSession on this factory.
	 */
	void releaseSession(SessionHandle handle);
}
