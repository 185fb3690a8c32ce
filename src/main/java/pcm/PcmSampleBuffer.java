/*
 * Converts float samples to 16-bit PCM bytes and keeps the result with its sample count.
 */
package pcm;

/** 16-bit little-endian PCM; getLength() counts samples, getData() holds two bytes each. */
public class PcmSampleBuffer {
    private final byte[] data;
    private final int length;

    private PcmSampleBuffer(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public static PcmSampleBuffer fromFloat(FloatSampleBuffer in) {
        int n = in.getLength();
        byte[] data = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            // Clamps to [-1, 1] and then scales, for example 0.5 gives round(16383.5) = 16384. -1
            // gives -32767, so -32768 never appears.
            int s = Math.round(Math.max(-1f, Math.min(1f, in.get(i))) * 32767f);
            // Low byte first, then high; each cast keeps the low 8 bits.
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        return new PcmSampleBuffer(data, n);
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
