/*
 * Keeps one ModelDownloader for each Quality, each tied to a file name in the app's "models"
 * folder, a URL, a size in MB and an expected CRC32, and exposes its state as LiveData. A model
 * counts as downloaded only when its file exists and the CRC matches; otherwise refreshState
 * deletes the file and reports NOT_DOWNLOADED. toggleDownload marks a model IN_PROGRESS and queues
 * DownloadWorker, and download copies the file through FileDownloader in up to three attempts.
 * observeModel yields the resolved export when there is one and the mapped download state
 * otherwise.
 */
package com.gartetec.speedadjuster.separation;

import livedata.LiveDataObservable;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.effects.params.Quality;
import app.effects.params.UniqueId;
import app.library.Observable;
import app.library.ProjectStore;

import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.tempo.separation.Urls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

public class ModelManager {

    /**
     * progress is a percentage while IN_PROGRESS, the size in MB for NOT_DOWNLOADED and
     * DOWNLOAD_ERROR, and 0 for DOWNLOADED.
     */
    static class ModelStatus {
        final DownloadState state;
        final int progress;

        ModelStatus(DownloadState state, int progress) {
            this.state = state;
            this.progress = progress;
        }
    }

    enum DownloadState {
        NOT_DOWNLOADED,
        DOWNLOAD_ERROR,
        IN_PROGRESS,
        DOWNLOADED
    }


    static class ModelDownloader {
        final MutableLiveData<ModelStatus> state;

        /**
         * Reads the file in 1 KB blocks into a CRC32; a read failure returns -1, which matches
         * none of the expected values ModelManager passes in.
         */
        private long computeCrc(File path) {
            try {
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(path));
                CRC32 crc = new CRC32();
                int cnt;
                byte[] bytes = new byte[1024];

                while ((cnt = is.read(bytes)) != -1) {
                    crc.update(bytes, 0, cnt);
                }
                is.close();
                return crc.getValue();
            } catch (IOException e) {
                return -1;
            }
        }

        /**
         * Converts bytes into a whole percentage: 5,000,000 of 20,000,000 gives 25, and
         * multiplying before dividing keeps the fraction from truncating to 0.
         */
        private void onProgress(long written, long total, float speed) {
            state.postValue(new ModelStatus(DownloadState.IN_PROGRESS, (int) (written * 100 / total)));
        }

        /**
         * Non-null while a copy runs, and read and written under this object's lock by download
         * and cancel.
         */
        private FileDownloader activeDownload;

        /**
         * Sets the flag on the running FileDownloader and then rechecks the file; an unfinished
         * run leaves no target file, so this posts NOT_DOWNLOADED.
         */
        public synchronized void cancel(Context context) {
            if (this.activeDownload != null) {
                this.activeDownload.cancel();
                refreshState(context);
            }
        }

        /**
         * Removes the file and any temp file, then posts NOT_DOWNLOADED with the size in MB.
         */
        public void delete(Context context) {

            FileDownloader.clearPartialDownload(getFile(context));

            state.postValue(new ModelStatus(DownloadState.NOT_DOWNLOADED, sizeMb));
        }

        public void download(Context context) throws GeneralSecurityException {

            // Only the check and the claim of activeDownload are locked, and the copy runs outside
            // the lock so cancel can take it meanwhile. A second call during a run, or for a file
            // that already passes the CRC check, returns at once.
            synchronized (this) {
                if (isDownloaded(context)) {
                    return;
                }

                if (this.activeDownload != null) {
                    return;
                }

                this.activeDownload = new FileDownloader();

            }
            try {
                int retry = 0;

                // Allows three attempts, with a 2-second pause after the first and second
                // failures, and the third failure posts DOWNLOAD_ERROR; a GeneralSecurityException
                // is not caught and ends the loop at once.
                while (retry < 3) {
                    try {

                        activeDownload.download(url, getFile(context),
                                (written, total, speed) ->
                                        onProgress(written, total, speed)

                        );
                        // Checks the CRC of what arrived: a match posts DOWNLOADED, and anything
                        // else, a cancelled run included, deletes the files and posts
                        // NOT_DOWNLOADED.
                        refreshState(context);
                        return;
                    } catch (IOException e) {
                        if (retry == 2) {
                            state.postValue(new ModelStatus(DownloadState.DOWNLOAD_ERROR, sizeMb));
                        } else {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                    retry += 1;
                }
            } finally {
                // Cleared on every exit, whether success, error or cancel, so a later download
                // call can start.
                synchronized (this) {
                    this.activeDownload = null;
                }
            }


        }

        /**
         * Creates the models folder before returning the path; the file itself may not exist yet.
         */
        File getFile(Context context) {
            var file = new File(context.getFilesDir(), "models");
            file.mkdirs();
            return new File(file, this.fileName);
        }

        final String fileName;
        final String url;
        final int sizeMb;
        final long crc;

        /**
         * The initial state needs a CRC of any existing file, so building a downloader reads the
         * whole model file from disk.
         */
        ModelDownloader(Context context, String fileName, String url, int sizeMb, long crc) {
            this.fileName = fileName;
            this.url = url;
            this.sizeMb = sizeMb;
            this.crc = crc;

            if (isDownloaded(context)) {
                this.state = new MutableLiveData<>(
                        new ModelStatus(DownloadState.DOWNLOADED, 0)
                );
            } else {
                this.state = new MutableLiveData<>(
                        new ModelStatus(DownloadState.NOT_DOWNLOADED, sizeMb)
                );
            }
        }

        /**
         * Checks existence only, without the CRC test that isDownloaded applies.
         */
        public boolean exists2(Context context) {
            return getFile(context).exists();
        }

        public boolean isDownloaded(Context context) {
            var file = getFile(context);

            return file.exists() && computeCrc(file) == crc;
        }

        public void refreshState(Context context) {
            if (isDownloaded(context)) {
                state.postValue(new ModelStatus(DownloadState.DOWNLOADED, 0));
            } else {
                delete(context);
            }

        }
    }

    /**
     * Filled once in the constructor with lq2, lq4 and hq; any other Quality makes
     * getDownloaderFor throw.
     */
    private final HashMap<Quality, ModelDownloader> models = new HashMap<>();

    public ModelManager(Context context) {
        Urls urls = new Urls();

        models.put(Quality.lq2,
                new ModelDownloader(context, "lq2_1.bin", urls.getlq2(context.getPackageName()), 38, 788445748L));
        models.put(Quality.lq4,
                new ModelDownloader(context, "lq4_1.bin", urls.getlq4(context.getPackageName()), 75, 146656212L));

        models.put(Quality.hq,
                new ModelDownloader(context, "hq4_1.bin", urls.gethq4(context.getPackageName()), 181, 2585970097L));

    }

    /**
     * Package-level way into the private lookup, used by ModelStatusAggregator.
     */
    static ModelDownloader getDownloader(ModelManager manager, Quality type) {
        return manager.getDownloaderFor(type);
    }

    private ModelDownloader getDownloaderFor(Quality type) {
        ModelDownloader downloader = models.get(type);
        if (downloader == null) {
            throw new IllegalStateException("unknown model type " + type);
        }
        return downloader;
    }

    private static ModelManager instance;

    /**
     * Synchronized; the application context is kept so the singleton does not hold an
     * activity.
     */
    public static synchronized ModelManager getInstance(Context context) {

        if (instance == null) {
            instance = new ModelManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * A non-null export is emitted unchanged; otherwise each ModelStatus becomes a ClipKey with
     * the mapped AssetStatus and the progress field, so IN_PROGRESS at 40 becomes DOWNLOADING with
     * 40.
     */
    private Observable createLoader(Quality targetSpeedType, ProjectStore.ClipKey export) {

        if (export != null) {
            return new LiveDataObservable<>(new MutableLiveData<>(export));
        } else {
            var downloader = getDownloaderFor(targetSpeedType);
            return new LiveDataObservable<>(downloader.state).map((o) -> { var q = (ModelStatus) o;
                ProjectStore.AssetStatus status;
                switch (q.state) {
                    case NOT_DOWNLOADED:
                        status = ProjectStore.AssetStatus.UNAVAILABLE;
                        break;
                    case DOWNLOAD_ERROR:
                        status = ProjectStore.AssetStatus.DOWNLOAD_ERROR;
                        break;
                    case IN_PROGRESS:
                        status = ProjectStore.AssetStatus.DOWNLOADING;
                        break;
                    case DOWNLOADED:
                        status = ProjectStore.AssetStatus.AVAILABLE;
                        break;
                    default:
                        status = ProjectStore.AssetStatus.UNAVAILABLE;

                }

                return new ProjectStore.ClipKey(status, q.progress, null);
            });

        }
    }

    /**
     * Also removes the queued DownloadWorker job, unlike cancelDownload, which stops only a copy
     * that is already running.
     */
    public void cancelQueuedDownload(Context context, Quality type) {
        DownloadWorker.cancelDownload(context, type);
        var downloader = getDownloaderFor(type);
        downloader.cancel(context);
    }


    public void cancelDownload(Context context, Quality type) {
        var downloader = getDownloaderFor(type);
        downloader.cancel(context);
    }

    public void deleteModels(Context context, List<Quality> types) {
        for (var v : types) {
            var downloader = getDownloaderFor(v);
            downloader.delete(context);
        }
    }

    public void downloadModel(Context context, Quality type) throws GeneralSecurityException {
        var downloader = getDownloaderFor(type);
        downloader.download(context);
    }

    /**
     * Walks every Quality value, so each one needs a downloader or getDownloaderFor throws; a file
     * is listed if it exists, even when its CRC does not match.
     */
    public List<Quality> getDownloadedModels(Context context) {
        List<Quality> ret = new ArrayList<>();

        for (var entry : Quality.values()) {
            var downloader = getDownloaderFor(entry);
            if (downloader.exists2(context)) {
                ret.add(entry);
            }
        }
        return ret;
    }

    public java.io.File getModelFile(Context context, Quality type) {

        var downloader = getDownloaderFor(type);

        return downloader.getFile(context);
    }

    public Observable observeModel(Context context, Quality targetSpeedType, UniqueId effectParamsId) {
        var trackStore = ServiceLocator.getTrackRepository(context);
        var export = trackStore.resolveExport(targetSpeedType, effectParamsId);

        // The export lookup runs first, and its value decides through createLoader whether the
        // caller sees the export or the download state.
        return export.compose((data) -> createLoader(targetSpeedType, (ProjectStore.ClipKey) data));
    }

    /**
     * Posts IN_PROGRESS at 0 before queuing the download; a file that already passes the check
     * just posts DOWNLOADED again.
     */
    public void toggleDownload(Context context, Quality type) {

        var downloader = getDownloaderFor(type);

        if (!downloader.isDownloaded(context)) {
            downloader.state.postValue(new ModelStatus(DownloadState.IN_PROGRESS, 0));

            DownloadWorker.enqueueDownload(context, type);
        } else {
            downloader.refreshState(context);
        }
    }

    /**
     * Each call builds a new aggregator with its own set of sources.
     */
    public LiveData observeAll() {
        return new ModelStatusAggregator(this);
    }
}
