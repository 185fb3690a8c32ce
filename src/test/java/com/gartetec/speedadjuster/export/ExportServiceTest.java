package com.gartetec.speedadjuster.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.RouterTransaction;

import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.effects.params.Track3;
import app.library.Track2;
import app.playback.SongData;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ScreenHost;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.FFmpegMetadataRetriever;
import com.gartetec.speedadjuster.audio.WavSource;
import com.gartetec.speedadjuster.backup.FakeMediaStore;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleArtistBox;
import org.mp4parser.boxes.apple.AppleNameBox;
import org.mp4parser.tools.Path;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Exports from the options screen: a one-second WAV at speed 1.25 with the EQ on (-6 dB), queued as
 * an export job and run by ExportService into a MediaStore entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {
    private static final int RATE = 44100;

    private Application context;
    private FakeMediaStore media;
    private File wav;

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("AudioProcessing");
        context = RuntimeEnvironment.getApplication();
        media = FakeMediaStore.install(context);
        writeWav(1);
    }

    private void writeWav(int seconds) throws Exception {
        int bytes = RATE * 4 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        for (int i = 0; i < RATE * 2 * seconds; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / RATE)));
        }
        wav = new File(context.getCacheDir(), "tone.wav");
        Files.write(wav.toPath(), b.array());
    }

    private Track3 song() throws Exception {
        Track2 track = new Track2(-1, Uri.fromFile(wav).toString(), "Tone", "Band", null, null, -1, null, -1,
                "audio/wav", null, null, null);
        MediaItem.UriMediaItem file = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> new RoomDbProvider(context, null, ServiceLocator.getRoomDb(context), null).getCatalogDao().add(track)).get();
        PitchTempo pitch = new PitchTempo(EffectJson.createDefaultChain(new Timeline(), 0, 1.25, false, 200,
                true, EqSettings.of(3, new double[]{0, 0, 0, 0, 0}), -6, true, true), true);
        return SongData.createNew(new Mixdown(file), pitch, new Timeline(), 0);
    }

    /** Exports from the options screen, runs the service it starts and gives the finished notification. */
    private Notification export(int formatPosition, int bitrateButton) throws Exception {
        start(formatPosition, bitrateButton);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 3000 && shadowOf(manager).getNotification(946) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(shadowOf(manager).getNotification(946));
        return shadowOf(manager).getNotification(946);
    }

    private ExportService start(int formatPosition, int bitrateButton) throws Exception {
        exportFromOptions(formatPosition, bitrateButton);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            started = shadowOf(context).getNextStartedService();
        }
        assertNotNull(started);
        return Robolectric.buildService(ExportService.class, started).create().get();
    }

    /** Opens the options screen as Navigator.showExportOptions pushes it and taps export with these choices. */
    private void exportFromOptions(int formatPosition, int bitrateButton) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        Conductor.attachRouter(host, container, null).setRoot(RouterTransaction.with(new ExportOptionsController(song(),
                new MediaMetadataCompat.Builder().build(), -1)));
        ShadowLooper.idleMainLooper();
        ((Spinner) host.findViewById(R.id.export_format)).setSelection(formatPosition);
        ((RadioButton) host.findViewById(bitrateButton)).setChecked(true);
        ((android.widget.EditText) host.findViewById(R.id.album_artist_input)).setText("Various");
        host.findViewById(R.id.btn_go).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Uri output() {
        return media.last(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void mp3CarriesTheChosenBitRateAndTitleAndTheDoneNotificationPlaysIt() throws Exception {
        Notification done = export(1, R.id.bitrate_256);
        Uri out = output();

        byte[] mp3 = read(out);
        assertEquals("ID3", new String(mp3, 0, 3));
        assertTrue(new String(mp3, 0, 100).contains("Tone"));
        assertTrue(new String(mp3, 0, 100).contains("TPE2\0\0\0\u0008\0\0\u0003Various")); // the typed album artist
        int at = 10 + ((mp3[6] & 127) << 21 | (mp3[7] & 127) << 14 | (mp3[8] & 127) << 7 | (mp3[9] & 127));
        assertEquals(13, (mp3[at + 2] & 0xff) >> 4); // 256 kbps
        assertEquals(2, done.actions.length);
        Intent view = play(done);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(out, view.getData());
        assertEquals("audio/mpeg", view.getType());
    }

    @Test
    public void theDoneNotificationsDismissRemovesIt() throws Exception {
        Notification done = export(1, R.id.bitrate_128);
        Robolectric.buildActivity(OpenFileActivity.class, shadowOf(done.actions[1].actionIntent).getSavedIntent()).create();
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(946));
    }

    /** What the done notification's Play starts: OpenFileActivity's view of the file. */
    private Intent play(Notification done) {
        OpenFileActivity opener = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(done.actions[0].actionIntent).getSavedIntent()).create().get();
        return shadowOf(opener).getNextStartedActivity();
    }

    @Test
    public void flacHoldsExactlyTheProcessedSamplesAndTitleAndArtist() throws Exception {
        assertEquals("audio/flac", play(export(2, R.id.bitrate_128)).getType());
        Uri out = output();

        // The same song played through ExportController into memory: STREAMINFO's MD5 is that of those samples.
        Track3 song = song();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        CountDownLatch done = new CountDownLatch(1);
        ExportController.EncoderFactory capture = new ExportController.EncoderFactory() {
            public app.effects.params.Result prepareResult() { return app.effects.params.Result.success(null); }
            public void close() { }
            public app.sollelia.SolleLia.Encoder wrapInEncoder(int rate, app.sollelia.SolleLia.ErrorReporter r) {
                return new app.sollelia.SolleLia.Encoder() {
                    public int getChannels() { return 2; }
                    public void encode(float[] buffer, int n) {
                        pcm.PcmSampleBuffer s = TempoFilters.buildTempoFilter(buffer, n);
                        pcm.write(s.getData(), 0, s.getLength() * 2);
                    }
                    public void close(boolean success) { }
                };
            }
        };
        new ExportController(WavSource.open(context, wav), song.getPitchSettings(), song.getTimeline(),
                new ExportController.ExportListener() {
                    public void onProgress(float progress) { }
                    public void onCancelled() { }
                    public void onPrepared() { }
                    public void onError(ErrorCode code, Exception exception) { }
                    public void onFinished() { done.countDown(); }
                }, capture, new EffectFactory(), PitchTempoEffect.PitchTempoMode.values()[0]).start3();
        assertTrue(done.await(20, TimeUnit.SECONDS));

        byte[] flac = read(out);
        assertEquals("fLaC", new String(flac, 0, 4));
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(pcm.toByteArray()), Arrays.copyOfRange(flac, 26, 42));
        try (FFmpegMetadataRetriever tags = new FFmpegMetadataRetriever()) { // the app's reader: its Vorbis comments
            tags.setDataSource(context, out);
            assertEquals("Tone 125%", tags.getMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            assertEquals("Band", tags.getMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        }
    }

    @Test
    public void m4aIsAnMp4WithTheAacTrackAndTitleAndArtist() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 64, (in, output) -> {
                    in.position(in.limit());
                    output.put(new byte[8]);
                }));
        assertEquals("audio/mp4", play(export(0, R.id.bitrate_128)).getType());
        Uri out = output();

        File copy = new File(context.getCacheDir(), "copy.m4a");
        Files.write(copy.toPath(), read(out));
        try (IsoFile mp4 = new IsoFile(copy)) {
            assertNotNull(Path.getPath(mp4.getMovieBox(), "trak/mdia/minf/stbl/stsd/mp4a"));
            assertEquals("Tone 125%", ((AppleNameBox) Path.getPath(mp4.getMovieBox(), "udta[0]/meta[0]/ilst/©nam")).getValue());
            assertEquals("Band", ((AppleArtistBox) Path.getPath(mp4.getMovieBox(), "udta[0]/meta[0]/ilst/©ART")).getValue());
        }
    }

    @Test
    public void cancelFromTheProgressNotificationStopsTheRunningExport() throws Exception {
        writeWav(120);
        ExportService service = start(2, R.id.bitrate_128);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 3000 && progress(manager) <= 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(progress(manager) > 0 && progress(manager) < 100);

        shadowOf(manager).getNotification(92384).deleteIntent.send(); // the cancel PendingIntent
        service.onStartCommand(shadowOf(context).getNextStartedService(), 0, 2);

        for (int i = 0; i < 3000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(manager).getNotification(946));
    }

    private static int progress(NotificationManager manager) {
        Notification shown = shadowOf(manager).getNotification(92384);
        return shown == null ? -1 : shown.extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /** An export whose song is gone fails; a tap on its notification opens the app, which shows the error. */
    @Test
    public void aTapOnTheFailedNotificationShowsItsErrorInTheApp() throws Exception {
        Files.delete(wav.toPath());
        Notification failed = export(1, R.id.bitrate_128);
        ScreenHost.host(context);
        Robolectric.buildActivity(MainActivity.class, shadowOf(failed.contentIntent).getSavedIntent()).setup();
        assertEquals(context.getString(R.string.error_with_code, "EXPORT_CANNOT_OPEN_INPUT_FILE"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMusicFolderThatCannotBeWrittenReportsTheCodesError() throws Exception {
        media.readOnly = true;

        exportFromOptions(1, R.id.bitrate_128);

        assertEquals(context.getString(R.string.error_with_code, "ACCESS_CANNOT_CREATE_OUTPUT_FILE_API_29"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(context).getNextStartedService());
    }
}
