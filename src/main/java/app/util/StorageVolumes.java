/*
 * Gathers the root directory paths of the volumes StorageManager reports, in the order it reports
 * them.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageVolumes {
    private StorageVolumes() {
    }

    /** Root paths of the mounted storage volumes; empty when they cannot be read. */
    public static String[] getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        try {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes()) {
                File dir;
                // getDirectory exists only from API 30. Below that the getPath method is called
                // through reflection, and a volume with no directory is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dir = volume.getDirectory();
                } else {
                    dir = new File((String) StorageVolume.class.getMethod("getPath").invoke(volume));
                }
                if (dir != null) {
                    paths.add(dir.getPath());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing manager or getPath method, discards the paths already
            // gathered, so the result holds either every readable volume or none.
            return new String[0];
        }
        return paths.toArray(new String[0]);
    }
}
