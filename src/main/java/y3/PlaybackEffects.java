package y3;

import app.effects.EffectType;

/**
 * Choosing an effect type to add to the chain.
 */
public interface PlaybackEffects {
    interface EffectListener {
        void onPlaybackEvent(EffectType effect);
    }
}
