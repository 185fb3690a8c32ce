/*
 * Reads and seeds the pitch-tempo mode kept in the default shared preferences under a single key.
 */
package app.sollelia;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;

public class PitchAlgorithmPrefs {
    private final Context context;

    public PitchAlgorithmPrefs(Context context) {
        this.context = context;
    }

    /**
     * Maps the stored string to a mode; a missing key or an unknown value gives fast.
     */
    public static PitchTempoEffect.PitchTempoMode getPitchAlgorithm(Context context) {
        String algorithm = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("pref_pitch_algorithm", "fast");

        switch (algorithm) {
            case "old":
                return PitchTempoEffect.PitchTempoMode.old;
            case "accurate":
                return PitchTempoEffect.PitchTempoMode.accurate;
            case "fast":
            default:
                return PitchTempoEffect.PitchTempoMode.fast;
        }
    }

    /**
     * Writes fast only when no value is stored, so an existing choice is kept; apply saves
     * asynchronously.
     */
    public void ensureDefaultPitchAlgorithm() {
        final String key = "pref_pitch_algorithm";
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(key)) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(key, "fast")
            .apply();
    }
}
