/*
 * Tests EffectFactory and EffectChain on the real native effects, loaded once for the class. Each
 * effect type is built, serialized to a descriptor and parsed back. The chain keeps its
 * pitch-tempo effect last whatever is added, moved or removed. An effect acts only between its
 * selection's segments, and a saved chain's tempo survives a reload. JUnit creates a new instance
 * for each test, so factory and timeline are never shared between tests.
 */
package com.gartetec.speedadjuster.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import app.effects.AudioEffect;
import app.effects.EffectType;
import app.effects.params.EffectJson;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The effect chain's rules, on the native effects of the stand-in library. */
@RunWith(RobolectricTestRunner.class)
public class EffectChainTest {
    private final EffectFactory factory = new EffectFactory();
    private final Timeline timeline = new Timeline();

    @BeforeClass
    public static void loadNative() {
        // Effects wrap native audio code, so the library must be loaded before any factory call.
        System.loadLibrary("AudioProcessing");
    }

    /**
     * getEffects lists only the user's effects in chain order; the pitch-tempo effect is reached
     * through getLastEffect instead.
     */
    private List<EffectType> types(EffectChain chain) {
        List<EffectType> types = new ArrayList<>();
        for (BaseEffect e : chain.getEffects()) types.add(e.getType());
        return types;
    }

    @Test
    public void everyTypeIsBuiltAndComesBackFromItsJson() {
        // Each type gets a selection registered under its own id before it is built. Parsing uses
        // a fresh Timeline, and the descriptor string must still match exactly.
        for (EffectType type : EffectType.values()) {
            UUID id = UUID.randomUUID();
            BaseEffect effect = factory.createEffect(type, id, timeline.addSelection(id));
            assertEquals(type, effect.getType());
            JsonObject json = effect.toDescriptor();
            assertEquals(type, EffectJson.readType(json));
            BaseEffect back = factory.parseEffect(json, new Timeline());
            assertEquals(type, back.getType());
            assertEquals(id, back.getUuid());
            assertEquals(type.name(), json.toString(), back.toDescriptor().toString());
        }
    }

    @Test
    public void pitchTempoStaysLastWhenEffectsAreAddedMovedAndRemoved() {
        // A one-element array lets the listener lambda count changes.
        int[] changes = {0};
        EffectChain chain = new EffectChain(factory, e -> {});
        chain.load(PitchTempo.createDefault(), timeline);
        // The listener is attached after load, so only the edits below are counted.
        chain.addListener(() -> changes[0]++);
        UUID delay = UUID.randomUUID();
        UUID cut = UUID.randomUUID();
        chain.addEffect(delay, EffectType.DELAY, timeline.addSelection(delay));
        chain.addEffect(cut, EffectType.CUT, timeline.addSelection(cut));
        assertEquals(List.of(EffectType.DELAY, EffectType.CUT), types(chain));
        PitchTempoEffect pitchTempo = chain.getLastEffect();

        chain.moveEffect(0, 1);
        assertEquals(List.of(EffectType.CUT, EffectType.DELAY), types(chain));
        // Index 2 is the pitch-tempo slot; the move leaves the order unchanged, so user effects
        // cannot pass it.
        chain.moveEffect(1, 2);
        assertEquals(List.of(EffectType.CUT, EffectType.DELAY), types(chain));
        // The outputs are the user effects in order followed by the pitch-tempo effect, which
        // makes three here.
        List<AudioEffect> outputs = chain.getOutputs();
        assertSame(chain.getEffects().get(0).getAudioEffect(), outputs.get(0));
        assertSame(pitchTempo.getAudioEffect(), outputs.get(2));

        // The pitch-tempo id is in the list, yet only the cut goes and the same pitch-tempo
        // instance stays last.
        chain.removeEffects(List.of(cut, pitchTempo.getUuid()));
        assertEquals(List.of(EffectType.DELAY), types(chain));
        assertSame(pitchTempo, chain.getLastEffect());
        assertEquals(4, changes[0]);
    }

    @Test
    public void effectActsOnlyInsideItsSelection() {
        // Two segment positions; isActive takes times 1000 times larger, so these are 1,000,000
        // and 3,000,000.
        timeline.addSegment(1000);
        timeline.addSegment(3000);
        UUID id = UUID.randomUUID();
        CutEffect cut = (CutEffect) factory.createEffect(EffectType.CUT, id, timeline.addSelection(id));
        AudioEffect audio = cut.getAudioEffect();
        // A new effect has no range and is inactive everywhere, even mid-song.
        assertFalse(cut.hasRange());
        assertFalse(audio.isActive(2_000_000));

        // Start 0 and end 1 pick the two segments, giving the half-open range 1,000,000 to
        // 3,000,000: 999,999 and 3,000,000 fall outside, 2,999,999 inside.
        cut.setStart(0);
        cut.setEnd(1);
        assertTrue(audio.isActive(1_000_000));
        assertTrue(audio.isActive(2_999_999));
        assertFalse(audio.isActive(999_999));
        assertFalse(audio.isActive(3_000_000));
    }

    @Test
    public void savedChainLoadsBackWithItsTempo() {
        EffectChain chain = new EffectChain(factory, e -> {});
        chain.load(PitchTempo.createDefault(), timeline);
        // Default settings with no effects do not count as modified.
        assertFalse(chain.buildSource(false).isModified());
        UUID id = UUID.randomUUID();
        chain.addEffect(id, EffectType.COMPRESSOR, timeline.addSelection(id));
        chain.getLastEffect().setTempo(1.5);

        PitchTempo saved = chain.buildSource(false);
        assertTrue(saved.isModified());
        assertEquals(1.5, saved.getTempo(), 0);
        EffectChain loaded = new EffectChain(factory, e -> {});
        // The saved JSON string is parsed back and loaded onto a fresh Timeline, so nothing
        // carries over from the first chain.
        loaded.load(new PitchTempo(PitchTempo.parseJson(saved.getJson().toString()), false), new Timeline());
        assertEquals(Collections.singletonList(EffectType.COMPRESSOR), types(loaded));
        assertEquals(id, loaded.getEffects().get(0).getUuid());
        // Tempo 1.5 is read back at position 0.
        assertEquals(1.5, loaded.getTempoRatio(0), 1e-9);
    }
}
