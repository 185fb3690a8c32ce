package com.gartetec.speedadjuster.separation;

import app.effects.params.MediaItem;
import app.effects.params.Quality;

import java.util.UUID;

/**
 * Status of one stem separation job; progress holds the status code (-3 cancelled, -2 failed,
 * -1 idle, 0 and above in progress).
 */
public interface SeparationStatus {

    UUID getId();

    MediaItem.UriMediaItem getAudioFile();

    Quality getModelType();

    /**
     * Values of 0 and above mean in progress; the negative values are the other states.
     */
    int getProgress();

    String getErrorMsg();

    boolean isFailed();

    boolean isCancelled();

    boolean isIdle();

    boolean isInProgress();
}
