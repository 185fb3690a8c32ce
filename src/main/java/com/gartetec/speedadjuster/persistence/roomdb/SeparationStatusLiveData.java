/*
 * Merges two streams for one song and quality into a single status value: one carries the
 * in-progress job row, the other a count of finished results. Each emission updates a field and
 * republishes, so the output reflects the latest of both.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import androidx.lifecycle.MediatorLiveData;

import app.effects.params.Mixdown;
import app.effects.params.Quality;
import app.effects.params.UniqueId;

import app.library.ProjectStore;

// Allows emitting changes to a separation status.
class SeparationStatusLiveData extends MediatorLiveData<ProjectStore.ClipKey> {
    /**
     * Stays null until the result stream first emits; after that it is true only for a non-null
     * count above zero.
     */
    Boolean completed;

    SongEntityHolder job;

    SeparationStatusLiveData(AudioRepositoryImpl dao, UniqueId uuid, Quality quality) {
        addSource(dao.separationDao.observeProjectState(uuid, quality), job -> {
            SeparationStatusLiveData.this.job = (SongEntityHolder) job;
            publishStatus();
        });

        // hq counts results of either hq track layout; lq2 maps to lq2Track, and every other
        // quality maps to lq4Track.
        if (quality == Quality.hq) {
            addSource(dao.separationDao.observeProjectStates(uuid, Mixdown.Quality.hq2Track, Mixdown.Quality.hq4Track),
                    c -> {
                        completed = c != null && (Integer) c > 0;
                        publishStatus();
                    });
        } else {
            Mixdown.Quality qualityType = quality==Quality.lq2 ? Mixdown.Quality.lq2Track : Mixdown.Quality.lq4Track;
            addSource(dao.separationDao.observeProjectStates(uuid, qualityType),
                    c -> {
                        completed = c != null && (Integer) c > 0;
                        publishStatus();
                    });
        }
    }

    private void publishStatus() {
        // A finished result wins over a running job, which wins over nothing: COMPLETE with 0,
        // IN_PROGRESS with the job's count and id, or null.
        if (completed == Boolean.TRUE) {
            setValue(new ProjectStore.ClipKey(ProjectStore.AssetStatus.COMPLETE, 0, null));
        }
        else if (job != null) {
            setValue(new ProjectStore.ClipKey(ProjectStore.AssetStatus.IN_PROGRESS, job.song.count, job.song.uuid));
        }
        else {
            setValue(null);
        }
    }
}
