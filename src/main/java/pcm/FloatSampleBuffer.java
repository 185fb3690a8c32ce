package pcm;

/** Interleaved float samples in [-1, 1]; the first getLength() of the wrapped array count. */
public class FloatSampleBuffer {
    private final float[] samples;
    /**
     * Starts at the whole array; set it no higher than samples.length, since fromFloat reads
     * get(i) for every i below it.
     */
    private int length;

    private FloatSampleBuffer(float[] samples) {
        this.samples = samples;
        this.length = samples.length;
    }

    public static FloatSampleBuffer wrap(float[] samples) {
        return new FloatSampleBuffer(samples);
    }

    public void setLength(int length) {
        this.length = length;
    }

    float get(int i) {
        return samples[i];
    }

    int getLength() {
        return length;
    }
}
