package app.effects;

/**
 * The effect kinds of a chain. The key is the "t" code of an effect's JSON; the ordinal is the
 * effect list's view type.
 */
public enum EffectType {
    /**
     * Keys are stored in effect JSON and ordinals serve as view types, so renaming a key or
     * reordering constants breaks both.
     */
    BIT_CRUSH("bitcrush"),
    COMPRESSOR("compressor"),
    CUT("cut"),
    DELAY("delay"),
    DISTORTION("distortion"),
    EQ("eq"),
    FREEVERB("freeverb"),
    HI_PASS("hipass"),
    ISOLATION("isolation"),
    LOW_PASS("lowpass"),
    NOISE_GATE("noisegate"),
    PANNING("panning"),
    PITCH_TEMPO("pitchtempo"),
    RING_MODULATOR("ringmod");

    public final String key;

    EffectType(String key) {
        this.key = key;
    }
}
