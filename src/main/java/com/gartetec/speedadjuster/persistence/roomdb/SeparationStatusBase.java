package com.gartetec.speedadjuster.persistence.roomdb;

import separation.Settings2;

// Status codes: -3 cancelled, -2 failed, -1 idle, 0 and above in progress.
abstract class SeparationStatusBase implements Settings2 {

    @Override
    public boolean isFailed() {
        return getStatus() == -2 || isCancelled();
    }

    @Override
    public boolean isCancelled() {
        return getStatus() == -3;
    }

    @Override
    public boolean isIdle() {
        return getStatus() == -1;
    }

    @Override
    public boolean isInProgress() {
        // Any non-negative status is progress, so values of 0 and above are never idle.
        return getStatus() >= 0;
    }
}
