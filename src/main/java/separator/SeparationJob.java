/*
 * Puts a decoder source, a processor and a listener together for one run. The error callback
 * handed to createSeparator only records a code and an exception in volatile fields. The read loop
 * checks those fields and the cancel flag between buffers, so a reported error or a cancel takes
 * effect at the next buffer. The finally block releases the processor, then the source, then calls
 * factory.prepare, whether the run finished, was cancelled or failed.
 */
package separator;

import app.sollelia.SolleLia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import errors.SeparationError;
import playback.service.DecoderErrors;
import playback.service.ErrorCode;
import stems.SeparationTask;

import java.nio.FloatBuffer;
import java.util.UUID;

/**
 * One separation run on the calling thread: the source decoded to stereo at the separator's
 * 22050 Hz feeds the processor the listener creates, until the source ends, an error is reported
 * or cancel() is called. Only a run that reached the end is finished; a reported error is thrown.
 */
public class SeparationJob {
    public interface Listener {
        SeparationTask.Processor createSeparator(SolleLia.ErrorReporter output) throws FailedToOpenException;

        void onProgress(float progress);

        void onFinished();
    }

    /**
     * cancel may be called from another thread while start loops, and volatile lets the loop see
     * the change.
     */
    private volatile boolean cancelled;
    /**
     * Set at start so that another thread can ask which run is in progress. It keeps the last id
     * after the run ends.
     */
    private volatile UUID uuid;
    private volatile ErrorCode error;
    private volatile Exception exception;

    public UUID getUuid() {
        return uuid;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start(UUID uuid, AudioBufferSource.SourceFactory factory, Listener listener)
            throws FailedToOpenException, AudioPlayer.PlaybackFailedToInitialiseException {
        this.uuid = uuid;
        AudioBufferSource source = null;
        SeparationTask.Processor processor = null;
        try {
            // 22050 Hz and 2 channels. A null source becomes a FailedToOpenException with
            // NULL_BUFFER_FACTORY, which still passes through the cleanup below.
            source = factory.createSource(22050, 2);
            if (source == null) {
                throw new FailedToOpenException(SeparationError.NULL_BUFFER_FACTORY, new IllegalStateException("no source"));
            }
            // The processor reports failures through this callback instead of throwing, and the
            // loop checks error after each buffer.
            processor = listener.createSeparator((code, e) -> {
                exception = e;
                error = code;
            });
            FloatBuffer buffer = source.readBuffer(-1);
            // Stops on a cancel, a reported error, a null buffer or an empty buffer.
            while (!cancelled && error == null && buffer != null && buffer.hasRemaining()) {
                processor.process(buffer);
                // A percent of the source's sample time over the factory's duration, for example
                // sample time 30 with duration 120 gives 25.
                listener.onProgress(100f * source.getSampleTime() / factory.getDuration());
                buffer = source.readBuffer(-1);
            }
            // A decoder error counts only when the processor reported none, so the first error
            // wins. A FailedToOpenException keeps its own code; anything else maps to
            // DECODER_UNKNOWN.
            if (error == null && source.getError() != null) {
                exception = source.getError();
                error = exception instanceof FailedToOpenException
                        ? ((FailedToOpenException) exception).getErrorCode() : DecoderErrors.DECODER_UNKNOWN;
            }
            // A cancelled run skips finish and onFinished, and if nothing was recorded it returns
            // normally without throwing.
            if (!cancelled && error == null) {
                processor.finish();
                listener.onFinished();
            }
        } finally {
            if (processor != null) {
                processor.release();
            }
            if (source != null) {
                factory.releaseSource(source);
            }
            // prepare is called after every run, failed or not.
            factory.prepare();
        }
        // Thrown only after the cleanup, carrying the recorded code and the recorded exception,
        // which is null if the processor reported a code without an exception.
        if (error != null) {
            throw new FailedToOpenException(error, exception);
        }
    }
}
