/*
 * Opening is asynchronous: the constructor starts the operation. onSuccess and cancel both lock
 * the Clip, so each sees the other's state. If cancel comes before success, onSuccess closes the
 * source instead of analysing it. If cancel comes after, it stops the running analysis.
 */
package app.sollelia;

import app.effects.params.MediaItem;
import app.effects.params.Result;
import app.playback.MediaSource;
import app.tasks.TaskScheduler;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.playback.PlaybackOperation;
import com.gartetec.speedadjuster.playback.SessionFactory;

/**
 * Waveform session of one file: opens it through the operation, then analyses it. A cancel stops
 * the analysis, or closes the source if it arrives afterwards.
 */
class Clip implements SessionFactory.SessionHandle {
    private AnalysisListener analysis;
    private boolean cancelled;

    Clip(TaskScheduler scheduler, PlaybackOperation operation, MediaItem.UriMediaItem item,
         AnalysisListener.AnalysisCallback callback) {
        operation.start(item, new PlaybackOperation.OperationCallback() {
            @Override
            public void onSuccess(MediaSource mediaSource) {
                synchronized (Clip.this) {
                    if (cancelled) {
                        // The source arrived after cancel and no analysis holds it, so it is
                        // closed here.
                        mediaSource.close();
                    } else {
                        analysis = new AnalysisListener(scheduler, mediaSource, callback);
                    }
                }
            }

            @Override
            public void onError(ErrorCode errorCode, Exception throwable) {
                // Errors go straight to the callback, the same way whether or not cancel was
                // called.
                callback.onResult(Result.failure(errorCode, throwable), true);
            }
        });
    }

    synchronized void cancel() {
        cancelled = true;
        if (analysis != null) {
            analysis.stopAnalysis();
        }
    }
}
