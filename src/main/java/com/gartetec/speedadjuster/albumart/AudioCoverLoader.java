/*
 * Glide ModelLoader that maps an AudioArtKey to an AudioCoverFetcher, with the key's URI string as
 * the cache key. Every fetcher a loader builds shares that loader's failureTimes map and
 * ThumbnailStore, so a failure or FFmpeg result seen by one is seen by the next. Factory.build
 * creates a new loader on each call, and each new loader starts with an empty map and its own
 * ThumbnailStore.
 */
package com.gartetec.speedadjuster.albumart;

import android.content.Context;

import com.bumptech.glide.load.Options;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

class AudioCoverLoader implements ModelLoader {

    private final Context context;
    /**
     * Keyed by AudioArtKey. UriAudioArtKey.equals compares URIs, so keys built separately for the
     * same URI share one entry.
     */
    private final Map failureTimes = new HashMap();
    private final ThumbnailStore thumbnailCache;

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options priority) {
        return this.buildLoadDataFor((AudioArtKey) model, width, height, priority);
    }

    @Override
    public boolean handles(Object model) {
        return this.handlesKey((AudioArtKey) model);
    }

    public LoadData buildLoadDataFor(AudioArtKey model, int width, int height, Options priority) {
        // Width, height and options are ignored. The fetcher always receives the same shared map
        // and store.
        return new LoadData(new ObjectKey(model.getUri()), new AudioCoverFetcher(this.context, model, failureTimes, thumbnailCache));
    }

    public boolean handlesKey(AudioArtKey model) {
        // Claims every model Glide passes in, with no checks.
        return true;
    }

    private AudioCoverLoader(Context context) {
        this.context = context;
        thumbnailCache = new ThumbnailStore(context);
    }

    static class Factory implements ModelLoaderFactory {
        private final Context context;

        Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new AudioCoverLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }
}
