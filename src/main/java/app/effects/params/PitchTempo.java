/*
 * Holds pitch and tempo read from a JSON array of effect entries, together with the array itself
 * and an enabled flag. The constructor scans the array once, so the getters return fixed values
 * afterwards.
 */
package app.effects.params;

import com.gartetec.speedadjuster.myjson.JSONException;

import json.JsonArray;
import json.JsonObject;
import app.effects.EffectType;

public class PitchTempo {

    private final int pitch;
    private final double tempo;
    private final JsonArray json;
    private final boolean enabled;

    public PitchTempo(JsonArray json, boolean enabled) {
        this.json = json;
        this.enabled = enabled;

        JsonObject pitchObject = null;
        try {
            // Scans every entry, so when several are PITCH_TEMPO the last one wins; a
            // JSONException is rethrown unchecked.
            for (int i=0; i< json.length(); i++) {
                JsonObject item = json.getObject(i);
                EffectType type = EffectJson.readType(item);
                if (type == EffectType.PITCH_TEMPO) {
                    pitchObject = item;
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Without a PITCH_TEMPO entry, or with a key missing, pitch falls back to 0 and tempo to
        // 1.0.
        this.pitch = pitchObject != null ? pitchObject.optInt("pitch", 0) : 0;
        this.tempo = pitchObject != null ? pitchObject.optDouble("tempo", 1.0) : 1.0;
    }

    public static PitchTempo createDefault() {
        return new PitchTempo(EffectJson.createPitchTempoOnly(), false);
    }


    /**
     * A null string yields an empty array; malformed JSON throws a RuntimeException.
     */
    public static JsonArray parseJson(String json) {
        if (json != null) {
            try {
                return new JsonArray(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return new JsonArray();
    }


    /**
     * Modified when pitch is not 0, tempo is not 1.0, or EffectJson.hasPitchTempo reports true for
     * the stored array.
     */
    public boolean isModified() {
        return pitch != 0 || tempo != 1.0 || EffectJson.hasPitchTempo(json);
    }


    public JsonArray getJson() {
        return json;
    }

    public int getPitch() {
        return pitch;
    }

    public double getTempo() {
        return tempo;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
