/*
 * Contract for storing a PlaybackHistory and later filling one back from storage.
 */
package com.gartetec.speedadjuster;

import com.gartetec.speedadjuster.playback.PlaybackHistory;

interface UndoStore {
    void scheduleSave(PlaybackHistory stack);
    void load(PlaybackHistory stack);
}
