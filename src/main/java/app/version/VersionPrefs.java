package app.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/** The version code the app last ran as; each read records the running version for next time. */
public class VersionPrefs {
    private static final String KEY = "last_version_code";
    private final Context context;

    public VersionPrefs(Context context) {
        this.context = context;
    }

    public int getLastVersionCode() {
        SharedPreferences prefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        // 0 when nothing has been stored yet, as on the first run.
        int last = prefs.getInt(KEY, 0);
        try {
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Stored after the read, so a second call in the same run returns the running version;
            // if the package lookup fails, nothing is stored.
            prefs.edit().putInt(KEY, current).apply();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return last;
    }
}
