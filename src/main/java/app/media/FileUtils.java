/*
 * Creates song output files in an "UpTempo" folder under the public Music directory and reports
 * problems as app.effects.params.Result failures with AccessErrorCode values instead of throwing.
 * createSongFile makes sure the folder exists, picks a name not yet taken, checks the name for
 * reserved characters, and then creates the empty file.
 */
package app.media;

import android.os.Environment;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import errors.AccessErrorCode;

public abstract class FileUtils {
    public static app.effects.params.Result createEmptyFile(File file) {
        try {
            // Opening and immediately closing a FileOutputStream leaves a zero-length file at the
            // path.
            new FileOutputStream(file).close();
        } catch (FileNotFoundException e) {
            Throwable cause = e.getCause();
            // A name-too-long errno gets its own code; every other open failure maps to the
            // cannot-open code.
            if (cause instanceof ErrnoException
                    && ((ErrnoException)cause).errno == OsConstants.ENAMETOOLONG) {
                return app.effects.params.Result
                        .failure(AccessErrorCode.FILE_NAME_TOO_LONG, e);
            }
            
            return app.effects.params.Result
                    .failure(AccessErrorCode.ACCESS_CANNOT_OPEN_M4A_FILE, e);
        } catch (SecurityException e) {
            return app.effects.params.Result
                    .failure(AccessErrorCode.ACCESS_CANNOT_OPEN_M4A_FILE, e);
        } catch (IOException e) {
            return app.effects.params.Result
                    .failure(AccessErrorCode.ACCESS_CANNOT_CLOSE_M4A_FILE, e);
        }
        return app.effects.params.Result.success(true);
    }

    public static boolean ensureDirectory(File output) {
        if (!output.exists()) {
            // mkdirs also creates missing parents and returns false if the folder could not be
            // made.
            return output.mkdirs();
        }

        return true;
    }

    public static File uniqueFile(String name, String format, File directory) {
        String newName = name + format;
        int duplicateIndex = 1;
        File newFile = new File(directory, newName);

        // If "song.m4a" exists it tries "song-001.m4a", then "song-002.m4a", and so on. %03d pads
        // to three digits, so counts above 999 just grow wider.
        while (newFile.exists()) {
            String suffixedName = String.format(Locale.US, "%s-%03d%s",
                    name, duplicateIndex++, format);
            newFile = new File(directory, suffixedName);
        }

        return newFile;
    }

    public static app.effects.params.Result createSongFile(String name) {
        File directory = outputDirectory();
        if (!ensureDirectory(directory)) {
            return app.effects.params.Result
                    .failure(AccessErrorCode.ACCESS_CANNOT_CREATE_OUTPUT_FOLDER, null);
        }
        File file = uniqueFile(name, ".m4a", directory);
        if (!isValidFileName(name)) {
            return app.effects.params.Result
                    .failure(AccessErrorCode.ACCESS_INVALID_FILE_NAME, null);
        }

        app.effects.params.Result result = createEmptyFile(file);
        if (!result.isSuccess()) {
            // copyFailure carries the file-creation error over into the result returned here.
            return app.effects.params.Result.copyFailure(result);
        }
        return app.effects.params.Result.success(file);
    }

    public static File outputDirectory() {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        return new File(music, "UpTempo");
    }

    public static boolean isValidFileName(String name) {
        // Matches the same characters that sanitizeFileName replaces. For example, "a:b" is
        // invalid here and sanitizes to "a-b".
        return !name.matches(".*[?:|<>\\*\"/].*");
    }

    public static String sanitizeFileName(String name) {
        return name.replaceAll("[?:|<>\\*\"/]", "-");
    }
}
