/*
 * Reads an MP3 Uri with ExoPlayer's Mp3Extractor and exposes the sample bytes it emits through
 * PcmSource, which createDecoder pairs with an audio/mpeg MediaFormat. The constructor makes three
 * passes from the start: a sniff for MP3 sync, a pass with a throwaway output until the format is
 * known, and a reset with BufferOutput attached. read() then drives the extractor one sample at a
 * time into the shared buffer and copies from it into the caller's buffer, while sampleMetadata
 * keeps timeUs current. openAt swaps in a new data source and extractor input whenever reading
 * restarts.
 */
package com.gartetec.speedadjuster.audio;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import app.media.MediaInfo;
import pool.ResourcePool;
import app.resources.AppBase;
import playback.service.DecoderErrors;

class Mp3Source implements AudioSource, Mp3Track.PcmSource {

    /**
     * Capacity in bytes of the shared buffer that BufferOutput fills with one sample and read()
     * drains.
     */
    private static final int BUFFER_LENGTH = 51200;

    private final Context context;
    private final PositionHolder positionHolder = new PositionHolder();
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_LENGTH);
    /**
     * Time of the latest sample the extractor committed; getPositionUs returns it.
     */
    private long timeUs;
    private ExtractorInput extractorInput;
    private DefaultDataSource dataSource;
    private final Uri uri;
    private Format format;
    private SeekMap seekMap;
    private final MediaInfo tag;
    private final ResourcePool<ExtractorHolder> extractorHolder;
    private final long startOffsetMs;

    Mp3Source(Context context, Uri uri, MediaInfo tag, long startOffsetMs) throws IOException {
        this.context = context;
        this.uri = uri;
        this.tag = tag;
        this.startOffsetMs = startOffsetMs;
        this.extractorHolder = new ResourcePool<>(new ExtractorHolder(new Mp3Extractor(12)), AppBase::logException);

        try {
            // An empty limit means no pending bytes, so the first read() goes straight to the
            // extractor.
            buffer.limit(0);

            // Sync with the mp3 decoder -- this can apparently fail if the sync word hasn't been found.
            openAt(0);
            if (!extractorHolder.get().extractor.sniff(extractorInput)) {
                throw new FailedToOpenException(DecoderErrors.DECODER_UNSUPPORTED_FORMAT, new IllegalArgumentException("Mp3 extractor couldn't synchronize"));
            }

            // Temporary output to detect format
            extractorHolder.get().extractor.init(new ExtractorOutput() {
                @Override
                public TrackOutput track(int id, int type) {
                    return new TrackOutput() {
                        private final byte[] scratch = new byte[4096];

                        @Override
                        public void format(Format newFormat) {
                            Mp3Source.this.format = newFormat;
                        }

                        @Override
                        public int sampleData(DataReader input, int length, boolean allowEOF, int sampleDataPart)
                                throws IOException {
                            int toRead = Math.min(scratch.length, length);
                            int bytesRead = input.read(scratch, 0, toRead);
                            if (bytesRead == -1) {
                                if (!allowEOF) {
                                    throw new EOFException();
                                }
                                return -1;
                            }
                            return bytesRead;
                        }

                        @Override
                        public void sampleMetadata(long sampleTimeUs, int flags, int size, int offset, CryptoData cryptoData) {
                        }

                        @Override
                        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
                            data.skipBytes(length);
                        }

                        @Override
                        public int sampleData(DataReader input, int length, boolean allowEOF)
                                throws IOException {
                            return TrackOutput.super.sampleData(input, length, allowEOF);
                        }
                    };
                }

                @Override
                public void seekMap(SeekMap map) {
                    Mp3Source.this.seekMap = map;
                }

                @Override
                public void endTracks() {
                }

            });

            // Each pass reopens the input at 0, so it starts from the beginning rather than where
            // the previous pass stopped.
            openAt(0);
            // Loops while read returns 0, the continue result, until the format is set. End of
            // input or a seek request also stops the loop, and without a format the constructor
            // fails below.
            for (int r = 0; r == 0 && format == null; ) {
                r = extractorHolder.get().extractor.read(extractorInput, positionHolder);
            }

            if (format == null) {
                throw new FailedToOpenException(DecoderErrors.DECODER_ERROR_OPENING_FILE, new IllegalArgumentException("Couldn't find mp3 format: " + uri.toString()));
            }

            // Attach the real output
            extractorHolder.get().extractor.init(new BufferOutput());

            // The source is reopened at 0 and the extractor reset with seek(0, 0), so read()
            // starts from the first frame.
            openAt(0);
            extractorHolder.get().extractor.seek(0, 0);

        } catch (Exception e) {
            // Every failure, FailedToOpenException included, releases the pool before it is
            // rethrown.
            extractorHolder.release();
            throw e;
        }

    }

    /**
     * The argument becomes the DataSpec position, the byte offset the data source opens at. The
     * same value goes into positionHolder and the extractor input so their positions agree. The
     * old data source is closed first, so only one is open at a time.
     */
    private void openAt(long positionUs) throws IOException {
        if (dataSource != null) {
            dataSource.close();
        }
        dataSource = new DefaultDataSource(context, "uptempo", false);
        long dataSourceLength = dataSource.open(new DataSpec.Builder()
                .setUri(uri)
                .setPosition(positionUs)
                .build());
        positionHolder.position = positionUs;
        extractorInput = new DefaultExtractorInput(
                dataSource,
                positionHolder.position,
                dataSourceLength
        );
    }

    @Override
    public void stop() {
        extractorHolder.release();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public long getPositionUs() {
        return timeUs;
    }

    @Override
    public void seekTo(long timeUs) {
        buffer.limit(0);
        // Pending bytes are dropped, and the seek map gives the nearest seek point's byte
        // position. The source reopens there, and the extractor is told that position together
        // with the requested time.
        long seekTimeUs = seekMap.getSeekPoints(timeUs).first.position;
        try {
            openAt(seekTimeUs);
        } catch (IOException e) {
            // seekTo declares no IOException, so a failed reopen surfaces unchecked.
            throw new RuntimeException(e);
        }
        extractorHolder.get().extractor.seek(seekTimeUs, timeUs);
    }

    @Override
    public int read(ByteBuffer writePc) throws IOException {
        writePc.clear();
        int r = 0;
        // The extractor runs only while the buffer is empty and the last result was 0, and a
        // ParserException counts as end of stream. Because new samples arrive only once the buffer
        // is drained, BufferOutput can clear it without losing bytes.
        while (buffer.remaining() == 0 && r == 0) {
            try {
                r = extractorHolder.get().extractor.read(extractorInput, positionHolder);
            } catch (ParserException e) {
                r = -1;
            }
        }
        boolean endOfStream = r == -1;

        int frameSize = writePc.remaining();
        int maxSize = buffer.remaining();
        // With 10000 bytes pending and 4096 free in writePc, 4096 are copied, and the next call
        // copies the next 4096 without touching the extractor.
        int bytesToReadIntoByteBuffer = Math.min(frameSize, maxSize);
        writePc.put(buffer.array(), buffer.position(), bytesToReadIntoByteBuffer);
        buffer.position(buffer.position() + bytesToReadIntoByteBuffer);
        int written = writePc.position();
        // Flipped so the caller reads from position 0; -1 replaces the count once the extractor
        // has reported end of stream.
        writePc.flip();
        return endOfStream ? -1 : written;
    }

    @Override
    public int getBitrate() {
        return format.bitrate;
    }

    @Override
    public AudioBufferSource.SourceFactory createDecoder(String title) {
        // Calls acquire on the pool before handing this source to the new Mp3Track; stop(), which
        // Mp3Track.prepare calls, calls release.
        extractorHolder.acquire();
        return new Mp3Track(
                tag.getTitle(),
                this,
                MediaFormat.createAudioFormat("audio/mpeg", format.sampleRate, format.channelCount),
                startOffsetMs);
    }

    /**
     * Inner so close can reach the outer source's current dataSource; closing releases the
     * extractor and closes whichever data source openAt opened last.
     */
    class ExtractorHolder implements AutoCloseable {
        final Mp3Extractor extractor;

        ExtractorHolder(Mp3Extractor extractor) {
            this.extractor = extractor;
        }

        @Override
        public void close() {
            extractor.release();
            if (dataSource != null) {
                try {
                    dataSource.close();
                } catch (IOException e) {
                    AppBase.logException(e);
                }
            }
        }
    }

    private class BufferOutput implements ExtractorOutput {
        private final TrackOutput sampleSink = new TrackOutput() {
            @Override
            public void format(Format newFormat) {
                Mp3Source.this.format = newFormat;
            }

            @Override
            public int sampleData(DataReader input, int length, boolean allowEOF, int sampleDataPart)
                    throws IOException {
                // Each sample replaces the buffer contents. At most min(51200, length) bytes are
                // read; a short read at end of input is kept, and reading nothing returns -1 or
                // throws EOFException depending on allowEOF.
                buffer.clear();
                int limit = Math.min(buffer.remaining(), length);
                int read = 0;
                while (read < length) {
                    int bytesRead = input.read(buffer.array(), buffer.position() + read, limit - read);
                    if (bytesRead == -1) {
                        if (read > 0) {
                            break;
                        }
                        if (allowEOF) {
                            return -1;
                        } else {
                            throw new EOFException();
                        }
                    }
                    read += bytesRead;
                }
                buffer.limit(read);
                return read;
            }

            @Override
            public void sampleMetadata(long sampleTimeUs, int flags, int size, int offset, CryptoData cryptoData) {
                timeUs = sampleTimeUs;
            }

            @Override
            public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
                // Data handed over as a ParsableByteArray is skipped, not buffered.
                data.skipBytes(length);
            }

            @Override
            public int sampleData(DataReader input, int length, boolean allowEOF)
                    throws IOException {
                return TrackOutput.super.sampleData(input, length, allowEOF);
            }

        };

        @Override
        public TrackOutput track(int id, int type) {
            return sampleSink;
        }

        @Override
        public void seekMap(SeekMap map) {
            // Replaces the seek map from the format pass; seekTo reads it.
            seekMap = map;
        }

        @Override
        public void endTracks() {
        }

    }
}
