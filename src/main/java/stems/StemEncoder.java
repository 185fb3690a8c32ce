/*
 * Encodes one stem: each write resamples a planar stereo block linearly to the output rate,
 * interleaves it into a reused array and encodes it at once. finish closes the encoder and
 * collects the factory's result, while release before finish closes both encoder and factory.
 * Failures are reported to the listener, not thrown.
 */
package stems;

import app.effects.params.Result;
import app.sollelia.SolleLia;

import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.export.ExportController;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import errors.ExportErrorCode;

import java.io.IOException;

/**
 * Writes one stem file: planar stereo blocks at the separator's 22050 Hz, resampled (linearly) to
 * the output rate and interleaved into the encoder its factory makes. Released before finish, the
 * factory drops the file.
 */
public class StemEncoder {
    private static final int SEPARATOR_RATE = 22050;
    private final String filename;
    private final ExportController.EncoderFactory factory;
    private final int sampleRate;
    private final SolleLia.ErrorReporter listener;
    private final SolleLia.Encoder encoder;
    /**
     * Only grows, so it may be longer than this write's samples; encode therefore gets an explicit
     * sample count.
     */
    private float[] interleaved = new float[0];
    private boolean finished;

    public StemEncoder(String filename, ExportController.EncoderFactory factory, int sampleRate,
                       SolleLia.ErrorReporter listener) throws FailedToOpenException {
        this.filename = filename;
        this.factory = factory;
        this.sampleRate = sampleRate;
        this.listener = listener;
        // The factory is closed here because the constructor throws, so no StemEncoder exists
        // whose release could close it later.
        try {
            encoder = factory.wrapInEncoder(sampleRate, listener);
        } catch (AudioPlayer.PlaybackFailedToInitialiseException e) {
            factory.close();
            throw new FailedToOpenException(e.failure, e.getCause());
        }
    }

    public void write(float[] buffer, int left, int right, int frames) {
        // Multiplied in long to avoid int overflow, then truncated: 100 frames at 16000 Hz give 72
        // output frames.
        int out = (int) ((long) frames * sampleRate / SEPARATOR_RATE);
        if (interleaved.length < 2 * out) {
            interleaved = new float[2 * out];
        }
        for (int i = 0; i < out; i++) {
            // At 44100 Hz, output frame 3 sits at 1.5, so j is 1, k is 2 and f is 0.5, the
            // midpoint; k is clamped so the tail repeats the block's last frame instead of reading
            // past it.
            double at = (double) i * SEPARATOR_RATE / sampleRate;
            int j = (int) at;
            int k = Math.min(j + 1, frames - 1);
            float f = (float) (at - j);
            interleaved[2 * i] = buffer[left + j] + f * (buffer[left + k] - buffer[left + j]);
            interleaved[2 * i + 1] = buffer[right + j] + f * (buffer[right + k] - buffer[right + j]);
        }
        try {
            encoder.encode(interleaved, 2 * out);
        } catch (IOException e) {
            listener.report(ExportErrorCode.EXPORT_CANNOT_WRITE_M4A_FILE, e);
        }
    }

    /** Blocks go to the encoder as they are written, so nothing is held back here. */
    public void flush() {
    }

    public void finish() {
        encoder.close(false);
        // Set only here, so a later release skips both closes.
        finished = true;
        Result result = factory.prepareResult();
        if (!result.isSuccess()) {
            listener.report(result.getError(), result.getException());
        }
    }

    public void release() {
        if (!finished) {
            encoder.close(true);
            factory.close();
        }
    }

    public String getFilename() {
        return filename;
    }
}
