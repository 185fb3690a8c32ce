/*
 * Holds one export job's settings as an immutable value, built by the repository from a stored
 * export row and handed out as an ExportItemBase. The constructor throws NullPointerException for
 * a null id, song, target, export type or pitch mode, while the four text tags may be null. Each
 * field is read back through an inherited getter whose name does not always match the field.
 * equals and hashCode both follow that same field-to-getter mapping, so two jobs with matching
 * fields compare and hash alike.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.Track3;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;

final class AudioExportJob extends ExportItemBase {
    /**
     * Returned by getTitle; equals matches it against getTitle of the other item.
     */
    private final String id;
    private final Track3 song;
    /**
     * Returned by getSourceUri and compared against that getter in equals.
     */
    private final String target;
    private final boolean stereoOutput;
    private final int bitrate;
    private final ExportRequest.Format exportType;
    private final PitchTempoEffect.PitchTempoMode pitchAlgorithm;
    /**
     * The four tag fields are optional: title is read by getArtist, artist by getAlbum, album by
     * getComment and albumArtist by getGenre.
     */
    private final String title;
    private final String artist;
    private final String album;
    private final String albumArtist;

    AudioExportJob(String id, Track3 song, String target, boolean stereoOutput, int bitrate,
            ExportRequest.Format exportType, PitchTempoEffect.PitchTempoMode pitchAlgorithm, String title,
            String artist, String album, String albumArtist) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (song == null) {
            throw new NullPointerException("Null song");
        }
        this.song = song;
        if (target == null) {
            throw new NullPointerException("Null target");
        }
        this.target = target;
        this.stereoOutput = stereoOutput;
        // Stored with no range check and read back by getSampleRate.
        this.bitrate = bitrate;
        if (exportType == null) {
            throw new NullPointerException("Null exportType");
        }
        this.exportType = exportType;
        if (pitchAlgorithm == null) {
            throw new NullPointerException("Null pitchAlgorithm");
        }
        this.pitchAlgorithm = pitchAlgorithm;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumArtist = albumArtist;
    }

    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public String getArtist() {
        return title;
    }

    @Override
    public Track3 getSpeedSettings() {
        return song;
    }

    @Override
    public String getAlbum() {
        return artist;
    }

    @Override
    public String getGenre() {
        return albumArtist;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ExportItemBase, not only this class, and compares through its getters; a
        // null tag matches only a null tag on the other side.
        if (o instanceof ExportItemBase) {
            ExportItemBase that = (ExportItemBase) o;
            return id.equals(that.getTitle())
                    && song.equals(that.getSpeedSettings())
                    && target.equals(that.getSourceUri())
                    && stereoOutput == that.isStereo()
                    && bitrate == that.getSampleRate()
                    && exportType.equals(that.getFormat())
                    && pitchAlgorithm.equals(that.getEffectConfig())
                    && (title == null ? that.getArtist() == null : title.equals(that.getArtist()))
                    && (artist == null ? that.getAlbum() == null : artist.equals(that.getAlbum()))
                    && (album == null ? that.getComment() == null : album.equals(that.getComment()))
                    && (albumArtist == null ? that.getGenre() == null : albumArtist.equals(that.getGenre()));
        }
        return false;
    }

    @Override
    public PitchTempoEffect.PitchTempoMode getEffectConfig() {
        return pitchAlgorithm;
    }

    @Override
    public boolean isStereo() {
        return stereoOutput;
    }

    @Override
    public int getSampleRate() {
        return bitrate;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 1000003 and XORs in the next field, in the
        // order equals uses, so equal jobs hash alike; null tags add 0.
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= song.hashCode();
        h *= 1000003;
        h ^= target.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h ^= stereoOutput ? 1231 : 1237;
        h *= 1000003;
        h ^= bitrate;
        h *= 1000003;
        h ^= exportType.hashCode();
        h *= 1000003;
        h ^= pitchAlgorithm.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (artist == null) ? 0 : artist.hashCode();
        h *= 1000003;
        h ^= (album == null) ? 0 : album.hashCode();
        h *= 1000003;
        h ^= (albumArtist == null) ? 0 : albumArtist.hashCode();
        return h;
    }

    @Override
    public String getSourceUri() {
        return target;
    }

    @Override
    public ExportRequest.Format getFormat() {
        return exportType;
    }

    @Override
    public String getComment() {
        return album;
    }

    @Override
    public String toString() {
        return "AVExportJob{id=" + id + ", song=" + song + ", target=" + target + ", stereoOutput=" + stereoOutput
                + ", bitrate=" + bitrate + ", exportType=" + exportType + ", pitchAlgorithm=" + pitchAlgorithm
                + ", title=" + title + ", artist=" + artist + ", album=" + album + ", albumArtist=" + albumArtist
                + "}";
    }
}
