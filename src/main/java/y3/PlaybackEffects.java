package y3;

import android.content.Context;

import app.effects.EffectType;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.effects.EffectFactory;

import dialog.DialogBuilder;

/**
 * Choosing an effect type to add to the chain: every type under the name its card uses; the
 * chosen one goes to the listener.
 */
public final class PlaybackEffects {
    private PlaybackEffects() {
    }

    /**
     * Labels are built in EffectType.values() order, so the tapped index maps straight back
     * through types[which].
     */
    public static void show(Context context, EffectListener listener) {
        EffectType[] types = EffectType.values();
        EffectFactory names = ServiceLocator.getEffectsRegistry(context);
        CharSequence[] labels = new CharSequence[types.length];
        for (int i = 0; i < types.length; i++) {
            // The effect's name comes from the registry, so the list reads the same as the
            // effect's card.
            labels[i] = context.getString(names.getEffectNameRes(types[i]));
        }
        new DialogBuilder(context)
                .setTitle(R.string.add_effect)
                .setItems(labels, (dialog, which) -> listener.onPlaybackEvent(types[which]))
                .show();
    }

    /**
     * Receives the chosen type once per pick.
     */
    public interface EffectListener {
        void onPlaybackEvent(EffectType effect);
    }
}
