/*
 * Describes one export job: the source URI, speed and pitch settings, output format, channel
 * layout, sample rate and tag values that ExportJob reads to build the encoder and metadata.
 */
package com.gartetec.speedadjuster.export;

import app.effects.params.Track3;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;

public interface ExportRequest {

    enum Format {
        /**
         * extension is the file suffix used for each format, mimeType the type its file is opened
         * as.
         */
        M4A("m4a", "audio/mp4"), MP3("mp3", "audio/mpeg"), FLAC("flac", "audio/flac");

        public final String extension;
        public final String mimeType;

        Format(final String extension, final String mimeType) {
            this.extension = extension;
            this.mimeType = mimeType;
        }
    }

    String getTitle();
    String getArtist();
    Track3 getSpeedSettings();
    String getAlbum();
    String getGenre();

    PitchTempoEffect.PitchTempoMode getEffectConfig();

    boolean isStereo();
    /**
     * ExportJob treats -1 as not set and falls back to the decoder's value.
     */
    int getSampleRate();
    String getSourceUri();

    Format getFormat();
    String getComment();
}
