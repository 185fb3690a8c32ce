/*
 * Builds a waveform for one media source by decoding it once, without looping, and passing every
 * PCM buffer to an AudioFileAnalyser. After the format is accepted, a repeating AnalysisJob runs
 * on the TaskScheduler every 30 ms and hands the latest partial waveform to the callback with
 * cache=false. The ready flag connects the two: onBuffer recomputes the partial result only once
 * the job has run since the last recomputation. At the end of the stream the full waveform is
 * posted with cache=true. finish cancels the job and closes the analyser, the source and the
 * decoder.
 */
package app.sollelia;

import app.effects.params.Result;
import playback.service.DecoderErrors;
import playback.service.ErrorCode;
import app.playback.MediaSource;
import app.tasks.TaskScheduler;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioOutput;
import com.gartetec.speedadjuster.processor.AudioFileAnalyser;

import java.nio.FloatBuffer;

public class AnalysisListener implements AudioOutput.PlaybackListener {

    /**
     * Shared by the decoder callbacks and the scheduled job: the finished flag stops both
     * publishing and rescheduling.
     */
    private final AnalysisJob state;
    private final MediaSource resource;
    private final AudioFileAnalyser analyser;
    private final FileDecoder decoder;

    private float[] buffer;
    private boolean hasData = false;

    /**
     * Analyses the waveform of the audio file.
     */
    public AnalysisListener(
            TaskScheduler context,
            MediaSource source,
            AnalysisCallback callback
    ) {
        this.state = new AnalysisJob(context, callback);
        this.resource = source;
        this.analyser = new AudioFileAnalyser();

        AudioBufferSource.SourceFactory bufferSource = source.createDecoder("analysis");
        // With no decoder factory, the failure is reported synchronously with cache=true and
        // nothing is decoded.
        if (bufferSource == null) {
            callback.onResult(Result.failure(
                    DecoderErrors.DECODER_UNKNOWN,
                    new NullPointerException("Null bufferSource")
            ), true);
            this.decoder = null;
        } else {
            this.decoder = new FileDecoder(
                    bufferSource,
                    null
            );
            // The file is decoded once, not looped.
            decoder.setLooping(false);
            // From here the decoder drives this listener through acceptFormat, onBuffer and then
            // onEnd or onStopped.
            decoder.startPlayback(this);
        }
    }

    private void publishResult() {
        state.getCallback().onResult(
                state.getResult(),
                true
        );
    }

    private void publishError(ErrorCode errorCode, Exception ex) {
        state.getCallback().onResult(
                Result.failure(errorCode, ex),
                true
        );
    }

    private void finish() {
        state.getContext().cancel(state);
        analyser.close();
        state.setFinished(true);
        resource.close();
        decoder.close();
    }

    @Override
    public void onError(ErrorCode errorCode, Exception error) {
        // An error is posted unless data has already arrived and the job is finished, so a late
        // error after a completed or stopped analysis is dropped.
        if (!hasData || !state.isFinished()) {
            state.getContext().post(
                    () -> publishError(errorCode, error)
            );
        }
    }

    @Override
    public void onStopped(boolean failed) {
        finish();
    }

    @Override
    public void onBuffer(FloatBuffer pcmf, long presentationTime) {
        // Counts interleaved floats, not frames.
        int samples = pcmf.remaining();
        if (samples > 0) {
            hasData = true;
        }
        // The array only grows, so it is reused for every buffer of equal or smaller size.
        if (buffer == null || buffer.length < samples) {
            buffer = new float[samples];
        }
        pcmf.get(buffer, 0, samples);
        analyser.processSamples(buffer, samples);
        // ready starts true, so the first buffer yields a result at once. After that it is cleared
        // until AnalysisJob.run sets it again, which limits getScaledWaveform to about once per 30
        // ms tick.
        if (state.isReady()) {
            state.setResult(Result.success(
                    analyser.getScaledWaveform(decoder.getDuration() / 1000d)
            ));
            state.setReady(false);
        }
    }

    @Override
    public boolean acceptFormat(int sampleRate, int channels) {
        // More than two channels: the error is reported, resources are released, and returning
        // false makes the decoder leave its loop.
        if (channels > 2) {
            onError(DecoderErrors.DECODER_MORE_THAN_TWO_AUDIO_CHANNELS, null);
            finish();
            return false;
        }
        // Rounds the duration up to whole units of 1e6, for example 2,500,000 gives 3.
        int duration = (int) Math.ceil(decoder.getDuration() / 1e6);
        analyser.initialize(sampleRate, channels, duration);
        // The periodic job starts only after a format is accepted, so a refused file never
        // publishes partial results.
        state.getContext().postDelayed(state, 30);
        return true;
    }

    @Override
    public void onTrackFound() {
    }

    @Override
    public void onEnd() {
        // The complete, unscaled waveform is published with cache=true only if stopAnalysis has
        // not marked the job finished.
        if (!state.isFinished()) {
            state.setResult(Result.success(
                    analyser.getWaveform()
            ));
            state.getContext().post(
                    this::publishResult
            );
        }
        finish();
    }

    /**
     * Marking the job finished first keeps onEnd from publishing and stops the job from reposting.
     * decoder.stop then ends the decode loop, which reaches finish through onStopped.
     */
    public void stopAnalysis() {
        state.setFinished(true);
        decoder.stop();
    }

    public interface AnalysisCallback {
        void onResult(Result values, boolean cache);
    }

    /**
     * Runnable that reposts itself every 30 ms and delivers any interim result; a null result is
     * skipped but still re-arms ready.
     */
    private static class AnalysisJob implements Runnable {
        private final TaskScheduler context;
        private final AnalysisCallback callback;
        private Result result;
        private boolean finished = false;
        private boolean ready = true;

        private AnalysisJob(TaskScheduler context, AnalysisCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        boolean isFinished() {
            return finished;
        }

        TaskScheduler getContext() {
            return context;
        }

        AnalysisCallback getCallback() {
            return callback;
        }

        Result getResult() {
            return result;
        }

        boolean isReady() {
            return ready;
        }

        void setFinished(boolean finished) {
            this.finished = finished;
        }

        void setResult(Result result) {
            this.result = result;
        }

        void setReady(boolean ready) {
            this.ready = ready;
        }

        @Override
        public void run() {
            // Once finished, the job neither delivers nor reposts, which ends the cycle.
            if (!finished) {
                if (result != null) {
                    callback.onResult(
                            result,
                            false
                    );
                }
                ready = true;
                context.postDelayed(this, 30);
            }
        }
    }
}
