/*
 * Applies a gain ramp to interleaved float samples as they pass through the audio player,
 * silencing toward the start and end of a region given by FadeParams. Each buffer call re-reads
 * the params, turns them into microseconds and checks whether the buffer's time span touches the
 * fade-in span or the fade-out span. Only overlapping fades run; each one multiplies every sample
 * of a frame by a clamped 0..1 factor from the frame's time. If both fades overlap one buffer,
 * both factors are applied in turn.
 */
package app.effects.params;

import com.gartetec.speedadjuster.playback.AudioPlayer;

import java.nio.FloatBuffer;

/**
 * Scales samples in place toward silence over the fade-in after the start and the fade-out before
 * the end. The params are in milliseconds, buffer positions in microseconds.
 */
public class FadeFilter implements AudioPlayer.AudioBufferListener {
  public interface FadeParams {
    long getFadeInMillis();

    long getFadeOutMillis();

    double getStartMillis();

    double getEndMillis();

    double getDurationMillis();
  }

  private final FadeParams params;

  public FadeFilter(FadeParams params) {
    this.params = params;
  }

  /**
   * Returns true when either span is empty or they do not overlap; endpoints that only touch count
   * as overlapping, so a fade ending at 500000 us still reaches a buffer starting at 500000 us.
   */
  private boolean isDisjoint(long start1, long end1, long start2, long end2) {
    return start1 == end1
        || start2 == end2
        || Math.max(start1, end1) < Math.min(start2, end2)
        || Math.max(start2, end2) < Math.min(start1, end1);
  }

  @Override
  public void onAudioBuffer(
      FloatBuffer audioBuffer,
      long positionUs,
      int channels,
      int sampleRate,
      double usPerFrame
  ) {
    // Millisecond lengths are scaled by 1000 to match positionUs.
    long fadeInLength = params.getFadeInMillis() * 1000;
    long fadeOutLength = params.getFadeOutMillis() * 1000;
    // Whole-millisecond fade lengths, so either one being zero turns that fade off.
    if (fadeInLength == 0 && fadeOutLength == 0) return;
    long start = Math.round(params.getStartMillis() * 1000.0);
    long end = Math.round(params.getEndMillis() * 1000.0);
    // A negative end means no explicit end, so the fade-out is measured back from the full
    // duration.
    if (end < 0) {
      end = Math.round(params.getDurationMillis() * 1000.0);
    }
    long fadeInEnd = start + fadeInLength;
    long fadeOutStart = end - fadeOutLength;
    // Samples are interleaved, so remaining samples divided by channels gives whole frames.
    long bufferFrames = audioBuffer.remaining() / channels;
    // Each frame moves usPerFrame, e.g. 1024 frames at 44100 Hz move about 23220 us.
    long bufferEnd = Math.round(positionUs + bufferFrames * usPerFrame);
    // A zero-length fade makes its span empty, so isDisjoint returns true and the division by that
    // length below never runs.
    boolean isFadeInDisjoint = isDisjoint(start, fadeInEnd, positionUs, bufferEnd);
    boolean isFadeOutDisjoint = isDisjoint(fadeOutStart, end, positionUs, bufferEnd);
    if (isFadeInDisjoint && isFadeOutDisjoint) return;
    // Apply fades
    if (!isFadeInDisjoint) {
      for (int i = 0; i < bufferFrames; i++) {
        double frameTime = positionUs + i * usPerFrame;
        // The gain climbs from 0 at start to 1 at fadeInEnd; with start 0 and a 500 ms fade, a
        // frame at 250000 us is scaled by 0.5, and frames before start or after fadeInEnd clamp to
        // 0 or 1.
        float fadePosition = Math.max(0f, Math.min(1f, (float) ((frameTime - start) / fadeInLength)));
        for (int c = 0; c < channels; c++) {
          int pos = i * channels + c;
          audioBuffer.put(pos, audioBuffer.get(pos) * fadePosition);
        }
      }
    }
    if (!isFadeOutDisjoint) {
      for (int i = 0; i < bufferFrames; i++) {
        double frameTime = positionUs + i * usPerFrame;
        // The mirror of the fade-in: gain 1 at fadeOutStart, 0 at end, so with end at 10 s and a 1
        // s fade a frame at 9.5 s gets 0.5.
        float fadePosition = Math.max(0f, Math.min(1f, (float) ((end - frameTime) / fadeOutLength)));
        for (int c = 0; c < channels; c++) {
          int pos = i * channels + c;
          audioBuffer.put(pos, audioBuffer.get(pos) * fadePosition);
        }
      }
    }
  }
}
