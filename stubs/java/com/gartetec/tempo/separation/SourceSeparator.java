// Stand-in for the native source separator (no Java or served equivalent): band filters split the audio into stems.
package com.gartetec.tempo.separation;

import app.effects.params.Quality;

import com.gartetec.speedadjuster.audio.FailedToOpenException;

import errors.SeparationError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for the native model runner (no Java or served equivalent here). It takes interleaved
 * stereo at 22050 Hz and gives back blocks of up to 22050 frames, planar as [stem][channel][22050],
 * splitting the input into bands by one-pole filters: bass below 200 Hz, other 200-1000 Hz,
 * vocals 1-4 kHz, drums above; with 2 stems vocals and the rest. The stems add up to the input.
 */
public class SourceSeparator {
    private static final int RATE = 22050;
    private final Quality quality;
    private final float[] lows = new float[6];
    private float[] pending = new float[2 * RATE];
    private int pendingFrames;
    private boolean finished;

    public SourceSeparator(File model, Quality quality) throws FailedToOpenException {
        if (!model.isFile()) {
            throw new FailedToOpenException(SeparationError.MODEL_UNAVAILABLE, new FileNotFoundException(model.getPath()));
        }
        this.quality = quality;
    }

    public int getStemCount() {
        return quality == Quality.lq2 ? 2 : 4;
    }

    public String getStemName(int index) {
        String[] names = quality == Quality.lq2
                ? new String[]{"vocals", "other"}
                : new String[]{"drums", "bass", "other", "vocals"};
        return names[index] + "_" + quality.name();
    }

    /** count is the number of interleaved stereo values in samples. */
    public void write(float[] samples, int count) {
        if (2 * pendingFrames + count > pending.length) {
            pending = Arrays.copyOf(pending, 2 * (2 * pendingFrames + count));
        }
        System.arraycopy(samples, 0, pending, 2 * pendingFrames, count);
        pendingFrames += count / 2;
    }

    public void finish() {
        finished = true;
    }

    /** Returns the frames written to out: a full block, or after finish the rest; else 0. */
    public int read(float[] out) {
        int frames = Math.min(pendingFrames, RATE);
        if (frames < RATE && !finished) {
            return 0;
        }
        int stems = getStemCount();
        for (int ch = 0; ch < 2; ch++) {
            for (int i = 0; i < frames; i++) {
                float x = pending[2 * i + ch];
                float l200 = lows[ch] += alpha(200) * (x - lows[ch]);
                float l1k = lows[2 + ch] += alpha(1000) * (x - lows[2 + ch]);
                float l4k = lows[4 + ch] += alpha(4000) * (x - lows[4 + ch]);
                float[] bands = stems == 2
                        ? new float[]{l4k - l1k, x - (l4k - l1k)}
                        : new float[]{x - l4k, l200, l1k - l200, l4k - l1k};
                for (int s = 0; s < stems; s++) {
                    out[(2 * s + ch) * RATE + i] = bands[s];
                }
            }
        }
        pendingFrames -= frames;
        System.arraycopy(pending, 2 * frames, pending, 0, 2 * pendingFrames);
        return frames;
    }

    private static float alpha(double cutoff) {
        return (float) (1 - Math.exp(-2 * Math.PI * cutoff / RATE));
    }

    public void release() {
        pending = new float[0];
        pendingFrames = 0;
    }
}
