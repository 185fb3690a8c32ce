/*
 * Collects one waveform per Mixdown track for a playback session, taking it from the disk cache
 * when present and starting a Clip loader otherwise. Tracks still loading hold a placeholder
 * result. Each loader callback replaces its track's result, and a finished callback also caches a
 * successful waveform and lowers pendingCount. Once no successful result is still a placeholder,
 * the listener gets a copy of all results, with a flag that is true only when no loader is
 * pending. When every waveform was cached, this notification happens during construction.
 */
package app.sollelia;

import app.tasks.TaskScheduler;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.WaveformData;
import app.effects.params.WaveformResult;
import com.gartetec.speedadjuster.WaveformDiskCache;

import com.gartetec.speedadjuster.playback.PlaybackOperation;
import com.gartetec.speedadjuster.playback.SessionFactory;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

class TrackSet implements SessionFactory.SessionHandle {
    private final Mixdown timing;

    /**
     * Index-aligned with the Mixdown's tracks; a null loader means that track needs no more
     * loading.
     */
    final ArrayList loaders;
    final ArrayList results;

    /**
     * Loaders that have not yet finished.
     */
    int pendingCount = 0;

    boolean cancelled = false;

    /**
     * True only when every waveform came from the cache.
     */
    final boolean ready;

    TrackSet(
            Mixdown timing,
            WaveformDiskCache waveforms,
            TaskScheduler decoder,
            PlaybackOperation operation,
            SessionFactory.SessionListener listener) {
        this.timing = timing;

        List tracks = timing.getTracks();
        this.loaders = new ArrayList<>(tracks.size());
        this.results = new ArrayList<>(tracks.size());

        boolean allReady = true;

        for (int i = 0; i < tracks.size(); i++) {
            MediaItem.UriMediaItem track = (MediaItem.UriMediaItem)tracks.get(i);

            String filename = track.uri();

            WaveformData data = waveforms.get(filename);

            if(data != null) {
                results.add(Result.success(data));
                loaders.add(null);
            } else {
                // -123 marks a waveform that is still loading
                results.add(
                        Result.success(new WaveformData(new byte[0], -123)));

                pendingCount++;

                final int finalI = i;
                loaders.add(
                    new Clip(
                        decoder,
                        operation,
                        track,
                        (result, finished) ->
                            onTrackLoaded(waveforms, filename, finalI, listener, result, finished)));
                allReady = false;
            }
        }

        this.ready = allReady;

        if (allReady) {
            // Every result is real, so the listener is notified at once with the flag set.
            notifyIfComplete(listener, allReady);
        }
    }

    private void onTrackLoaded(
            WaveformDiskCache waveforms,
            String filename,
            int index,
            SessionFactory.SessionListener listener,
            Result result, boolean finished) {
        WaveformData data = (WaveformData)result.getValue();

        // Intermediate callbacks only replace the result; a finished one also caches a successful
        // waveform and retires its loader.
        if (finished) {
            if (result.isSuccess() && data != null) {
                waveforms.put(filename, data);
            }

            loaders.set(index, null);
            pendingCount--;
        }

        results.set(index, result);

        boolean hasClips = pendingCount == 0;

        if (!cancelled) {
            notifyIfComplete(listener, hasClips);
        }
    }

    /**
     * Returns without notifying while any successful result still has the -123 placeholder
     * duration; failed results do not block. A successful result must hold waveform data, or
     * requireNonNull throws.
     */
    private void notifyIfComplete(SessionFactory.SessionListener listener, boolean hasClips) {
        for (Result result : (ArrayList<Result>)results) {
            if (result.isSuccess()) {
                WaveformData data = (WaveformData)result.getValue();

                Objects.requireNonNull(data);

                if (data.durationMillis == -123) {
                    return;
                }
            }
        }

        listener.onFinished(
                new WaveformResult(
                        timing,
                        new ArrayList<>(results)),
                hasClips);
    }

    public void cancel() {
        // Set first, so callbacks that arrive later no longer notify; each loader still present is
        // then cancelled.
        cancelled = true;

        for (Clip loader : (ArrayList<Clip>)loaders) {
            if (loader != null) {
                loader.cancel();
                pendingCount--;
            }
        }
    }

    boolean isReady() {
        return ready;
    }
}
