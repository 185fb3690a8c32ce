/*
 * Writes an automatic backup in the background, but only when the backup manager reports one as
 * due, and then records the export. An interruption asks WorkManager to retry. Every other path
 * queues a prune job and reports success, and failures whose cause is not an I/O error are logged.
 */
package com.gartetec.speedadjuster.backup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import com.gartetec.speedadjuster.ServiceLocator;

import app.resources.AppBase;

import tasks.Tasks;

/**
 * Worker that creates an automatic backup when one is due
 */
public class AutoBackupWorker extends Worker {

    public AutoBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        BackupManager backupManager = ServiceLocator.getBackupManager(getApplicationContext());
        try {
            if (backupManager.isAutoExportDue()) {
                // Tasks.await blocks this worker thread until the backup finishes. If it throws,
                // markAutoExport is skipped, so the export stays due for the next run.
                Tasks.await(backupManager.createBackup(true));
                backupManager.markAutoExport();
            }
        } catch (ExecutionException e) {
            if (!(e.getCause() instanceof IOException)) {
                ((AppBase) getApplicationContext()).logException(e);
            }
        } catch (InterruptedException e) {
            return Result.retry();
        }

        PruneBackupsWorker.schedulePrune(getApplicationContext());

        return Result.success();
    }
}
