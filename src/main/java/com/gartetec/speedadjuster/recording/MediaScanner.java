/*
 * Hands one file to the platform media scanner and blocks the calling thread until the scan
 * callback supplies the resulting Uri. The callback stores the Uri in a field and counts down a
 * latch that the caller waits on.
 */
package com.gartetec.speedadjuster.recording;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adds file to the MediaStore
 */
class MediaScanner {

    private Uri uri;

    private void onScanned(CountDownLatch latch, String path, Uri uri) {

        this.uri = uri;
        latch.countDown();
    }

    Uri scan(Context context, File audioFile) {

        final CountDownLatch latch = new CountDownLatch(1);

        MediaScannerConnection.scanFile(context,
                new String[] { audioFile.getPath() }, null,
                (path, uri) -> onScanned(latch, path, uri));

        // The wait runs in one-second steps and ignores interrupts, so the call returns only after
        // the callback has fired.
        while (latch.getCount() > 0) {

            try {

                latch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Loop in case something else interrupted us
            }
        }

        return uri;
    }
}
