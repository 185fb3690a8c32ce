/*
 * Immutable snapshot of a separation job: id, source audio file, model quality, a progress count
 * and an error message, all but the int required to be non-null. The repository builds it from a
 * stored project row, passing the row's name as the error message. equals accepts any
 * SeparationStatusBase and compares all five values through its getters. hashCode mixes the same
 * five in the same order with the 1000003 multiply-and-XOR step.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.MediaItem;
import app.effects.params.Quality;

import java.util.UUID;

final class SeparationJob extends SeparationStatusBase {
    private final UUID id;
    private final MediaItem.UriMediaItem audioFile;
    private final Quality modelType;
    private final int progress;
    private final String errorMsg;

    SeparationJob(UUID id, MediaItem.UriMediaItem audioFile, Quality modelType, int progress, String errorMsg) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (audioFile == null) {
            throw new NullPointerException("Null audioFile");
        }
        this.audioFile = audioFile;
        if (modelType == null) {
            throw new NullPointerException("Null modelType");
        }
        this.modelType = modelType;
        this.progress = progress;
        // A job with no error still needs a non-null message, or construction throws.
        if (errorMsg == null) {
            throw new NullPointerException("Null errorMsg");
        }
        this.errorMsg = errorMsg;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public MediaItem.UriMediaItem getAudioFile() {
        return audioFile;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SeparationStatusBase) {
            SeparationStatusBase that = (SeparationStatusBase) o;
            // progress is compared with ==, while the four object fields use equals, which is safe
            // here because the constructor rejected null for each of them.
            return id.equals(that.getId())
                    && audioFile.equals(that.getAudioFile())
                    && modelType.equals(that.getModelType())
                    && progress == that.getProgress()
                    && errorMsg.equals(that.getErrorMsg());
        }
        return false;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= audioFile.hashCode();
        h *= 1000003;
        h ^= modelType.hashCode();
        h *= 1000003;
        // Progress is XORed in as a plain int, so progress 0 leaves the running value unchanged at
        // this step.
        h ^= progress;
        h *= 1000003;
        h ^= errorMsg.hashCode();
        return h;
    }

    @Override
    public Quality getModelType() {
        return modelType;
    }

    @Override
    public String toString() {
        return "AVSeparationJob{id=" + id + ", audioFile=" + audioFile + ", modelType=" + modelType
                + ", progress=" + progress + ", errorMsg=" + errorMsg + "}";
    }
}
