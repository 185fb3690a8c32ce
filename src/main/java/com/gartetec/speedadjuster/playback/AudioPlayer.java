package com.gartetec.speedadjuster.playback;

import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import playback.service.ErrorCode;
import app.playback.MediaSource;
import app.effects.EffectType;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.UUID;

/**
 * Audio player interface for playback of audio clips, with adjustable speed,
 * pitch and volume, looping and seeking.
 */
public interface AudioPlayer
{
	/**
	 * Called from the {@link AudioPlayer} to notify changes in playback.
	 */
	interface PlaybackListener
	{
		/**
		 * Playback stopped.
		 */
		void onPlaybackStopped();

		/**
		 * Some error occurred during playback.
		 *
		 * @param code      What kind of error.
		 * @param throwable An associated exception that caused this (if applicable).
		 */
		void onError(ErrorCode code, Exception throwable);

		/**
		 * Playback progress has changed.
		 *
		 * @param position   Current position in milliseconds.
		 * @param tempo      Current tempo ratio.
		 */
		void onProgress(final double position, final double tempo);

		/**
		 * Playing state has changed.
		 *
		 * @param isPlaying  True if playback just started, false otherwise.
		 */
		void onPlayingChanged(boolean isPlaying);

		/**
		 * New playback has started.
		 */
		void onPlaybackStarted();

		/**
		 * The source has been loaded for playback.
		 */
		void onSourceLoaded(final MediaSource source);

		/**
		 * The track has changed.
		 *
		 * @param effect  Effect that is new.
		 * @param segments New timeline of segments.
		 */
		void onTrackChanged(final PitchTempoEffect effect, final List<BaseEffect> segments);

		/**
		 * An effect has changed.
		 *
		 * @param effect  Effect that has changed.
		 */
		void onEffectChanged(final BaseEffect effect);

		/**
		 * Playback has completed.
		 */
		void onCompleted();
	}

	/**
	 * Receives a callback for each audio buffer.
	 */
	interface AudioBufferListener
	{
		/**
		 * Called once per processed buffer, with its position and the track time one frame
		 * takes, both in microseconds.
		 */
		void onAudioBuffer(FloatBuffer buffer,
		                   long positionUs,
		                   int channels,
		                   int sampleRate,
		                   double usPerFrame);
	}

	/**
	 * The Player failed to initialise.
	 */
	class PlaybackFailedToInitialiseException extends Exception
	{
		/**
		 * Lets callers branch on the failure kind without inspecting the wrapped cause, which may
		 * be null.
		 */
		public final ErrorCode failure;

		/**
		 * The throwable becomes the exception cause, so getCause() returns it as given.
		 */
		public PlaybackFailedToInitialiseException(ErrorCode failure, Throwable throwable)
		{
			super(throwable);
			this.failure = failure;
		}
	}

	/**
	 * Load the source from provided metadata.
	 *
	 * @param mediaSource    The sample audio data.
	 * @param pitchTempo     The processing pitch tempo effect parameters.
	 * @param timelineEffect The timeline for processing.
	 * @param bufferListener A listener to receive callbacks when audio buffers are available.
	 */
	void loadSource(MediaSource mediaSource,
	                PitchTempo pitchTempo,
	                Timeline timelineEffect,
	                AudioBufferListener bufferListener);

	/**
	 * Attach a new effect to running playback.
	 *
	 * @param target  Effect to start processing.
	 * @param effectType Type of the effect.
	 * @param timelineSelection Selection of the timeline.
	 */
	void attachEffect(final UUID target,
					  final EffectType effectType,
					  final Timeline.Selection timelineSelection);

	/**
	 * Move the effect at one index of the chain to another.
	 *
	 * @param from Index of the effect.
	 * @param to   Its new index.
	 */
	void moveEffect(final int from,
	                final int to);

	/**
	 * Set the end of the played range.
	 *
	 * @param ms The end position in milliseconds.
	 */
	void setEnd(final double ms);

	/**
	 * Whether the position lies in a cut range, so it is no place to land on.
	 *
	 * @param ms The position on the timeline in milliseconds.
	 * @return True if it lies in a cut range, false otherwise.
	 */
	boolean isInCutRange(final double ms);

	/**
	 * Toggle reverse playback.
	 */
	void toggleReverse();

	/**
	 * Pause the clip.
	 */
	void pause();

	/**
	 * Stop playback.
	 */
	void stop();

	/**
	 * Enable or disable playback looping.
	 *
	 * @param loop  Whether to enable or disable.
	 */
	void setLooping(final boolean loop);

	/**
	 * Seek to a position.
	 *
	 * @param ms The position in milliseconds.
	 */
	void seekTo(final double ms);

	/**
	 * Scrub: move the playhead by an offset while scrolling, until endScrub.
	 *
	 * @param offsetMs The offset in milliseconds.
	 */
	void scrub(final double offsetMs);

	/**
	 * Set the start of the played range.
	 *
	 * @param ms The start position in milliseconds.
	 */
	void setStart(final double ms);

	/**
	 * Get the current pitch and tempo settings.
	 *
	 * @return The pitch and tempo settings.
	 */
	PitchTempo getSettings();

	/**
	 * End a scrub started by scrub.
	 */
	void endScrub();

	/**
	 * Whether the player is playing.
	 */
	boolean isPlaying();

	/**
	 * Get the current playback position.
	 *
	 * @return Position in milliseconds.
	 */
	double getPosition();


	/**
	 * Start playback.
	 */
	void start();

	/**
	 * Remove the given effects from the chain.
	 *
	 * @param effects Effects to remove.
	 */
	void removeEffects(final List<BaseEffect> effects);

	/**
	 * Add a player event listener.
	 *
	 * @param listener Object to receive playback callbacks.
	 */
	void addListener(PlaybackListener listener);

	/**
	 * Remove a player event listener.
	 *
	 * @param listener Object to receive playback callbacks.
	 */
	void removeListener(PlaybackListener listener);
}
