/*
 * Derives a separation job's state from its progress value alone; any value below -3 matches no
 * state.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import com.gartetec.speedadjuster.separation.SeparationStatus;

// Status codes: -3 cancelled, -2 failed, -1 idle, 0 and above in progress.
abstract class SeparationStatusBase implements SeparationStatus {

    @Override
    public boolean isFailed() {
        // A cancelled job also counts as failed.
        return getProgress() == -2 || isCancelled();
    }

    @Override
    public boolean isCancelled() {
        return getProgress() == -3;
    }

    @Override
    public boolean isIdle() {
        return getProgress() == -1;
    }

    @Override
    public boolean isInProgress() {
        return getProgress() >= 0;
    }
}
