package app.media.export;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Feeds 16-bit PCM into the platform AAC encoder and writes out
 * ADTS framed AAC bytes. Synchronous dequeueInputBuffer/dequeueOutputBuffer
 * pattern.
 */
public class AacEncoder {

  private final OutputStream output;
  private final MediaCodec codec;
  private final int channelCount;
  private final int sampleRate;
  /** Running presentation time advanced as PCM frames are enqueued. */
  private long presentationTimeUs = 0;

  public AacEncoder(final OutputStream output,
                    final int sampleRate,
                    final int bitrate,
                    final int channelCount)
      throws IOException {
    this.output = output;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;

    final MediaFormat format =
        MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
    format.setInteger(MediaFormat.KEY_AAC_PROFILE,
        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    // Caps a single input buffer at 16384 bytes, so write() splits larger PCM blocks across
    // several buffers.
    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

    codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    codec.start();
  }

  /**
   * Queues {@code n} bytes of PCM starting at {@code offset} into the encoder,
   * draining encoded output whenever no input buffer is free.
   */
  public void write(final byte[] data, final int offset, final int n)
      throws IOException {
    int remaining = n;
    int cursor = offset;
    // A zero return from queueInput means no buffer was free, and draining output is what frees
    // one, so the loop keeps retrying until all n bytes are queued.
    while (remaining > 0) {
      final int submitted = queueInput(data, cursor, remaining);
      if (submitted == 0) {
        // Input buffers are saturated; drain output before retrying.
        drainOutput();
      }
      remaining -= submitted;
      cursor += submitted;
    }
    drainOutput();
  }

  /**
   * Encodes a tail of silence ending with the end-of-stream flag, drains the
   * remaining encoded output, then stops and releases the codec and flushes
   * and closes the output stream.
   *
   * @throws IOException If the underlying OutputStream fails to flush/close.
   */
  public void close() throws IOException {
    // Silence and the end-of-stream flag must reach the codec before stop(), or trailing encoded
    // frames are lost.
    feedSilence();
    codec.stop();
    codec.release();
    output.flush();
    output.close();
  }

  // ---------------------------------------------------------------------
  // Internals
  // ---------------------------------------------------------------------

  /** Bytes of silence per channel fed before the end of stream. */
  private static final int SILENCE_BLOCKS = 8192;

  /**
   * Feeds silence followed by an empty end-of-stream buffer, draining output
   * whenever no input buffer is free, and drains once more at the end.
   */
  private void feedSilence() throws IOException {
    // For example, 2 channels give 16384 bytes of silence, which is 4096 stereo frames of 16-bit
    // samples.
    int bytesLeft = SILENCE_BLOCKS * channelCount;
    boolean end = false;
    // One more pass after bytesLeft hits zero queues an empty buffer flagged end of stream.
    while (bytesLeft > 0 || !end) {
      final int idx = codec.dequeueInputBuffer(0);
      if (idx >= 0) {
        final ByteBuffer buf = codec.getInputBuffer(idx);
        buf.clear();
        final int chunk = Math.min(bytesLeft, buf.remaining());
        final byte[] silence = new byte[chunk];
        buf.put(silence);
        // The end flag is set only on a pass that starts with no bytes left, so it always travels
        // in a separate zero-length buffer.
        end = bytesLeft == 0;
        codec.queueInputBuffer(
            idx, 0, chunk, presentationTimeUs,
            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        bytesLeft -= chunk;
        // Frames are bytes divided by 2 per sample per channel; for example, 4096 bytes of stereo
        // at 44100 Hz is 1024 frames, about 23219 µs. Integer division drops any partial frame.
        presentationTimeUs += (chunk / (channelCount * 2)) * 1_000_000L / sampleRate;
      } else {
        drainOutput();
      }
    }
    drainOutput();
  }

  private int queueInput(final byte[] data, final int offset, final int len) {
    final int idx = codec.dequeueInputBuffer(0);
    if (idx < 0) {
      return 0;
    }
    final ByteBuffer buf = codec.getInputBuffer(idx);
    buf.clear();
    final int chunk = Math.min(len, buf.remaining());
    buf.put(data, offset, chunk);
    codec.queueInputBuffer(idx, 0, chunk, presentationTimeUs, 0);
    presentationTimeUs += (chunk / (channelCount * 2)) * 1_000_000L / sampleRate;
    return chunk;
  }

  private void drainOutput() throws IOException {
    final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    int idx = codec.dequeueOutputBuffer(info, 0);
    // The loop stops when no output is ready or the buffer flags equal end of stream exactly; an
    // end-of-stream buffer that also has other flags set does not stop it.
    while (idx != MediaCodec.INFO_TRY_AGAIN_LATER && info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
      final int length = info.size;
      if (idx >= 0) {
        final ByteBuffer out = codec.getOutputBuffer(idx);
        // Codec-config buffers are released without being written, because ADTS headers carry that
        // setup in every frame.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
          // The ADTS frame length counts the 7-byte header, so a 200-byte payload gives 207.
          final int adts = length + 7;
          out.position(info.offset);
          out.limit(info.offset + length);
          final byte[] frame = new byte[adts];
          writeAdtsHeader(frame, adts);
          out.get(frame, 7, length);
          out.position(info.offset);
          this.output.write(frame, 0, adts);
        }
        codec.releaseOutputBuffer(idx, false);
      }
      idx = codec.dequeueOutputBuffer(info, 0);
    }
  }

  private void writeAdtsHeader(final byte[] buf, final int frameLength) {
    final int sampleRateIndex = sampleRateIndex(sampleRate);
    final int channeConf = channelCount;
    // Profile bits hold the object type minus one, so AAC LC (2) is stored as 1.
    final int profile = 2 - 1; // AAC LC, minus 1 for header encoding
    buf[0] = (byte) 0xFF;
    buf[1] = (byte) 0xF9;
    // channelCount is packed into 3 bits split across bytes 2 and 3, so only values 0 to 7 fit.
    buf[2] = (byte) (((profile) << 6) + (sampleRateIndex << 2) + (channeConf >> 2));
    // The 13-bit frame length is split: the top 2 bits go here, the next 8 into byte 4, and the
    // low 3 into byte 5.
    buf[3] = (byte) (((channeConf & 3) << 6) + (frameLength >> 11));
    buf[4] = (byte) ((frameLength & 0x7FF) >> 3);
    buf[5] = (byte) (((frameLength & 0x7) << 5) + 0x1F);
    buf[6] = (byte) 0xFC;
  }

  /**
   * Maps a rate to the ADTS frequency index by taking the nearest listed rate at or below it;
   * rates under 7350 fall back to index 4 (44100).
   */
  int sampleRateIndex(final int sampleRate) {
    if (sampleRate >= 96000) return 0;
    if (sampleRate >= 88200) return 1;
    if (sampleRate >= 64000) return 2;
    if (sampleRate >= 48000) return 3;
    if (sampleRate >= 44100) return 4;
    if (sampleRate >= 32000) return 5;
    if (sampleRate >= 24000) return 6;
    if (sampleRate >= 22050) return 7;
    if (sampleRate >= 16000) return 8;
    if (sampleRate >= 12000) return 9;
    if (sampleRate >= 11025) return 10;
    if (sampleRate >= 8000) return 11;
    if (sampleRate >= 7350) return 12;
    return 4;
  }
}
