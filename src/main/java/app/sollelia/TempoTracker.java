package app.sollelia;

import android.os.SystemClock;

/**
 * Turns the scrub offsets taken since the last call (milliseconds of track) into a rate against
 * the real time passed; negative while scrubbing backwards.
 */
class TempoTracker {
    private long lastTime = -1;

    double update(Double offsetMs) {
        long now = SystemClock.uptimeMillis();
        // The first call, or a null offset, gives 0; the divisor is at least 1 ms, so two calls in
        // the same millisecond never divide by zero.
        double delta = lastTime < 0 || offsetMs == null ? 0 : offsetMs / Math.max(1, now - lastTime);
        lastTime = now;
        return delta;
    }
}
