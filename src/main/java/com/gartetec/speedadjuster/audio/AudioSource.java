/*
 * Contract for an opened audio input: stopping it, its tag, its bitrate and named decoder
 * factories.
 */
package com.gartetec.speedadjuster.audio;

public interface AudioSource {

    void stop();

    Object getTag();

    int getBitrate();

    AudioBufferSource.SourceFactory createDecoder(String name);
}
