/*
 * Saves a PlaybackHistory to undo_stack.bin in the app's files directory and reads it back.
 * scheduleSave debounces: each call cancels the save still waiting and queues a new one 300 ms
 * later on a single background thread. load runs on the caller's thread. A save first writes
 * undo_stack.tmp and then moves it over the final file. If the write or the move fails, both files
 * are deleted, so the next load finds no file and leaves the stack as it was.
 */
package com.gartetec.speedadjuster;

import android.content.Context;
import android.os.Build;

import com.gartetec.speedadjuster.playback.PlaybackHistory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class FileUndoStore implements UndoStore {

    /**
     * With one worker thread, saves run one at a time and in the order they were queued.
     */
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the most recently queued save, so the next scheduleSave can cancel it. A burst of
     * calls less than 300 ms apart ends in a single write.
     */
    private ScheduledFuture pendingSave;
    
    private final File directory;

    FileUndoStore(Context context) {
        this.directory = context.getFilesDir();
    }

    private void saveNow(PlaybackHistory stack) {
        writeStackFile(stack);
    }

    // Writes to a temp file first, then moves it over the final file
    private void writeStackFile(PlaybackHistory stack) {
        File tmpFile = new File(this.directory, "undo_stack.tmp");
        File finalFile = new File(this.directory, "undo_stack.bin");
        try (DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)))) {
            stack.saveState(writer);
        } catch (IOException e) {
            // Deleting finalFile here also drops the last good save. load then sees no file and
            // restores nothing.
            cleanupFiles(finalFile, tmpFile);
            return;
        }

        try {
            // Files.move is only available from API 26, which is what VERSION_CODES.O names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.move(tmpFile.toPath(), finalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                // Fallback for older Android versions
                if (finalFile.exists() && !finalFile.delete()) {
                    throw new IOException("Failed to delete existing target file: " + finalFile.getAbsolutePath());
                }
                if (!tmpFile.renameTo(finalFile)) {
                    throw new IOException("Failed to move temp file to final file");
                }
            }
        } catch (IOException e) {
            cleanupFiles(finalFile, tmpFile);
        }
    }

    private void cleanupFiles(File file, File tmpFile) {
        file.delete();
        tmpFile.delete();
    }

    @Override
    public void scheduleSave(PlaybackHistory stack) {
        if (pendingSave != null) {
            // cancel(false) does not interrupt a save that is already running. Only a save that
            // has not started yet is dropped.
            pendingSave.cancel(false);
        }

        // The lambda holds the stack by reference, so saveState records its contents as they are
        // when the task runs, not when this call was made.
        pendingSave = executor.schedule(() -> saveNow(stack), 300, TimeUnit.MILLISECONDS);
    }

    @Override
    public void load(PlaybackHistory stack) {
        File file = new File(this.directory, "undo_stack.bin");
        if (!file.exists()) {
            return;
        }
        try (DataInputStream reader = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            stack.restoreState(reader);
        } catch (IOException e) {
            // An unreadable file is removed, so later loads return early instead of failing on it
            // again.
            file.delete();
        }
    }
}
