/*
 * Converts effect-chain entries between JSON objects and effect instances. Each create method
 * builds one JSON object through writeCommon, which stores the id, the type key, the enabled and
 * exp flags, and the indexes of the timeline items the effect's selection spans. The build methods
 * run the other way: each takes an id and a selection from readId and readRouting and a handle
 * from an EffectFactory, then calls applyCommon and the type-specific setters. The create methods
 * take a selection already obtained from a Timeline, and reading adds a new selection to the given
 * timeline for each built effect.
 */
package app.effects.params;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.BitCrusherEffect;
import com.gartetec.speedadjuster.effects.CompressorEffect;
import com.gartetec.speedadjuster.effects.CutEffect;
import com.gartetec.speedadjuster.effects.DelayEffect;
import com.gartetec.speedadjuster.effects.DistortionEffect;
import com.gartetec.speedadjuster.effects.EqualizerEffect;
import com.gartetec.speedadjuster.effects.FilterEffect;
import com.gartetec.speedadjuster.effects.IsolationEffect;
import com.gartetec.speedadjuster.effects.NoiseGateEffect;
import com.gartetec.speedadjuster.effects.PanningEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.effects.ReverbEffect;
import com.gartetec.speedadjuster.effects.RingModulatorEffect;
import com.gartetec.speedadjuster.myjson.JSONException;

import json.JsonArray;
import json.JsonObject;
import app.effects.EffectType;

import java.util.UUID;

/**
 * JSON factories and builders for the effect chain.
 * Centralizes mapping between persisted JSON and runtime effect instances.
 */
public abstract class EffectJson {

    /**
     * Reports whether the chain changes pitch or tempo. It returns true at the first enabled
     * pitch-tempo entry whose pitch differs from 0 or whose tempo differs from 1, and a missing
     * key counts as that neutral value. Disabled entries, entries of other types and an empty
     * chain give false. For example, pitch 0 with tempo 1.25 returns true, but the same entry with
     * enabled false is skipped.
     */
    public static boolean hasPitchTempo(JsonArray effectsChain) {
        for (int i = 0; i < effectsChain.size(); i++) {
            try {
                JsonObject chainJson = effectsChain.getJsonObject(i);
                EffectType type = readType(chainJson);
                // readType yields null for an unknown or missing code, and null also fails the
                // PITCH_TEMPO test, so such an entry is skipped like any other type.
                if (type != EffectType.PITCH_TEMPO || !chainJson.getBoolean("enabled", true)) {
                    continue;
                }
                if (chainJson.getDouble("pitch", 0.0) != 0.0) {
                    return true;
                }
                if (chainJson.getDouble("tempo", 1.0) != 1.0) {
                    return true;
                }
            } catch (JSONException e) {
                // skip malformed entries in chain
            }
        }
        return false;
    }
    /**
     * Builds the starting chain in a fixed order: isolation, then EQ, then pitch-tempo. Each entry
     * gets a fresh random id, and a selection is registered on the caller's timeline under that id
     * before serialization, because writeCommon reads the selection's endpoints. All three are
     * written with exp set. Isolation and pitch-tempo are always enabled, and the EQ only when
     * eqEnabled is set.
     */
    public static JsonArray createDefaultChain(Timeline timeline, int pitchSemitones, double tempo, boolean bassCut, double bassCutFrequency, boolean eqEnabled, EqSettings eqSettings, double eqGainDb, boolean center, boolean sides) {
        JsonArray chain = new JsonArray();

        {
            UUID id = UUID.randomUUID();
            Timeline.Selection track = timeline.addSelection(id);
            chain.add(EffectJson.createIsolation(id, true, true, bassCut, bassCutFrequency, center, sides, track));
        }

        {
            UUID id = UUID.randomUUID();
            Timeline.Selection track = timeline.addSelection(id);
            chain.add(EffectJson.createEq(id, true, eqEnabled, eqGainDb, eqSettings, track));
        }

        {
            UUID id = UUID.randomUUID();
            Timeline.Selection track = timeline.addSelection(id);
            chain.add(EffectJson.createPitchTempo(id, true, true, pitchSemitones, tempo, false, false, track));
        }

        return chain;
    }

    /**
     * Returns a one-entry chain with neutral pitch 0 and tempo 1, so hasPitchTempo on it returns
     * false. Its selection lives on a throwaway Timeline, so no caller's timeline gains a
     * selection.
     */
    public static JsonArray createPitchTempoOnly() {
        Timeline timeline = new Timeline();
        JsonArray chain = new JsonArray();
        UUID id = UUID.randomUUID();
        Timeline.Selection track = timeline.addSelection(id);
        chain.add(EffectJson.createPitchTempo(id, true, true, 0, 1.0, false, false, track));
        return chain;
    }

    /**
     * A linear scan matches the 't' code against each EffectType key.
     */
    public static EffectType readType(JsonObject jsonChain) {
        String code = jsonChain.getString("t");
        if (code != null) {
            for (EffectType type : EffectType.values()) {
                if (code.equals(type.key)) return type;
            }
        }
        return null;
    }

    /**
     * A JSONException from any put is rethrown as an unchecked RuntimeException, so callers need
     * no handler. Every other single-effect create method in this class does the same.
     */
    public static JsonObject createDelay(UUID id, boolean exp, boolean enabled, boolean checked, double delay, double feedback, double mix, double delay2, double feedback2, double mix2, double hpf, double lpf, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.DELAY, exp, enabled, pair);
            jsonChain.putBoolean("stereo", checked);
            jsonChain.putDouble("delay", delay);
            jsonChain.putDouble("feedback", feedback);
            jsonChain.putDouble("mix", mix);
            jsonChain.putDouble("delay2", delay2);
            jsonChain.putDouble("feedback2", feedback2);
            jsonChain.putDouble("mix2", mix2);
            jsonChain.putDouble("hpf", hpf);
            jsonChain.putDouble("lpf", lpf);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createIsolation(UUID id, boolean exp, boolean enabled, boolean bass, double bassCutFrequency, boolean center, boolean sides, Timeline.Selection pair) {
        JsonObject effectJson = new JsonObject();
        try {
            writeCommon(effectJson, id, EffectType.ISOLATION, exp, enabled, pair);
            effectJson.putBoolean("obass", bass);
            effectJson.putDouble("basscutf", bassCutFrequency);
            effectJson.putBoolean("osides", sides);
            effectJson.putBoolean("ocenter", center);
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the five band gains as a JSON array built from the copy that getGains returns,
     * together with the preset index and the overall gain. buildEq reads back these same three
     * keys.
     */
    public static JsonObject createEq(UUID id, boolean exp, boolean enabled, double eqGainDb, EqSettings eqSettings, Timeline.Selection pair) {
        JsonObject effectJson = new JsonObject();
        try {
            writeCommon(effectJson, id, EffectType.EQ, exp, enabled, pair);
            effectJson.put("eqgains", new JsonArray(eqSettings.getGains()));
            effectJson.putInt("eqpreset", eqSettings.getPreset());
            effectJson.putDouble("gaindb", eqGainDb);
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the fields shared by all entries, which applyCommon, readId and readRouting read
     * back. Endpoints are saved as item indexes, not ids, so a reloaded entry points at whatever
     * items then sit at those indexes. An endpoint with no item is written as null.
     */
    private static void writeCommon(JsonObject jsonChain, UUID id, EffectType type, boolean exp, boolean enabled, Timeline.Selection pair) {
        jsonChain.put("id", id.toString());
        jsonChain.put("t", type.key);
        jsonChain.putBoolean("enabled", enabled);
        jsonChain.putBoolean("exp", exp);
        TimelineItem tf = pair.getFirst();
        jsonChain.put("from", tf != null ? tf.getIndex() : null);
        tf = pair.getSecond();
        jsonChain.put("to", tf != null ? tf.getIndex() : null);
    }

    /**
     * The keys written here are the ones buildFreeverb reads back, and for each missing key it
     * falls back to the effect's current value.
     */
    public static JsonObject createFreeverb(UUID id, boolean exp, boolean enabled, Timeline.Selection pair, double roomSize, double width, double damping, double wet, double dry) {
        try {
            JsonObject effectJson = new JsonObject();
            writeCommon(effectJson, id, EffectType.FREEVERB, exp, enabled, pair);
            effectJson.putDouble("size", roomSize);
            effectJson.putDouble("width", width);
            effectJson.putDouble("damp", damping);
            effectJson.putDouble("wet", wet);
            effectJson.putDouble("dry", dry);
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The distortion type is stored as its enum ordinal, so reordering the DistortionType
     * constants would change how saved entries load.
     */
    public static JsonObject createDistortion(UUID id, boolean exp, boolean enabled, double gainDb, double tone, double finalGainDb, DistortionEffect. DistortionType distortionType, Timeline.Selection pair) {
        try {
            JsonObject effectJson = new JsonObject();
            writeCommon(effectJson, id, EffectType.DISTORTION, exp, enabled, pair);
            effectJson.putDouble("gaindb", gainDb);
            effectJson.putDouble("volumedb", finalGainDb);
            effectJson.putDouble("tone", tone);
            effectJson.putInt("distortion", distortionType.ordinal());
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createPitchTempo(UUID id, boolean exp, boolean enabled, double pitchSemitones, double tempo, boolean keepPitch, boolean autoSnap, Timeline.Selection pair) {
        try {
            JsonObject effectJson = new JsonObject();
            writeCommon(effectJson, id, EffectType.PITCH_TEMPO, exp, enabled, pair);
            effectJson.putDouble("pitch", pitchSemitones);
            effectJson.putDouble("tempo", tempo);
            effectJson.putBoolean("varispeed", keepPitch);
            effectJson.putBoolean("preserveformant", autoSnap);
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createCompressor(UUID id, boolean exp, boolean enabled, Timeline.Selection pair, double threshold, double ratio, double attack, double release, double knee, double makeupGain) {
        try {
            JsonObject effectJson = new JsonObject();
            writeCommon(effectJson, id, EffectType.COMPRESSOR, exp, enabled, pair);
            effectJson.putDouble("threshold", threshold);
            effectJson.putDouble("ratio", ratio);
            effectJson.putDouble("attack", attack);
            effectJson.putDouble("release", release);
            effectJson.putDouble("knee", knee);
            effectJson.putDouble("gaindb", makeupGain);
            return effectJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Supplies the processing handle each effect is built on
    public interface EffectFactory {
        /**
         * Each build method below asks exactly one of these creators for a handle, once per effect
         * it builds.
         */
        FilterEffect.FilterHandle createLowPass();
        FilterEffect.FilterHandle createHiPass();
        PanningEffect.PanningHandle createPanning();
        PitchTempoEffect.PitchTempoHandle createPitchTempo();
        DelayEffect.DelayHandle createDelay();
        ReverbEffect.ReverbHandle createFreeverb();
        CompressorEffect.CompressorController createCompressor();
        CutEffect.CutController createBasic();
        IsolationEffect.IsolationHandle createIsolation();
        NoiseGateEffect.NoiseGateHandle createNoiseGate();
        BitCrusherEffect.BitCrusherController createBitCrush();
        DistortionEffect.DistortionHandle createDistortion();
        RingModulatorEffect.RingModulatorParams createRingModulator();
        EqualizerEffect.EqualizerHandle createEq();
    }



    // Builders
    public static NoiseGateEffect buildNoiseGate(JsonObject m, EffectFactory f, Timeline timeline) {
        // Every builder follows the same steps: an id from readId, a handle from the factory, and
        // a selection from readRouting, which adds one to the timeline; then applyCommon and the
        // type-specific setters. A missing key falls back to a default, so an entry holding only
        // an id and a type still builds; here an absent threshold gives -60.
        NoiseGateEffect e = new NoiseGateEffect(
                readId(m),
                f.createNoiseGate(),
                readRouting(m, timeline)
        );
        applyCommon(m, e);
        e.setThreshold(m.getDouble("threshold", -60.0));
        return e;
    }

    /**
     * The first constructor argument is false here and true in buildHiPass; that flag and the
     * factory method are the only differences between the two builders.
     */
    public static FilterEffect buildLoPass(JsonObject m, EffectFactory f, Timeline timeline) {
        FilterEffect e = new FilterEffect(false, readId(m),
                f.createLowPass(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setCutoff(m.getDouble("frequency", 5000.0));
        e.setResonance(m.getDouble("q", 0.96));
        return e;
    }

    public static FilterEffect buildHiPass(JsonObject m, EffectFactory f, Timeline timeline) {
        FilterEffect e = new FilterEffect(true, readId(m),
                f.createHiPass(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setCutoff(m.getDouble("frequency", 5000.0));
        e.setResonance(m.getDouble("q", 0.96));
        return e;
    }

    public static DistortionEffect buildDistortion(JsonObject m, EffectFactory f, Timeline timeline) {
        DistortionEffect e = new DistortionEffect(readId(m),
                f.createDistortion(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setDrive(m.getDouble("gaindb", 0.7));
        e.setTone(m.getDouble("tone", 0.5));
        e.setVolume(m.getDouble("volumedb", 1.0));
        // The stored ordinal indexes DistortionType.values(), with overdrive used when the key is
        // absent. An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        e.setType(DistortionEffect.DistortionType.values()[m.getInt("distortion", DistortionEffect.DistortionType.overdrive.ordinal())]);
        return e;
    }

    public static ReverbEffect buildFreeverb(JsonObject m, EffectFactory f, Timeline timeline) {
        ReverbEffect e = new ReverbEffect(readId(m),
                f.createFreeverb(),
                readRouting(m, timeline));
        applyCommon(m, e);
        // Each fallback is read from the effect's current getter.
        e.setRoomSize(m.getDouble("size", e.getRoomSize()));
        e.setWidth(m.getDouble("width", e.getWidth()));
        e.setDamping(m.getDouble("damp", e.getDamping()));
        e.setWetLevel(m.getDouble("wet", e.getWetLevel()));
        e.setDryLevel(m.getDouble("dry", e.getDryLevel()));
        return e;
    }

    public static PanningEffect buildPanning(JsonObject m, EffectFactory f, Timeline timeline) {
        PanningEffect e = new PanningEffect(readId(m),
                f.createPanning(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setDepth(m.getDouble("rightpan", 1.0));
        e.setPan(m.getDouble("leftpan", -1.0));
        e.setRate(m.getDouble("rightgain", 1.0));
        e.setBalance(m.getDouble("leftgain", 1.0));
        return e;
    }

    /**
     * The defaults match the neutral values of createPitchTempoOnly, so an entry missing pitch and
     * tempo builds an effect that hasPitchTempo would not count.
     */
    public static PitchTempoEffect buildPitchTempo(JsonObject m, EffectFactory f, Timeline timeline) {
        PitchTempoEffect e = new PitchTempoEffect(readId(m),
                f.createPitchTempo(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setPitch(m.getDouble("pitch", 0.0));
        e.setTempo(m.getDouble("tempo", 1.0));
        e.setKeepPitch(m.getBoolean("varispeed", false));
        e.setAutoSnap(m.getBoolean("preserveformant", false));
        return e;
    }

    public static DelayEffect buildDelay(JsonObject m, EffectFactory f, Timeline timeline) {
        DelayEffect e = new DelayEffect(readId(m),
                f.createDelay(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setPingPong(m.getBoolean("stereo", false));
        e.setFeedback(m.getDouble("delay", 100.0));
        e.setWetLevel(m.getDouble("feedback", 0.4));
        e.setSpread(m.getDouble("mix", 0.5));
        e.setDelayTime(m.getDouble("delay2", 100.0));
        e.setDryLevel(m.getDouble("feedback2", 0.4));
        e.setStereoWidth(m.getDouble("mix2", 0.5));
        e.setHighCut(m.getDouble("hpf", 0.0));
        e.setLowCut(m.getDouble("lpf", 20000.0));
        return e;
    }

    public static EqualizerEffect buildEq(JsonObject m, EffectFactory f, Timeline timeline) {
        EqualizerEffect e = new EqualizerEffect(readId(m),
                f.createEq(),
                readRouting(m, timeline));
        applyCommon(m, e);
        // Band gains are applied by position, with 0 as the fallback for a slot, and an absent
        // array skips the loop. resetBands then receives the stored preset, or -1 when 'eqpreset'
        // is absent, and the overall gain is set last.
        JsonArray gains = m.getJsonArray("eqgains");
        if (gains != null) {
            for (int i = 0; i < gains.size(); i++) {
                e.setBandGain(i, gains.getDouble(i, 0.0));
            }
        }
        e.resetBands(m.getInt("eqpreset", -1));
        e.setGain(m.getDouble("gaindb", 0.0));
        return e;
    }

    /**
     * The makeup gain is read from 'gaindb', the key createCompressor writes it to.
     */
    public static CompressorEffect buildCompressor(JsonObject m, EffectFactory f, Timeline timeline) {
        CompressorEffect e = new CompressorEffect(readId(m),
                f.createCompressor(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setThreshold(m.getDouble("threshold", -24.0));
        e.setRatio(m.getDouble("ratio", 3.0));
        e.setAttack(m.getDouble("attack", 2.0));
        e.setRelease(m.getDouble("release", 300.0));
        e.setMakeupGain(m.getDouble("gaindb", 0.0));
        e.setKnee(m.getDouble("knee", 0.0));
        return e;
    }

    /**
     * Cut entries carry no parameters, so only the shared fields are applied; createCut likewise
     * writes only those.
     */
    public static CutEffect buildBasic(JsonObject m, EffectFactory f, Timeline timeline) {
        CutEffect e = new CutEffect(readId(m),
                f.createBasic(),
                readRouting(m, timeline));
        applyCommon(m, e);
        return e;
    }

    /**
     * Reads the keys that createIsolation writes. An absent bass-cut frequency gives 200, and each
     * absent band flag defaults to true.
     */
    public static IsolationEffect buildIsolation(JsonObject m, EffectFactory f, Timeline timeline) {
        IsolationEffect e = new IsolationEffect(readId(m),
                f.createIsolation(),
                readRouting(m, timeline));
        applyCommon(m, e);
        e.setLevel(m.getDouble("basscutf", 200.0));
        e.setLowBand(m.getBoolean("obass", true));
        e.setHighBand(m.getBoolean("osides", true));
        e.setMidBand(m.getBoolean("ocenter", true));
        return e;
    }

    public static BitCrusherEffect buildBitCrush(JsonObject m, EffectFactory f, Timeline timeline) {
        BitCrusherEffect e = new BitCrusherEffect(readId(m), f.createBitCrush(), readRouting(m, timeline));
        applyCommon(m, e);
        e.setSampleRate(m.getDouble("bitdepth", 8.0));
        e.setBitDepth(m.getDouble("downsample", 1.0));
        return e;
    }

    public static RingModulatorEffect buildRingModulator(JsonObject m, EffectFactory f, Timeline timeline) {
        RingModulatorEffect e = new RingModulatorEffect(readId(m), f.createRingModulator(), readRouting(m, timeline));
        applyCommon(m, e);
        e.setFrequency(m.getDouble("distortion", 1.0));
        e.setDepth(m.getDouble("frequency", 30.0));
        return e;
    }

    /**
     * The checked flag picks the stored type, HI_PASS when set and LOW_PASS otherwise, so one
     * writer serves both filter kinds and only the 't' key tells them apart.
     */
    public static JsonObject createLowPass(UUID id, boolean exp, boolean enabled, boolean checked, double frequency, double q, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, checked ? EffectType.HI_PASS : EffectType.LOW_PASS, exp, enabled, pair);
            jsonChain.putDouble("frequency", frequency);
            jsonChain.putDouble("q", q);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * buildNoiseGate reads 'threshold' back, with -60 as its default.
     */
    public static JsonObject createNoiseGate(UUID id, boolean exp, boolean enabled, double threshold, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.NOISE_GATE, exp, enabled, pair);
            jsonChain.putDouble("threshold", threshold);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createBitCrush(UUID id, boolean exp, boolean enabled, double sampleRate, double bitDepth, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.BIT_CRUSH, exp, enabled, pair);
            jsonChain.putDouble("bitdepth", sampleRate);
            jsonChain.putDouble("downsample", bitDepth);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createRingModulator(UUID id, boolean exp, boolean enabled, double frequency, double depth, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.RING_MODULATOR, exp, enabled, pair);
            jsonChain.putDouble("frequency", depth);
            jsonChain.putDouble("distortion", frequency);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createPanning(UUID id, boolean exp, boolean enabled, double depth, double rate, double balance, double pan, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.PANNING, exp, enabled, pair);
            jsonChain.putDouble("leftpan", depth);
            jsonChain.putDouble("rightpan", rate);
            jsonChain.putDouble("leftgain", balance);
            jsonChain.putDouble("rightgain", pan);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject createCut(UUID id, boolean exp, boolean enabled, Timeline.Selection pair) {
        try {
            JsonObject jsonChain = new JsonObject();
            writeCommon(jsonChain, id, EffectType.CUT, exp, enabled, pair);
            return jsonChain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The 'exp' flag feeds setEnabled and the 'enabled' flag feeds setActive, each defaulting to
     * true. hasPitchTempo also reads 'enabled' to decide whether an entry counts.
     */
    private static void applyCommon(JsonObject m, BaseEffect e) {
        e.setEnabled(m.getBoolean("exp", true));
        e.setActive(m.getBoolean("enabled", true));
    }

    /**
     * A missing or empty id yields a fresh random UUID. Any other string goes to UUID.fromString,
     * which throws IllegalArgumentException when the string is not a valid UUID.
     */
    private static UUID readId(JsonObject m) {
        String id = m.getString("id");
        return id == null || id.isEmpty() ? UUID.randomUUID() : UUID.fromString(id);
    }

    /**
     * Adds a new selection to the timeline under the entry's id, then sets each endpoint by item
     * index only when the stored value is zero or more. An absent key reads as -1, so "from" 2
     * with no "to" sets only the first endpoint.
     */
    private static Timeline.Selection readRouting(JsonObject m, Timeline timeline) {
        Timeline.Selection routing = timeline.addSelection(readId(m));
        int start = m.getInt("from", -1);
        if (start >= 0) routing.setFirstIndex(start);
        int end = m.getInt("to", -1);
        if (end >= 0) routing.setSecondIndex(end);
        return routing;
    }
}
