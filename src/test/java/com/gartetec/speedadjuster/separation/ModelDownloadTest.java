/*
 * Uses ModelServer, started before each test, as the download source for ModelManager. The first
 * test leaves a partial temp file for lq2 and runs toggleDownload through an installed
 * WorkManager. It then polls the unique work until it is finished and checks that lq2 is the one
 * downloaded model. The second test swaps a corrupted lq4 file into the server's map, downloads it
 * directly and checks that nothing is marked downloaded or kept on disk.
 */
package com.gartetec.speedadjuster.separation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import app.effects.params.Quality;

import com.gartetec.tempo.separation.ModelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Models come from the loopback stand-in server; ModelManager takes a file only with its CRC32. */
@RunWith(RobolectricTestRunner.class)
public class ModelDownloadTest {
    private Application context;
    /**
     * Started again in setUp. Its files map holds the bytes it serves, so a test can replace an
     * entry for that run.
     */
    private ModelServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ModelServer.start();
    }

    @Test
    public void theWorkerResumesACutDownloadAndTheModelIsReady() throws Exception {
        // setDelegate makes WorkManager.getInstance(context), which the polling loop below uses,
        // return this instance built with a default configuration.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(context, new Configuration.Builder().build()));
        ModelManager manager = ModelManager.getInstance(context);
        File model = manager.getModelFile(context, Quality.lq2);
        // The part a cut connection left: the file's first 1000 bytes. Only a ranged resume gives the right CRC.
        Files.write(FileDownloader.tempFileOf(model).toPath(), Arrays.copyOf(server.files.get("lq2_1.bin"), 1000));

        // The test expects this call to enqueue unique work named download0, which the loop below
        // polls.
        manager.toggleDownload(context, Quality.lq2);
        WorkInfo work;
        // Each pass sleeps 50 ms to give the worker time and idles the main looper to run posted
        // callbacks. The loop stops once the state is succeeded, failed or cancelled, and get(0)
        // takes the single entry it expects.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("download0").get().get(0);
        } while (!work.getState().isFinished());

        // Both the downloader's live state and the list of models on disk must show that lq2 is
        // done.
        assertEquals(ModelManager.DownloadState.DOWNLOADED, ModelManager.getDownloader(manager, Quality.lq2).state.getValue().state);
        assertEquals(Arrays.asList(Quality.lq2), manager.getDownloadedModels(context));
    }

    @Test
    public void aModelWithTheWrongCrcIsNotTaken() throws Exception {
        byte[] good = server.files.get("lq4_1.bin");
        byte[] bad = good.clone();
        // Flipping one bit keeps the file's length but changes its CRC32, because CRC32 catches
        // every single-bit error.
        bad[5] ^= 1;
        server.files.put("lq4_1.bin", bad);
        ModelManager manager = new ModelManager(context);

        // This test uses no WorkManager: downloadModel is called directly, and the main looper is
        // idled once before the checks.
        manager.downloadModel(context, Quality.lq4);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ModelManager.getDownloader(manager, Quality.lq4).isDownloaded(context));
        assertEquals(ModelManager.DownloadState.NOT_DOWNLOADED, ModelManager.getDownloader(manager, Quality.lq4).state.getValue().state);
        // The rejected download must not be left at the model path either.
        assertFalse(manager.getModelFile(context, Quality.lq4).exists());
        // Puts the original bytes back in the server's map.
        server.files.put("lq4_1.bin", good);
    }
}
