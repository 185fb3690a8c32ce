/*
 * Invisible activity launched from export notifications. With an "open" extra it forwards the file
 * URI to a viewer app, otherwise it cancels notification 946, and in both cases it finishes at
 * once.
 */
package com.gartetec.speedadjuster.export;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.gartetec.speedadjuster.MainActivity;

import java.io.File;

public class OpenFileActivity extends Activity {

    public static PendingIntent createOpenFileIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(context, OpenFileActivity.class);
        intent.putExtra("open", uri);
        intent.setType(mimeType);

        // Request code 121 with FLAG_UPDATE_CURRENT means a later call replaces the extras of an
        // existing pending intent, so only the latest file is opened.
        return PendingIntent
                .getActivity(context, 121, intent, PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE;
        } else {
            return 0;
        }
    }

    private void openFile(Intent intent) {
        // Try to open the file
        Uri filePathUri = intent.getParcelableExtra("open");
        if (filePathUri != null) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // A file URI cannot be handed to other apps on newer Android versions, so it is turned
            // into a content URI through this app's FileProvider with the ".exported.provider"
            // authority.
            if ("file".equalsIgnoreCase(filePathUri.getScheme())) {
                String filePath = filePathUri.getPath();
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                filePathUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".exported.provider", file);
            }

            viewIntent.setDataAndType(filePathUri, intent.getType());
            // The read grant lets the viewer open the content URI, and NEW_TASK is set because
            // this activity finishes right after starting the viewer.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                // When no installed app can view the type, the same data and type are sent to this
                // app's MainActivity instead.
                viewIntent.setClass(this, MainActivity.class);
                startActivity(viewIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("open")) {
            openFile(intent);
        } else {
            // The done notification's Dismiss (ActionIntents.dismiss) removes that notification.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(946);
        }

        finish();
    }
}
