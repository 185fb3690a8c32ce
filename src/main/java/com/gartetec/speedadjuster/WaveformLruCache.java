/*
 * In-memory cache set up with 100, where weigh gives every item a weight of 1 regardless of its
 * contents.
 */
package com.gartetec.speedadjuster;

import app.effects.params.Track3;

import app.common.MemoryCache;

class WaveformLruCache extends MemoryCache {
    WaveformLruCache() {
        super(100);
    }

    @Override
    protected int weigh(Object item) {
        // Every item must be a Track3. Any other type throws ClassCastException before weighEntry
        // is reached.
        return weighEntry((Track3) item);
    }

    protected int weighEntry(Track3 key) {
        return 1;
    }
}
