/*
 * Hands out decoder buffer sources backed by a shared pooled retriever, pairing each pool acquire
 * with a release. The constructor takes one reference, which prepare gives back, after which
 * createSource returns null; each created source takes another reference, which releaseSource
 * returns.
 */
package com.gartetec.speedadjuster.audio;

import app.resources.AppBase;
import pool.ResourcePool;

class DecoderSession implements AudioBufferSource.SourceFactory {
    private final ResourcePool source;
    private final long durationMs;
    private final String tag;
    private final String name;
    private boolean released = false;

    DecoderSession(String recordingId, String name, ResourcePool source, long durationMs) {
        this.tag = recordingId;
        this.source = source;
        source.acquire();
        this.durationMs = durationMs;
        this.name = name;
    }

    @Override
    public synchronized void prepare() {
        source.release();
        released = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getDuration() {
        // Stored in milliseconds and reported in microseconds: 2500 becomes 2500000.
        return durationMs * 1000;
    }

    @Override
    public synchronized void releaseSource(AudioBufferSource source) {
        if (source instanceof FFmpegAudioBufferSource) {
            // Buffer sources created by this session are handed back to the retriever before the
            // reference is dropped.
            FFmpegMetadataRetriever decoder = (FFmpegMetadataRetriever) this.source.get();
            decoder.releaseDecoder((FFmpegAudioBufferSource) source);
        }
        this.source.release();
    }

    @Override
    public synchronized FFmpegAudioBufferSource createSource(int sampleRate, int inputChannels) {
        if (released) {
            return null;
        }
        source.acquire();
        FFmpegMetadataRetriever decoder = (FFmpegMetadataRetriever) this.source.get();
        return decoder.newBufferSource(sampleRate, inputChannels);
    }

    @Override
    protected void finalize() {
        // A session that was never prepared is logged with its tag when it is collected.
        if (!released) {
            AppBase.logEvent("Decoder not released for: " + tag);
            AppBase.logException(new IllegalStateException("decoder not released"));
        }
    }
}
