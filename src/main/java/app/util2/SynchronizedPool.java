/*
 * SimplePool whose acquire and release run under a private lock, so several threads can share one
 * pool.
 */
package app.util2;

import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Preconditions;

public class SynchronizedPool extends SimplePool {
    private final Object lock;

    public SynchronizedPool(int i) {
        super(i);
        this.lock = new Object();
    }

    @Override
    public boolean release(Object obj) {
        boolean release;
        // A null instance is rejected before the lock is taken.
        Preconditions.checkNotNull(obj, "instance");
        synchronized (this.lock) {
            release = super.release(obj);
        }
        return release;
    }

    @Override
    public Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            // SimplePool returns null when the pool is empty, and that null is passed on to the
            // caller.
            acquire = super.acquire();
        }
        return acquire;
    }
}
