package common;

import java.util.ArrayList;
import java.util.List;

/**
 * The export thread's event latch: events posted by the player run at once while the export runs;
 * those that come while start() is still running wait until complete(); after cancel() they are dropped.
 */
public class TimelineItem {
    private List<Runnable> pending = new ArrayList<>();
    private boolean cancelled;

    public void update(Runnable event) {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            // pending is null once complete() has run; from then on events run directly.
            if (pending != null) {
                pending.add(event);
                return;
            }
        }
        // Runs outside the lock so a slow event does not block threads posting others.
        event.run();
    }

    public void complete() {
        List<Runnable> events;
        synchronized (this) {
            events = pending;
            // Swapped under the lock so no event is added to the list after it is taken.
            pending = null;
        }
        if (events != null && !cancelled) {
            // Queued events run in the order they were posted.
            events.forEach(Runnable::run);
        }
    }

    public synchronized void cancel() {
        cancelled = true;
    }
}
