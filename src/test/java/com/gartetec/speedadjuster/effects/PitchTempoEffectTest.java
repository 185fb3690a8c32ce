package com.gartetec.speedadjuster.effects;

import static org.junit.Assert.assertEquals;


import app.effects.params.Timeline;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values set through the effect models reach the native objects and read back. */
@RunWith(RobolectricTestRunner.class)
public class PitchTempoEffectTest {

    @Test
    public void tempoAndPitchRoundTripWithinTheLimits() {
        System.loadLibrary("AudioProcessing");
        Timeline timeline = new Timeline();
        PitchTempoEffect effect = new PitchTempoEffect(UUID.randomUUID(), new TimeStretcher(), timeline.addSelection(UUID.randomUUID()));
        assertEquals(1.0, effect.getTempo(), 0);
        assertEquals(0.0, effect.getPitch(), 0);

        effect.setTempo(1.5);
        effect.setPitch(-300);
        assertEquals(1.5, effect.getTempo(), 0);
        assertEquals(-300, effect.getPitch(), 0);
        // No range selected: the tempo applies throughout
        assertEquals(1.5, effect.getTempoAt(600_000_000L), 0);

        effect.setTempo(0);
        assertEquals(TimeStretcher.LOWER_SPEED_LIMIT_PERCENT / 100, effect.getTempo(), 0);

        PanningEffect panning = new PanningEffect(UUID.randomUUID(), new Panning(), timeline.addSelection(UUID.randomUUID()));
        double pan = panning.getPan();
        panning.setPan(0.25);
        assertEquals(0.25, panning.getPan(), 0);
        panning.reset();
        assertEquals(pan, panning.getPan(), 0);
    }
}
