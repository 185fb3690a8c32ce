/*
 * Decodes compressed audio samples from a PcmSource with a platform MediaCodec and resamples the
 * output into float buffers at a fixed rate and channel count. feedInput pushes source samples
 * into codec input buffers, dequeueOutput pulls decoded bytes while feeding more input as needed,
 * and readBuffer chains both through the resampler, applying an optional seek first. The resampler
 * is built from the codec's output format, so the constructor decodes until output appears and
 * then rewinds to the start. Failures inside readBuffer are kept for getError and signalled by a
 * null result.
 */
package com.gartetec.speedadjuster.audio;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import playback.service.DecoderErrors;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

class MediaCodecDecoder implements AudioBufferSource {

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private final MediaCodec codec;
    private final String mimeType;
    private final Mp3Track.PcmSource inputSource;
    private final int outSampleRate;
    private final int outChannelCount;

    private boolean inputEos = false;
    private boolean outputEos = false;

    private NativeAudioResampler resampler;
    /**
     * Created on first use and shared by all instances.
     */
    private static MediaCodecList codecList;
    private int outputBufferIndex = -1;
    private Exception error;
    private long lastTimestampUs;

    MediaCodecDecoder(MediaFormat format, Mp3Track.PcmSource source,
                      int outSampleRate, int outChannelCount) throws FailedToOpenException {
        this.outSampleRate = outSampleRate;
        this.outChannelCount = outChannelCount;
        inputSource = source;
        mimeType = format.getString(MediaFormat.KEY_MIME);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            format.setString(MediaFormat.KEY_FRAME_RATE, null);
        }

        if (codecList == null) {
            codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        }
        String codecName = codecList.findDecoderForFormat(format);
        // No platform decoder matches the format, so the track is reported as unsupported.
        if (codecName == null) {
            throw new FailedToOpenException(DecoderErrors.DECODER_UNSUPPORTED_FORMAT, new RuntimeException("Couldn't get platform codec for: " + mimeType));
        }
        try {
            codec = MediaCodec.createByCodecName(codecName);
        } catch (IOException e) {
            throw new FailedToOpenException(DecoderErrors.DECODER_UNSUPPORTED_FORMAT, e);
        }
        codec.configure(format, null, null, 0);
        codec.start();

        resetTo(0L);
        // Get output format into resampler
        do {
            // Decodes until the first real output creates the resampler; a codec error or end of
            // stream before that means the format cannot be played.
            readBuffer(-1);
            if (resampler == null && (error != null || outputEos)) {
                throw new FailedToOpenException(DecoderErrors.DECODER_UNSUPPORTED_FORMAT,
                        error != null ? error : new RuntimeException("No decoded output for: " + mimeType));
            }
        } while (resampler == null);
        // Rewinds after probing so playback begins at the start and not after the samples consumed
        // above.
        resetTo(0L);
    }

    private void feedInput() throws IOException {
        // Waits up to 10 ms (10000 µs) for a free input buffer and does nothing if none frees up.
        int inIndex = codec.dequeueInputBuffer(10000);
        if (inIndex >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(inIndex);
            long sampleTime = 0;
            buffer.clear();
            int sampleSize = inputSource.read(buffer);
            // A negative read means the source is exhausted; an empty buffer flagged end of stream
            // is queued so the codec can flush its remaining output.
            inputEos = sampleSize < 0;
            if (sampleSize > 0) {
                // Read after the sample, relying on the source to report the timestamp of the
                // sample it just returned.
                sampleTime = inputSource.getPositionUs();
            } else if (sampleSize < 0) {
                sampleSize = 0;
            }
            try {
                codec.queueInputBuffer(inIndex, 0, sampleSize, sampleTime, inputEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            } catch (IllegalStateException e) {
                throw new IllegalStateException("Illegal codec state " + mimeType, new IllegalStateException("Occurred @" + sampleTime, e));
            }
        }
    }

    private ByteBuffer dequeueOutput() throws IOException {
        ByteBuffer result = null;
        while (!outputEos) {
            // The buffer handed out last time goes back to the codec only now, so the caller can
            // read it until the next call.
            if (outputBufferIndex >= 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = -1;
            }
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
            // Keeps feeding input while the codec has no output ready; once input is exhausted, it
            // keeps dequeuing until the end-of-stream buffer arrives.
            while (outputBufferIndex < 0 && !inputEos) {
                feedInput();
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
            }
            if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                // Empty buffers keep their default bounds and do not move the sample time.
                if (bufferInfo.size > 0) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    lastTimestampUs = bufferInfo.presentationTimeUs;
                }
                outputEos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Buffers with no data are skipped and the loop tries again, unless the buffer
                // carries end of stream.
                if (outputBuffer.hasRemaining()) {
                    result = outputBuffer;
                    break;
                }
            }
        }
        // Null once the end-of-stream buffer has been seen with no data left.
        return result;
    }

    /**
     * Flushes the codec and resampler and clears both end flags so decoding resumes from the
     * source's new position, which the extractor places at a sync point at or before the requested
     * time.
     */
    private void resetTo(long startPosition) {
        lastTimestampUs = startPosition;
        inputSource.seekTo(startPosition);
        outputBufferIndex = -1;
        codec.flush();
        if (resampler != null) {
            resampler.flushResampler();
        }
        inputEos = false;
        outputEos = false;
    }

    @Override
    public long getTimeBase() {
        return 50000L;
    }

    @Override
    public int getSampleRate() {
        return resampler != null ? resampler.getOutputRate() : -1;
    }

    @Override
    public long getSampleTime() {
        return lastTimestampUs;
    }

    @Override
    public double getSampleDuration() {
        // Microseconds per output sample: at 44100 Hz this is about 22.68.
        return 1000000d / getSampleRate();
    }

    @Override
    public FloatBuffer readBuffer(long seekTo) {
        try {
            while (true) {
                // A seek is applied only on the first pass of the loop.
                if (seekTo >= 0) {
                    resetTo(seekTo);
                    seekTo = -1;
                }

                if (!inputEos) {
                    feedInput();
                }
                ByteBuffer buffer = dequeueOutput();
                // Create the resampler once the decoder's output format is known
                if (resampler == null && buffer != null && buffer.hasRemaining()) {
                    MediaFormat format = codec.getOutputFormat();
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    resampler = new NativeAudioResampler(sampleRate, channelCount, outSampleRate, outChannelCount);
                }
                if (resampler == null) {
                    return null;
                }
                FloatBuffer out = resampler.resample(buffer);
                // Loops again only when the codec buffer still has data but the resampler produced
                // none; a null buffer at end of stream returns at once.
                if (buffer == null || !buffer.hasRemaining() || out.hasRemaining()) {
                    return out;
                }
            }
        } catch (Exception e) {
            // Stored for getError; the null return tells the caller to check it.
            error = e;
            return null;
        }
    }

    @Override
    public int getChannelCount() {
        return resampler != null ? resampler.getOutputChannels() : -1;
    }

    @Override
    public Exception getError() {
        return error;
    }

    public void releaseCodec() {
        codec.stop();
        codec.release();
        if (resampler != null) {
            resampler.releaseResampler();
        }
    }

    @Override
    public void stop() {
    }
}
