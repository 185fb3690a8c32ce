package com.gartetec.speedadjuster.export;

import app.effects.params.Track3;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;

/**
 * What to export: tags, speed settings, output format, channel layout and sample rate.
 */
public interface ExportRequest {

    enum Format {
        /**
         * extension is the file suffix used for each format.
         */
        M4A("m4a"), MP3("mp3"), FLAC("flac");

        public final String extension;

        Format(final String extension) {
            this.extension = extension;
        }
    }

    String getTitle();
    String getArtist();
    Track3 getSpeedSettings();
    String getAlbum();
    String getGenre();

    PitchTempoEffect.PitchTempoMode getEffectConfig();

    boolean isStereo();
    int getSampleRate();
    String getSourceUri();

    Format getFormat();
    String getComment();
}
