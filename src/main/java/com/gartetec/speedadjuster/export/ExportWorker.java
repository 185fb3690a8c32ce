/*
 * Worker that WorkManager builds through its two-argument constructor by reflection, with @Keep
 * preserving the class for that creation.
 */
package com.gartetec.speedadjuster.export;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker that does nothing and reports the result from Result.success().
 */
@Keep
public class ExportWorker extends Worker {

    public ExportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        return ListenableWorker.Result.success();
    }
}
