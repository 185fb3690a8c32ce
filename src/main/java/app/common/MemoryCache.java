package app.common;

import android.util.LruCache;

/**
 * In-memory cache that drops the least recently used entries once their total weight passes the
 * size given.
 */
public abstract class MemoryCache {
    private final LruCache<Object, Object> cache;

    protected MemoryCache(int maxSize) {
        // sizeOf must return the same weight for a value for as long as it is cached. weigh's unit
        // is the unit of maxSize.
        cache = new LruCache<Object, Object>(maxSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return weigh(value);
            }
        };
    }

    protected abstract int weigh(Object item);

    public Object get(Object key) {
        // LruCache throws on a null key, and put also throws on a null value.
        return cache.get(key);
    }

    public void put(Object key, Object item) {
        cache.put(key, item);
    }
}
