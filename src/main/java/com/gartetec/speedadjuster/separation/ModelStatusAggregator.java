/*
 * Emits true when any model's latest state is DOWNLOADED and false otherwise, by listening to
 * every downloader's state and keeping the last flag for each Quality.
 */
package com.gartetec.speedadjuster.separation;

import androidx.lifecycle.MediatorLiveData;

import app.effects.params.Quality;

import java.util.HashMap;

class ModelStatusAggregator extends MediatorLiveData {
    final ModelManager manager;
    /**
     * Holds only the qualities whose state has arrived, and each new status recomputes the result:
     * lq2 false and hq true posts true.
     */
    final HashMap<Quality, Boolean> statuses = new HashMap<>();

    ModelStatusAggregator(ModelManager manager) {
        this.manager = manager;
        for (var type : Quality.values()) {

            addSource(ModelManager.getDownloader(manager, type).state, (q) -> onModelStatus(type, (ModelManager.ModelStatus) q));
        }
    }

    private void updateAggregate() {
        for (var v : statuses.values()) {
            if (v == null) {
                break;
            }
            if (v == true) {
                this.postValue(true);
                return;
            }
        }
        this.postValue(false);
    }

    private void onModelStatus(Quality effectParamsType, ModelManager.ModelStatus modelStatus) {
        this.statuses.put(effectParamsType, modelStatus.state == ModelManager.DownloadState.DOWNLOADED);
        updateAggregate();

    }
}
