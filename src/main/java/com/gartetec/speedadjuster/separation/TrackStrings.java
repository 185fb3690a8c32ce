/*
 * Maps separation quality values to string resource ids for labels, descriptions and split-quality
 * names. In the first two methods an unmatched value yields 0, which is not a valid resource id.
 * getTrackQualityRes returns the "unknown" string for null or unmatched values.
 */
package com.gartetec.speedadjuster.separation;

import androidx.annotation.StringRes;

import com.gartetec.speedadjuster.R;

import app.effects.params.Mixdown;
import app.effects.params.Quality;

public abstract class TrackStrings {
	public static @StringRes int getTrackLabelRes(Quality trackType) {
		return switch (trackType) {
			case lq2 -> R.string.track_quality_low_quality_2;
			case lq4 -> R.string.track_quality_low_quality_4;
			case hq -> R.string.track_quality_high_quality;
			default -> 0;
		};
	}

	public static @StringRes int getTrackDescriptionRes(Quality quality) {
		return switch (quality) {
			case lq2 -> R.string.track_quality_low_quality_2_desc;
			case lq4 -> R.string.track_quality_low_quality_4_desc;
			case hq -> R.string.track_quality_high_quality_desc;
			default -> 0;
		};
	}

	public static @StringRes int getTrackQualityRes(Mixdown.Quality quality) {
		// A switch on null throws NullPointerException, so null is handled before the switch.
		if (quality == null) return R.string.track_split_unknown;

		return switch (quality) {
			case lq2Track -> R.string.track_split_fast;
			case lq4Track -> R.string.track_split_faster;
			case hq2Track -> R.string.track_split_high_quality;
			case hq4Track -> R.string.track_split_higher_quality;
			default -> R.string.track_split_unknown;
		};
	}
}
