/*
 * Builds a PendingIntent that starts this IntentService with a URI in the "open" extra, then views
 * that URI as audio on the service's worker thread. File URIs are first turned into FileProvider
 * content URIs. If no app can handle the view intent, it is sent to MainActivity instead.
 */
package com.gartetec.speedadjuster.export;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.gartetec.speedadjuster.MainActivity;

import java.io.File;

/**
 * Opens a file in the appropriate app.
 */
public class OpenFileService extends IntentService {
    public static PendingIntent createOpenFileIntent(Context context, Uri destinationUri) {
        Intent it = new Intent(context, OpenFileService.class);
        it.putExtra("open", destinationUri);

        // Request code 121 and FLAG_UPDATE_CURRENT mean each call reuses the same pending intent
        // and replaces its URI extra instead of creating a new one.
        return PendingIntent.getService(context, 121, it,
                PendingIntent.FLAG_UPDATE_CURRENT|getPendingIntentFlags());
    }

    private void openFile(Intent intent) {
        Uri dataUri = intent.getParcelableExtra("open");
        if (dataUri == null) {
            return;
        }

        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(dataUri.getScheme())) {
            String path = dataUri.getPath();
            if (path == null) {
                return;
            }
            // The authority is the package name plus ".exported.provider", and it has to match a
            // FileProvider declared by the app for getUriForFile to accept it.
            dataUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".exported.provider",
                    new File(path));

        }
        openIntent.setDataAndType(dataUri, "audio/mp4a-latm");
        // The read grant lets the receiving app open the content URI without having its own
        // permission on the provider.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is needed because the activity is started from a Service context, not an
        // Activity.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(openIntent);
        } catch (ActivityNotFoundException ex) {
            // setClass makes the same intent, with the same data and flags, explicit for
            // MainActivity.
            openIntent.setClass(this, MainActivity.class);
            startActivity(openIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("open")) {
            openFile(intent);
        }
    }

    public OpenFileService() {
        super("open file");
    }

    private static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE is added only from API 23 on; older versions get no extra flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return 0;
    }
}
