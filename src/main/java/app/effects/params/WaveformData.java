package app.effects.params;

/**
 * Holds unsigned byte sound levels sampled 150 times per second with their duration, and averages
 * them over millisecond windows. averageLevel maps times to rounded level indexes and returns a
 * 0..1 mean, and maxAverageLevel steps fixed windows across the whole duration and keeps the
 * highest of those averages.
 */
public class WaveformData {
  /** Scaled sample levels at 150 levels per second. */
  public final byte[] levels;
  public final double durationMillis;

  /** @param levels Sound levels at specific intervals, from 0 to 255 */
  public WaveformData(byte[] levels) {
    // Duration follows from the count at 150 levels per second, so 300 levels give 2000 ms.
    this(levels, levels == null ? 0 : (levels.length * 1000L / 150.0));
  }

  public WaveformData(byte[] levels, double durationMillis) {
    this.levels = levels == null ? new byte[0] : levels;
    this.durationMillis = durationMillis;
  }

  public double getDurationMillis() {
    return durationMillis;
  }

  public double maxAverageLevel(double stepMillis) {
    // Windows are rounded up so a final partial window is still measured; 2000 ms in 500 ms steps
    // makes 4 windows.
    int steps = (int) Math.ceil(durationMillis / stepMillis);
    double maxLevel = 0;
    for (int i = 0; i < steps; i++) {
      double startTime = stepMillis * i;
      double endTime = stepMillis * (i + 1);
      double avg = averageLevel(startTime, endTime);
      if (avg > maxLevel) {
        maxLevel = avg;
      }
    }
    return maxLevel;
  }

  public double toSampleIndex(double millis) {
    return millis * 150.0 / 1000.0;
  }

  public double averageLevel(double startMillis, double endMillis) {
    if (levels == null) return 0;
    // Adding 0.5 before truncation rounds non-negative indexes to nearest, so 10 ms maps to index
    // 2.
    int startPosition = (int) (toSampleIndex(startMillis) + 0.5);
    int endPosition = (int) (toSampleIndex(endMillis) + 0.5);
    if (startPosition >= levels.length) return 0;
    endPosition = Math.min(levels.length, endPosition);
    double avg = 0;
    if (startPosition < endPosition) {
      for (int i = startPosition; i < endPosition; i++) {
        // Masking reads each byte as unsigned, 0 to 255.
        avg += levels[i] & 0xff;
      }
      avg /= endPosition - startPosition;
    } else {
      // An empty or reversed span reads the single level at its start; 10 ms to 12 ms both round
      // to index 2, so levels[2] is used.
      avg = levels[startPosition] & 0xff;
    }
    // Dividing by 255 scales the result to 0..1.
    return avg / 255.0;
  }
}
