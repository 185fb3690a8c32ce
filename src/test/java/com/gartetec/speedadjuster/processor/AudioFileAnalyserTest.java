package com.gartetec.speedadjuster.processor;

import static org.junit.Assert.assertEquals;

import app.effects.params.WaveformData;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The waveform holds 150 peak levels a second that follow the signal's envelope. */
@RunWith(RobolectricTestRunner.class)
public class AudioFileAnalyserTest {

    @Test
    public void levelsFollowAToneEnvelope() {
        System.loadLibrary("AudioProcessing");
        int rate = 44100;
        // Stereo 440 Hz tone: 1 s at amplitude 0.2, then 1 s at 0.8
        float[] samples = new float[2 * rate * 2];
        for (int i = 0; i < 2 * rate; i++) {
            double amplitude = i < rate ? 0.2 : 0.8;
            samples[2 * i] = samples[2 * i + 1] = (float) (amplitude * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        AudioFileAnalyser analyser = new AudioFileAnalyser();
        analyser.initialize(rate, 2, 2);
        analyser.processSamples(samples, samples.length);
        WaveformData waveform = analyser.getWaveform();
        analyser.close();

        assertEquals(300, waveform.levels.length);
        assertEquals(2000, waveform.getDurationMillis(), 1e-9);
        assertEquals(0.2, waveform.averageLevel(0, 1000), 0.01);
        assertEquals(0.8, waveform.averageLevel(1000, 2000), 0.01);
    }
}
