package com.gartetec.m4aencoding;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Hands exported files to the media scanner so they show up in the MediaStore. */
public final class MediaScanScheduler {
    private MediaScanScheduler() {
    }

    public static void enqueue(Context context, File[] files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // No MIME types, so the scanner infers each from its path, and no completion callback; the
        // application context is passed in place of the caller's.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
