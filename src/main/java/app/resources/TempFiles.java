/*
 * Creates and deletes the exportTmp and recordingTmp folders under the app's files directory.
 */
package app.resources;

import android.content.Context;

import java.io.File;

/**
 * Cleans up temporary export and recording directories.
 */
public abstract class TempFiles {
    public static void clearTempFiles(Context context) {
        // Any exception from either deletion is swallowed, and one thrown during the first
        // deletion skips the second.
        try {
            deleteRecursively(new File(context.getFilesDir(), "exportTmp"));
            deleteRecursively(new File(context.getFilesDir(), "recordingTmp"));
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Deletes children first because a directory can only be removed once it is empty; listFiles
     * returns null on an I/O error, and failed deletes are not reported.
     */
    static void deleteRecursively(File folder) {
        if (folder.isDirectory()) {
            File[] list = folder.listFiles();
            if (list != null) {
                for (File f : list) {
                    deleteRecursively(f);
                }
            }
        }
        folder.delete();
    }

    public static File exportDir(Context context) {
        File dir = new File(context.getFilesDir(), "exportTmp");
        dir.mkdirs();
        return dir;
    }

    public static File recordingDir(Context context) {
        File dir = new File(context.getFilesDir(), "recordingTmp");
        dir.mkdirs();
        return dir;
    }
}
