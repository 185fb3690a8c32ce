/*
 * Runs one export on a background thread. start3 creates an ExportThread, which builds an
 * ExportPlayer over the effect chain, loads the source and the fade-filtered audio, clamps start
 * and end to the timeline's main range, and plays it through the encoder that EncoderFactory
 * supplies. ExportProgressListener turns the player's callbacks into ExportListener calls and into
 * a final result from, or a close of, the factory. The worker reference and the cancelled flag are
 * shared between cancel and the callbacks, so cancel only takes effect after start3 has run.
 */
package com.gartetec.speedadjuster.export;

import common.TimelineItem;

import playback.service.ErrorCode;

import app.effects.params.FadeFilter;
import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Timeline;

import app.playback.MediaSource;

import app.sollelia.SolleLia;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.EffectChain;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import java.util.List;

public class ExportController {
    private final ExportListener listener;
    /**
     * A FadeFilter built over the same Timeline as playbackInfo; run hands it to the player
     * together with the source.
     */
    private final AudioPlayer.AudioBufferListener audioSource;

    /**
     * Supplies the encoder once the player knows the sample rate. On normal completion
     * prepareResult gives the outcome, while the cancel and error paths call close instead.
     */
    public interface EncoderFactory {
        Result prepareResult();

        SolleLia.Encoder wrapInEncoder(int sampleRate, SolleLia.ErrorReporter reporter)
                throws AudioPlayer.PlaybackFailedToInitialiseException;

        void close();
    }
    private final EffectChain.Factory outputFormat;
    private final MediaSource mediaSource;

    /**
     * Set by start3 and cleared by releaseWorker; while it is null, cancel does nothing.
     */
    private ExportThread worker;
    private final EncoderFactory encoderFactory;
    private final PitchTempo trackSource;
    private final Timeline playbackInfo;
    private final PitchTempoEffect.PitchTempoMode effectConfig;
    /**
     * Reset by start3 and set by cancel; onCompleted reads it to choose between reporting
     * completion and reporting cancellation.
     */
    private boolean cancelled;

    public ExportController(MediaSource mediaSource,
                            PitchTempo trackSource,
                            Timeline playbackInfo,
                            ExportListener listener,
                            EncoderFactory encoderFactory,
                            EffectChain.Factory outputFormat,
                            final PitchTempoEffect.PitchTempoMode effectConfig) {
        this.listener = listener;
        this.trackSource = trackSource;

        this.playbackInfo = playbackInfo;
        this.audioSource = new FadeFilter(this.playbackInfo);
        this.encoderFactory = encoderFactory;
        this.effectConfig = effectConfig;
        this.mediaSource = mediaSource;
        this.outputFormat = outputFormat;
    }

    /**
     * Cancels both the player and the latch of the current worker, then drops the reference so a
     * later cancel call has no effect.
     */
    private void releaseWorker() {
        final ExportThread currentWorker = worker;
        if (currentWorker != null) {
            currentWorker.cancelProcessing();
            worker = null;
        }
    }


    /**
     * The outcome comes from the factory's Result rather than from the player: a failed Result
     * passes its error code and exception to the listener.
     */
    private void reportCompletion() {
        final Result result = encoderFactory.prepareResult();
        if (result.isSuccess()) {
            listener.onFinished();
        } else {
            listener.onError(result.getError(), result.getException());
        }
    }

    private void reportCancellation() {
        listener.onCancelled();
        encoderFactory.close();
    }

    private void reportFailure(ErrorCode error, Exception exception) {
        listener.onError(error, exception);
        encoderFactory.close();
    }

    /**
     * This only stops the player; the listener learns of the cancellation later, when onCompleted
     * sees the flag and calls reportCancellation.
     */
    public void cancel() {
        final ExportThread currentWorker = worker;
        if (currentWorker != null) {
            cancelled = true;
            currentWorker.stopProcessing();
        }
    }

    /**
     * The flag is cleared before the thread exists, because constructing ExportThread also starts
     * it.
     */
    public void start3() {
        cancelled = false;
        worker = new ExportThread();
    }

    public interface ExportListener {
        void onProgress(float progress);
        void onCancelled();
        void onPrepared();
        void onError(ErrorCode error, Exception exception);
        void onFinished();
    }

    /**
     * The latch's update method is the player's progress callback. The latch is completed once
     * processor.start returns, or cancelled by cancelProcessing.
     */
    private class ExportThread extends Thread {

        private final TimelineItem latch = new TimelineItem();
        private ExportPlayer processor;

        ExportThread() {
            super("export");
            start();
        }

        public void cancelProcessing() {
            this.processor.cancel();
            this.latch.cancel();
        }

        void stopProcessing() {
            this.processor.stop();
        }

        @Override
        public void run() {
            this.processor = new ExportPlayer(outputFormat, this.latch::update);
            this.processor.setMode(effectConfig);
            this.processor.loadSource(mediaSource, trackSource, playbackInfo, audioSource);
            // The timeline gets the player's duration before the trim bounds below are read from
            // it.
            playbackInfo.setDuration(this.processor.getDurationMillis());

            final long durationMillis = this.processor.getDurationMillis();
            this.processor.addListener(new ExportProgressListener(durationMillis));
            this.processor.setLooping(false);

            // The start can never come before the main range; for example, a start of 0 with a
            // main start of 2000 ms plays from 2000.
            this.processor.setStart(Math.max(playbackInfo.getStartMillis(), playbackInfo.getMainStartPosition()));

            final double endTime = playbackInfo.getEndMillis();
            // A negative end means no end was set. For example, -1 with a main end of 90000 gives
            // 90000, and 120000 is also clamped to 90000.
            this.processor.setEnd(endTime < 0 ? playbackInfo.getMainEndPosition() : Math.min(endTime, playbackInfo.getMainEndPosition()));

            this.processor.start();
            this.latch.complete();
        }
    }

    private class ExportProgressListener implements AudioPlayer.PlaybackListener {
        private final long durationMillis;

        ExportProgressListener(final long durationMillis) {
            this.durationMillis = durationMillis;
        }

        @Override
        public void onProgress(double current, double tempo) {
            // Guards against dividing by zero when the source reports no duration.
            if (durationMillis > 0) {
                // For example, 30000 ms reached of 120000 ms is reported as 0.25.
                listener.onProgress((float)(current / durationMillis));
            }
        }

        @Override
        public void onSourceLoaded(MediaSource metadata) {

        }

        @Override
        public void onEffectChanged(BaseEffect effect) {

        }

        @Override
        public void onTrackChanged(PitchTempoEffect effect, List intervals) {

        }

        @Override
        public void onPlaybackStopped() {
            // A playback-stopped callback is handled as completion here.
            onCompleted();
        }

        @Override
        public void onPlaybackStarted() {
            listener.onPrepared();
        }

        @Override
        public void onError(ErrorCode error, Exception exception) {
            // The factory is closed and the listener told first, then the worker is released.
            reportFailure(error, exception);
            releaseWorker();
        }

        @Override
        public void onPlayingChanged(boolean playing) {

        }

        @Override
        public void onCompleted() {
            // Only the cancel branch closes the factory; the completion branch relies on
            // prepareResult. Both branches then release the worker.
            if (!cancelled) {
                reportCompletion();
            } else {
                reportCancellation();
            }
            releaseWorker();
        }
    }

    /**
     * Only createEncoder is overridden, and it delegates to the factory, so the output format is
     * chosen outside the player.
     */
    private class ExportPlayer extends SolleLia {
        public ExportPlayer(EffectChain.Factory effectManager, SolleLia.ProgressCallback latch) {
            super("export", effectManager, latch);
        }

        @Override
        protected SolleLia.Encoder createEncoder(int sampleRate, SolleLia.ErrorReporter reporter)
                throws AudioPlayer.PlaybackFailedToInitialiseException {
            return encoderFactory.wrapInEncoder(sampleRate, reporter);
        }
    }
}
