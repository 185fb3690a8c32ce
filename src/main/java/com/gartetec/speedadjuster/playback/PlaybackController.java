package com.gartetec.speedadjuster.playback;

import app.effects.params.Timeline;
import app.effects.params.TimelineItem;

import java.util.Objects;

import java.util.List;

/**
 * Wraps a Timeline and clamps its main selection to a lower and upper bound in seconds. An upper
 * bound of -1 means unbounded.
 */
public class PlaybackController
{
	private Timeline player = new Timeline();
	private double duration = 0;
	private boolean updatesEnabled = true;

	// Setting and constraining the timeline selection
	private double lowerBound = 0;
	/**
	 * Negative means no upper bound; getEnd then falls back to Double.MAX_VALUE.
	 */
	private double upperBound = -1;

	public PlaybackController()
	{
	}

	public Timeline getPlayer()
	{
		return player;
	}

	public void clearQueue()
	{
		player.clearSegments();
	}

	public void removeSegments(List<TimelineItem> segments)
	{
		player.removeSegments(segments);
	}

	public boolean isActive()
	{
		return player.getSegmentCount() > 0;
	}

	public double getStart()
	{
		// Retrieve the player values.
		double start = player.getMainStartPosition();

		// Ensure that player values cannot be outside of the bounds.
		final double minimum = lowerBound >= 0.0 ? lowerBound : 0.0;
		// A negative lower bound is treated as 0, so the start is never below 0. For example,
		// start -2 with lowerBound -1 gives 0.
		return Math.max(start, minimum);
	}

	public double getEnd()
	{
		// Retrieve the player values.
		double end = player.getMainEndPosition();

		// Ensure that player values cannot be outside of the bounds.
		final double maximum = upperBound >= 0.0 ? upperBound : Double.MAX_VALUE;
		// With no bound set, the timeline end is returned unchanged. With bound 30, an end of 45
		// gives 30.
		return Math.min(end, maximum);
	}

	/**
	 * Get the snapped timeline position for this position.
	 * @param position The position to look up.
	 * @return The corresponding position on the timeline.
	 */
	public double getPositionAt(double position)
	{
		return player.findSnapPosition(position);
	}

	/**
	 * Find the timeline position before the given time.
	 *
	 * @param time The location on the timeline.
	 * @return The position found by the timeline.
	 */
	public double getOffsetAt(double time)
	{
		return player.findPositionBefore(time);
	}

	/**
	 * Move a segment to a new position, unless updates are disabled.
	 *
	 * @param segment Segment of the timeline.
	 * @param seconds The new position in seconds.
	 */
	void moveSegment(TimelineItem segment, double seconds)
	{
		// While updates are disabled, moves are dropped silently rather than deferred.
		if (!updatesEnabled)
			return;

		player.moveSegment(segment, seconds);
	}

	/**
	 * Enable or disable segment moves through {@link #moveSegment}.
	 *
	 * @param enabled Flag to limit the possible action.
	 */
	public void setUpdatesEnabled(boolean enabled)
	{
		this.updatesEnabled = enabled;
	}

	/**
	 * Set the start selection from here.
	 *
	 * @param segment Where to set the start position from.
	 */
	public void setStartTrack(TimelineItem segment)
	{
		// Only changes the start and turns the loop on when the segment differs, so
		// repeated calls do not re-mark it.
		if (!Objects.equals(segment, player.getMainStart()))
		{
			// Whatever indexOfSegment returns for a segment not on the timeline is passed on to
			// setMainStartIndex unchecked.
			Integer index = player.indexOfSegment(segment);
			player.setMainStartIndex(index);

			setLoopEnabled(true);
		}
	}

	/**
	 * Set the start selection to position.
	 *
	 * @param index Where to set the start position from.
	 */
	public void setStartIndex(Integer index)
	{
		if (!Objects.equals(index, player.getMainStartIndex()))
		{
			player.setMainStartIndex(index);

			setLoopEnabled(true);
		}
	}

	/**
	 * Set the end selection to this segment.
	 * @param segment Where to set the end position from.
	 */
	public void setEndTrack(TimelineItem segment)
	{
		if (!Objects.equals(segment, player.getMainEnd()))
		{
			Integer index = player.indexOfSegment(segment);
			player.setMainEndIndex(index);
			setLoopEnabled(true);
		}
	}

	public void setEndIndex(Integer index)
	{
		if (!Objects.equals(index, player.getMainEndIndex()))
		{
			player.setMainEndIndex(index);
			setLoopEnabled(true);
		}
	}

	/**
	 * Turn the loop between the main start and end on or off.
	 * @param enabled Whether the loop is on.
	 */
	public void setLoopEnabled(boolean enabled)
	{
		player.setEnabled(enabled);
	}

	/**
	 * Attach the timeline for updating.
	 *
	 * @param effect The timeline to attach.
	 */
	public void attach(Timeline effect)
	{
		// Replaces the timeline and adopts its bounds, keeping the previous duration.
		this.player = effect;
		this.lowerBound = effect.getStartMillis();
		this.upperBound = effect.getEndMillis();
	}

	/**
	 * Sets the duration for validity checking and bounds.
	 * Only the end position will be affected.
	 * @param duration The known source media duration in seconds.
	 */
	public void setDuration(double duration)
	{
		this.duration = duration;

		player.setDuration(duration);

		// A bound past the new duration is cleared rather than clamped. For example, a bound of 90
		// with duration 60 becomes -1.
		if (upperBound > duration)
			upperBound = -1;

		player.setEndBound(upperBound);
	}

	/**
	 * Get the maximum bound for the loop.
	 *
	 * @return  The playback bound in seconds. Negative if no bound is set.
	 */
	public double getUpperBound()
	{
		return upperBound;
	}

	/**
	 * Get the bound for the start
	 *
	 * @return  The playback bound in seconds.
	 */
	public double getLowerBound()
	{
		return lowerBound;
	}

	/**
	 * Helper to update a segment on the timeline.
	 *
	 * @return True if successful.
	 */
	public boolean updateSegment(final TimelineItem segment,
	                          final String name,
	                          double newPos)
	{
		return player.updateSegment(segment, name, newPos);
	}

	/**
	 * Set the maximum bound for the loop.
	 *
	 * @param seconds The playback bound in seconds. Values at or beyond the duration clear the bound.
	 */
	public void setUpperBound(double seconds)
	{
		// Uses >=, so a bound exactly at the duration also means unbounded. Otherwise the bound is
		// raised to at least lowerBound.
		if (seconds >= duration)
			this.upperBound = -1;
		else
			this.upperBound = Math.max(lowerBound, seconds);

		player.setEndBound(upperBound);
	}

	/**
	 * Set the bound for the start.
	 *
	 * @param seconds The playback bound in seconds.
	 */
	public void setLowerBound(double seconds)
	{
		// The lower bound is clamped to between 0 and the duration. For example, -5 gives 0, and
		// 80 with duration 60 gives 60.
		this.lowerBound = Math.min(duration, Math.max(0, seconds));

		// Keeps lower <= upper when an upper bound is set, by pulling the lower bound down to it.
		if (upperBound >= 0 && upperBound < lowerBound)
			this.lowerBound = upperBound;

		player.setStartBound(lowerBound);
	}

	/**
	 * Add a segment at the given position. The first segment becomes the start
	 * of the selection, the second the end.
	 *
	 * @param startSeconds The position of the new segment in seconds.
	 * @return The added segment.
	 */
	public TimelineItem addSegment(double startSeconds)
	{
		// With no segments, the new segment becomes the selection start.
		if (player.getSegmentCount() == 0)
		{
			// Starting a new timeline at this point.
			TimelineItem segment = player.addSegment(startSeconds);
			player.setMainStartIndex(segment.getIndex());
			setLoopEnabled(true);
			return segment;
		}
		else if (player.getSegmentCount() == 1)
		{
			double endTime;

			// A second segment at 0 would give an empty selection, so the end defaults to
			// min(10000, duration) instead.
			if (startSeconds == 0.0)
			{
				double clipDuration = duration;
				endTime = Math.min(10.0 * 1000.0, clipDuration);
			}
			else
			{
				endTime = startSeconds;
			}

			// Finishing a new timeline at this point.
			TimelineItem segment = player.addSegment(endTime);
			player.setMainEndIndex(segment.getIndex());
			// The end is set without setLoopEnabled, unlike the start case.
			return segment;
		}
		else
		{
			// With two or more segments, further segments leave the selection untouched.
			return player.addSegment(startSeconds);
		}
	}
}
