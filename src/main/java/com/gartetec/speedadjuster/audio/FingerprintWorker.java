/*
 * Background WorkManager job that refreshes the track records stored with catalog entries: doWork
 * opens the local catalog and walks its entries, pairing each media-document entry with a track
 * from the device media store. Any failure is logged and the job still reports success.
 */
package com.gartetec.speedadjuster.audio;

import permission.DeviceCapabilities;

import app.library.CatalogAccess;
import app.library.QueueEntry;
import app.library.Track2;
import app.library.TrackMatcher;
import app.media.MediaQueries;
import app.media.MediaStoreHelper;
import app.resources.AppBase;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gartetec.speedadjuster.ServiceLocator;

import java.util.List;

public class FingerprintWorker extends Worker {
    private final Context context;

    public FingerprintWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Find and update the missing fingerprints
     */
    private void fingerprintTracks(Context context, CatalogAccess catalog) {
        ContentResolver resolver = context.getContentResolver();
        if (!DeviceCapabilities.hasStorageAccess(context)) {
            return;
        }
        // Queried once up front so every entry is matched against the same list.
        List<Track2> tracks = MediaQueries.queryAll(resolver);
        for (QueueEntry entry : (List<QueueEntry>) catalog.getAll()) {
            Uri uri = Uri.parse(entry.getUri());
            if (!MediaStoreHelper.isMediaDocument(uri)) {
                continue;
            }
            Track2 storedTrack = entry.getTrack();
            // Entries with no stored track get the track looked up directly from their URI; others
            // are matched against the queried list and left unchanged when no match is found.
            if (storedTrack == null) {
                catalog.save(entry, MediaQueries.getTrack(context, uri));
                continue;
            }
            Track2 track = TrackMatcher.findBestMatch(tracks, storedTrack);
            if (track != null) {
                catalog.save(entry, track);
            }
        }
    }

    @Override
    public Result doWork() {
        try {
            fingerprintTracks(context, ServiceLocator.createLocalStore(context));
        } catch (Exception e) {
            AppBase app = (AppBase) getApplicationContext();
            AppBase.logException(e);
        }
        // Success is returned even after a logged failure, so WorkManager will not retry this run.
        return Result.success();
    }
}
