/*
 * Runs a one-off background job that asks the backup manager to prune old backups. It reports
 * success even when pruning fails, and logs any failure whose cause is not an I/O error.
 * schedulePrune queues one such job, which WorkManager starts only while a network connection is
 * available.
 */
package com.gartetec.speedadjuster.backup;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import com.gartetec.speedadjuster.ServiceLocator;

import app.resources.AppBase;

public class PruneBackupsWorker extends Worker {

    public PruneBackupsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork() {
        BackupManager backupManager = ServiceLocator.getBackupManager(getApplicationContext());
        try {
            backupManager.pruneOldBackups();
        } catch (Exception e) {
            // The cause is checked, not the exception itself, so an IOException thrown directly
            // with no cause is still logged.
            if (!(e.getCause() instanceof IOException)) {
                ((AppBase) getApplicationContext()).logException(e);
            }
        }
        return Result.success();
    }

    public static void schedulePrune(Context context) {
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(PruneBackupsWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }
}
