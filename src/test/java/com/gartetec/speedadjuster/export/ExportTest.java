package com.gartetec.speedadjuster.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;
import android.support.v4.media.MediaMetadataCompat;

import app.effects.params.EffectJson;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.playback.MediaSource;
import errors.ExportErrorCode;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.audio.WavSource;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import json.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleNameBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.tools.Path;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A one-second 44.1 kHz stereo WAV exported at speed 1.25 through ExportController and each format's encoder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private static final int RATE = 44100;
    private static final int SPED_FRAMES = (int) (RATE / 1.25);

    private Application context;
    private File out;
    private ErrorCode error;

    @Before
    public void setUp() {
        System.loadLibrary("AudioProcessing");
        context = RuntimeEnvironment.getApplication();
        out = new File(context.getCacheDir(), "export.out");
    }

    private MediaSource wav() throws Exception {
        int bytes = RATE * 4;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        for (int i = 0; i < RATE * 2; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / RATE)));
        }
        File file = new File(context.getCacheDir(), "tone.wav");
        Files.write(file.toPath(), b.array());
        return WavSource.open(context, file);
    }

    private static MediaMetadataCompat tags() {
        return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Tone")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Band").build();
    }

    /** Runs an export at speed 1.25 and waits for its outcome. */
    private void export(ExportController.EncoderFactory factory) throws Exception {
        Timeline timeline = new Timeline();
        JsonArray chain = new JsonArray();
        UUID id = UUID.randomUUID();
        chain.add(EffectJson.createPitchTempo(id, true, true, 0, 1.25, false, false, timeline.addSelection(id)));
        CountDownLatch done = new CountDownLatch(1);
        new ExportController(wav(), new PitchTempo(chain, true), timeline, new ExportController.ExportListener() {
            public void onProgress(float progress) { }
            public void onCancelled() { done.countDown(); }
            public void onPrepared() { }
            public void onError(ErrorCode code, Exception exception) { error = code; done.countDown(); }
            public void onFinished() { done.countDown(); }
        }, factory, new EffectFactory(), PitchTempoEffect.PitchTempoMode.values()[0]).start3();
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void mp3HasTheId3TitleAndMp3FramesAtTheBitRateForTheSpedUpLength() throws Exception {
        export(new Mp3Exporter(new FileOutputStream(out), true, 128000, tags()));

        assertNull(error);
        byte[] mp3 = Files.readAllBytes(out.toPath());
        assertEquals("ID3", new String(mp3, 0, 3));
        assertTrue(new String(mp3, 0, 64).contains("Tone"));
        int at = 10 + ((mp3[6] & 127) << 21 | (mp3[7] & 127) << 14 | (mp3[8] & 127) << 7 | (mp3[9] & 127));
        int frames = 0;
        while (at + 4 <= mp3.length) {
            assertEquals(0xFFFB, (mp3[at] & 0xff) << 8 | (mp3[at + 1] & 0xff)); // MPEG-1 layer III
            assertEquals(9, (mp3[at + 2] & 0xff) >> 4); // 128 kbps
            at += 144 * 128000 / RATE + ((mp3[at + 2] >> 1) & 1);
            frames++;
        }
        assertEquals(mp3.length, at);
        assertEquals(SPED_FRAMES, frames * 1152, 3 * 1152);
    }

    @Test
    public void flacStreamInfoCountsTheSpedUpSamples() throws Exception {
        export(new FlacEncoderFactory(new FileOutputStream(out), tags(), true));

        assertNull(error);
        ByteBuffer flac = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
        assertEquals("fLaC", new String(flac.array(), 0, 4));
        long info = flac.getLong(18); // rate 20 bits, channels-1 3, bits-1 5, samples 36
        assertEquals(RATE, info >>> 44);
        assertEquals(1, (info >>> 41) & 7);
        assertEquals(15, (info >>> 36) & 31);
        assertEquals(SPED_FRAMES, info & 0xFFFFFFFFFL, 0.02 * RATE);
        int frame = 46 + (flac.getInt(42) & 0xFFFFFF); // after the padding block
        assertEquals(0xFFF8, flac.getShort(frame) & 0xFFFE);
    }

    @Test
    public void m4aHoldsTheAacTrackAndTheTitleTag() throws Exception {
        // A stand-in AAC encoder for Robolectric's codec list: 8 bytes of output per input buffer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 64, (in, output) -> {
                    in.position(in.limit());
                    output.put(new byte[8]);
                }));
        export(new AacExporter(context.getCacheDir(), new FileOutputStream(out), true, 128000, tags()));

        assertNull(error);
        try (IsoFile mp4 = new IsoFile(out)) {
            MovieBox moov = mp4.getMovieBox();
            assertNotNull(Path.getPath(moov, "trak/mdia/minf/stbl/stsd/mp4a"));
            assertEquals("Tone", ((AppleNameBox) Path.getPath(moov, "udta[0]/meta[0]/ilst/©nam")).getValue());
        }
    }

    @Test
    public void m4aToAFolderThatCannotBeWrittenReportsTheTempFileError() throws Exception {
        export(new AacExporter(new File(context.getCacheDir(), "missing"), new FileOutputStream(out), true, 128000, tags()));

        assertEquals(ExportErrorCode.EXPORT_CANNOT_CREATE_AAC_TEMP_FILE, error);
    }
}
