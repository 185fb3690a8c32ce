/*
 * Playable media that reports its title, bitrate and track id and builds a decoder factory for a
 * given uuid.
 */
package app.playback;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

public interface MediaSource extends AutoCloseable {
    String getTitle();

    AudioBufferSource.SourceFactory createDecoder(String uuid);

    int getBitrate();

    String getTrackId();

    /**
     * Redeclared without a throws clause, so callers can close it without catching Exception.
     */
    @Override
    void close();
}
