/*
 * Creates waveform sessions for a mixdown. A URI item is first looked up in the disk cache by its
 * URI string; on a miss, a Clip computes the waveform, and a result flagged cacheable is stored
 * under that URI. Any other item is handled by a TrackSet. A null return means there is no handle
 * to release later.
 */
package app.sollelia;

import com.gartetec.speedadjuster.WaveformDiskCache;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.WaveformData;
import app.effects.params.WaveformResult;
import app.tasks.TaskScheduler;

import com.gartetec.speedadjuster.playback.PlaybackOperation;
import com.gartetec.speedadjuster.playback.SessionFactory;

public class CachingSourceProvider implements SessionFactory {

    private final WaveformDiskCache cache;
    private final PlaybackOperation playback;
    private final TaskScheduler context;

    public CachingSourceProvider(TaskScheduler context, WaveformDiskCache cache,
                                 PlaybackOperation playback) {
        this.cache = cache;
        this.playback = playback;
        this.context = context;
    }

    private SessionHandle createFileSource(Mixdown mixdown, SessionListener listener) {
        TrackSet set = new TrackSet(mixdown, cache, context, playback, listener);
        // A TrackSet that is already ready needs no session, so the caller gets null instead of a
        // handle.
        if (set.isReady()) {
            return null;
        } else {
            return set;
        }
    }

    private SessionHandle createUriSource(MediaItem.UriMediaItem source, SessionListener callback) {
        String uri = source.uri();
        WaveformData cached = cache.get(uri);
        // On a cache hit the listener is told synchronously, with cacheable=true, and no Clip is
        // created.
        if (cached != null) {
            callback.onFinished(new WaveformResult(cached), true);
            return null;
        } else {
            return new Clip(context, playback, source,
                    (result, cacheable) -> onDownloaded(callback, uri, result, cacheable));
        }
    }

    private void onDownloaded(SessionListener callback, String uri, Result result,
                              boolean cacheable) {
        WaveformData data = (WaveformData) result.getValue();
        if (result.isSuccess()) {
            callback.onFinished(new WaveformResult(data), cacheable);
            // The listener is notified before the cache write, and only cacheable results are
            // stored.
            if (cacheable) {
                cache.put(uri, data);
            }
        } else {
            callback.onError(result.getError(), result.getException());
        }
    }

    @Override
    public SessionHandle createSession(Mixdown mixdown, SessionListener callback) {
        MediaItem source = mixdown.getSource();
        if (source instanceof MediaItem.UriMediaItem) {
            return createUriSource((MediaItem.UriMediaItem) source, callback);
        } else {
            return createFileSource(mixdown, callback);
        }
    }

    @Override
    public void releaseSession(SessionHandle handle) {
        // Cancels by concrete type; a null handle or any other handle type is ignored.
        if (handle instanceof Clip) {
            ((Clip) handle).cancel();
        } else if (handle instanceof TrackSet) {
            ((TrackSet) handle).cancel();
        }
    }
}
