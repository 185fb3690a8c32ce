/*
 * Stores per-band gain, mute and solo state in a zero-based array that starts at 20 bands and
 * grows when a setter or duplicate needs more room. Getters never grow it, and for an index past
 * the end they answer with a default band's values. soloCount lets isActive decide without
 * scanning: once any band is soloed, only soloed, unmuted bands are active.
 */
package app.effects.params;

public class BandList {
    private static class Band {
        double gain = 0;
        double linear = 1;
        boolean muted = false;
        boolean solo = false;

        public void reset() {
            gain = 0;
            linear = 1;
            muted = false;
            solo = false;
        }

        public Band() {
        }

        public Band(Band src) {
            gain = src.gain;
            linear = src.linear;
            muted = src.muted;
            solo = src.solo;
        }
    }

    private int soloCount = 0;

    private Band[] bands;
    public BandList() {
        bands = new Band[20];
        for (int i = 0; i < bands.length; i++) {
            bands[i] = new Band();
        }
    }

    private void ensureCapacity(int bandIndex) {
        if (bandIndex >= bands.length) {
            // The array at least doubles, so repeated appends stay cheap: from length 20, index 25
            // gives max(26, 40) = 40, while index 50 gives 51.
            int newCapacity = Math.max(bandIndex + 1, bands.length * 2);
            Band[] newBands = new Band[newCapacity];
            System.arraycopy(bands, 0, newBands, 0, bands.length);
            for (int i = bands.length; i < newCapacity; i++) {
                newBands[i] = new Band();
            }
            bands = newBands;
        }
    }

    public void duplicate( int sourcePosition) {
        ensureCapacity(bands.length + 1);
        // Bands after sourcePosition move one slot right, walking from the end so that no entry is
        // overwritten before it has been copied.
        for (int k = bands.length - 1; k > sourcePosition + 1; k--) {
            bands[k] = bands[k - 1];
        }
        bands[sourcePosition + 1] = new Band(bands[sourcePosition]);
        if (bands[sourcePosition].solo) soloCount++;
    }

    public double getGain(int bandIndex) {
        if (bandIndex >= bands.length) return 0;
        return bands[bandIndex].gain;
    }

    public double getLinear(int bandIndex) {
        if (bandIndex >= bands.length) return 1.0;
        return bands[bandIndex].linear;
    }

    public boolean isActive(int bandIndex) {
        // An index past the end acts like a default band, unmuted and unsoloed, so it is active
        // only while nothing is soloed.
        if (bandIndex >= bands.length) return soloCount == 0;
        if (bands[bandIndex].muted) return false;
        if (soloCount == 0) return true;
        return bands[bandIndex].solo;
    }

    public boolean isMuted(int bandIndex) {
        return bandIndex < bands.length && bands[bandIndex].muted;
    }

    public boolean isSolo(int bandIndex) {
        return bandIndex < bands.length && bands[bandIndex].solo;
    }

    public void reset() {
        for (Band band : bands) {
            band.reset();
        }
        soloCount = 0;
    }

    public void setGain(int bandIndex, double gain) {
        ensureCapacity(bandIndex);
        Band band = bands[bandIndex];
        band.gain = gain;
        // Converts decibels to amplitude: 6 dB gives about 1.995, and -20 dB gives 0.1.
        band.linear = Math.pow(10.0, gain / 20.0);
    }

    public void setMuted(int bandIndex, boolean muted) {
        ensureCapacity(bandIndex);
        bands[bandIndex].muted = muted;
    }

    public void setSolo(int bandIndex, boolean solo) {
        ensureCapacity(bandIndex);
        Band band = bands[bandIndex];
        // The count changes only on a real change, so setting the same value twice does not count
        // it twice.
        if (solo && !band.solo) soloCount++;
        else if (!solo && band.solo) soloCount--;
        band.solo = solo;
    }

    public void toggleMuted(int bandIndex) {
        setMuted(bandIndex, !isMuted(bandIndex));
    }

    public void toggleSolo(int bandIndex) {
        setSolo(bandIndex, !isSolo(bandIndex));
    }
}
