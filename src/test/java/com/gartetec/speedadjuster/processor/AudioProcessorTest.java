package com.gartetec.speedadjuster.processor;

import static org.junit.Assert.assertEquals;


import app.effects.params.Timeline;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.effects.TimeStretcher;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Samples pass through the processor at the stretcher's tempo, keeping their pitch. */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {

    @Test
    public void doubleTempoHalvesTheLengthAndKeepsThePitch() {
        System.loadLibrary("AudioProcessing");
        TimeStretcher stretcher = new TimeStretcher();
        new PitchTempoEffect(UUID.randomUUID(), stretcher, new Timeline().addSelection(UUID.randomUUID())).setTempo(2);
        AudioProcessor processor = new AudioProcessor(44100, true, true, stretcher);

        // 1 s of a 440 Hz stereo tone
        float[] tone = new float[2 * 44100];
        for (int i = 0; i < 44100; i++) {
            tone[2 * i] = tone[2 * i + 1] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        float[] out = new float[4 * 44100];
        int length = 0;
        float[] chunk = new float[4096];
        for (int at = 0; at < tone.length; at += chunk.length) {
            int n = Math.min(chunk.length, tone.length - at);
            System.arraycopy(tone, at, chunk, 0, n);
            processor.processSamples(chunk, n, at / 2 * 1_000_000L / 44100);
            for (int read; (read = processor.readSamples(chunk, chunk.length)) > 0; length += read) {
                System.arraycopy(chunk, 0, out, length, read);
            }
        }
        processor.flush2();
        for (int read; (read = processor.readSamples(chunk, chunk.length)) > 0; length += read) {
            System.arraycopy(chunk, 0, out, length, read);
        }
        processor.close();

        assertEquals(22050, length / 2, 2);
        int rises = 0;
        for (int i = 1; i < length / 2; i++) {
            if (out[2 * i - 2] < 0 && out[2 * i] >= 0) {
                rises++;
            }
        }
        assertEquals(220, rises, 5);
    }
}
