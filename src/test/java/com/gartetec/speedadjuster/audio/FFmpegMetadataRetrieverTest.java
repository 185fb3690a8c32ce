package com.gartetec.speedadjuster.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native retriever reads a WAV file's tags and duration, and its decoder yields the samples. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegMetadataRetrieverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri write(String name, byte[] bytes) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    /** 0.5 s of 8 kHz 16-bit stereo, left rising by 1 each frame and right falling, titled "Tone" */
    private static byte[] wav() {
        int frames = 4000;
        ByteBuffer b = ByteBuffer.allocate(70 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(62 + frames * 4).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16);
        b.put(ascii("LIST")).putInt(18).put(ascii("INFO")).put(ascii("INAM")).putInt(5).put(ascii("Tone\0")).put((byte) 0);
        b.put(ascii("data")).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) i).putShort((short) -i);
        }
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void readsTagsDurationAndSamplesOfAWavFile() throws IOException {
        System.loadLibrary("AudioProcessing");
        FFmpegMetadataRetriever retriever = new FFmpegMetadataRetriever();
        retriever.setDataSource2(RuntimeEnvironment.getApplication(), write("tone.wav", wav()));
        assertEquals("Tone", retriever.getMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        assertEquals("500", retriever.getMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        assertEquals(8000 * 2 * 16, retriever.getBitRate());

        FFmpegAudioBufferSource source = retriever.newBufferSource(-1, -1);
        assertEquals(8000, source.getSampleRate());
        assertEquals(2, source.getChannelCount());
        int frames = 0;
        for (FloatBuffer buffer = source.readBuffer(-1); buffer.hasRemaining(); buffer = source.readBuffer(-1)) {
            for (; buffer.hasRemaining(); frames++) {
                assertEquals(frames / 32768f, buffer.get(), 0);
                assertEquals(-frames / 32768f, buffer.get(), 0);
            }
        }
        assertEquals(4000, frames);
        retriever.releaseDecoder(source);
        retriever.close();
    }

    @Test
    public void otherFormatsAreLeftToTheFallback() throws IOException {
        System.loadLibrary("AudioProcessing");
        FFmpegMetadataRetriever retriever = new FFmpegMetadataRetriever();
        Uri uri = write("song.mp3", ascii("ID3\u0004 not a wave file"));
        assertThrows(IllegalStateException.class, () -> retriever.setDataSource2(RuntimeEnvironment.getApplication(), uri));
        retriever.close();
    }
}
