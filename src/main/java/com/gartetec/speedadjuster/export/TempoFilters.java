/*
 * Wraps a float array, limits it to sampleCount entries and converts it to a PCM sample buffer.
 */
package com.gartetec.speedadjuster.export;

import pcm.FloatSampleBuffer;
import pcm.PcmSampleBuffer;

public abstract class TempoFilters {
    static PcmSampleBuffer buildTempoFilter(float[] buffer, int sampleCount) {
        FloatSampleBuffer fb = FloatSampleBuffer.wrap(buffer);
        fb.setLength(sampleCount);
        return PcmSampleBuffer.fromFloat(fb);
    }
}
