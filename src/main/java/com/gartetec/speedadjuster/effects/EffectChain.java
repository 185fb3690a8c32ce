/*
 * Keeps an ordered chain of effects and a parallel list of their audio outputs, and expects a
 * pitch/tempo effect at the last position. Effects come from the Factory either one at a time
 * through addEffect or as a whole source through load, and buildSource turns the chain back into a
 * source. Changes to membership or order notify the chain listeners, and each effect in the chain
 * carries the shared effect listener. The tempo mode is pushed into pitch/tempo effects both when
 * they are inserted and when the mode changes.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.PitchTempo;
import app.effects.params.Timeline;

import com.gartetec.speedadjuster.effects.PitchTempoEffect.PitchTempoMode;

import util.ListMapper;

import java.util.Collections;

import app.effects.AudioEffect;
import app.effects.EffectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EffectChain {

    /**
     * effects and outputs stay index-aligned. Every insert, remove and move changes both lists at
     * the same position.
     */
    private final List<BaseEffect> effects = new ArrayList<>();
    private final List<AudioEffect> outputs = new ArrayList<>();
    private final BaseEffect.EffectListener effectListener;
    private final Factory factory;
    private final List<Listener> listeners = new LinkedList<>();
    /**
     * When false, getOutputs exposes only the last output, the one belonging to the trailing
     * pitch/tempo effect.
     */
    private boolean showAllOutputs = true;
    private PitchTempoMode tempoMode = PitchTempoMode.accurate;

    public EffectChain(Factory factory, BaseEffect.EffectListener effectListener) {
        this.factory = factory;
        this.effectListener = effectListener;
    }

    /**
     * Synchronized together with addListener and removeListener, so the listener list cannot be
     * changed while it is being walked.
     */
    private synchronized void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * The mode maps to the two locks as follows: fast locks tempo and pitch, accurate locks only
     * pitch, and old locks neither.
     */
    private void applyMode() {
        for (BaseEffect effect : effects) {
            if (effect instanceof PitchTempoEffect) {
                PitchTempoEffect pitchTempoEffect = (PitchTempoEffect) effect;
                pitchTempoEffect.setTempoLocked(tempoMode == PitchTempoMode.fast);
                pitchTempoEffect.setPitchLocked(tempoMode != PitchTempoMode.old);
            }
        }
    }

    /**
     * A null effect is ignored. The index is not checked here, so an out-of-range index makes the
     * list add throw. The output is inserted at the same index to keep both lists aligned.
     */
    public void insertEffect(BaseEffect effect, int index) {
        if (effect == null) {
            return;
        }
        if (effect instanceof PitchTempoEffect) {
            PitchTempoEffect pitchTempoEffect = (PitchTempoEffect) effect;
            pitchTempoEffect.setTempoLocked(tempoMode == PitchTempoMode.fast);
            pitchTempoEffect.setPitchLocked(tempoMode != PitchTempoMode.old);
        }
        effects.add(index, effect);
        outputs.add(index, effect.getAudioEffect());
        effect.addListener(effectListener);
    }

    public void addEffect(UUID uuid, EffectType type, Timeline.Selection settings) {
        BaseEffect effect = factory.createEffect(type, uuid, settings);
        // For the insert below, take a chain of three effects: the new effect lands at index 2,
        // and the pitch/tempo effect shifts to index 3.
        effect.setActive(true);
        // The pitch/tempo effect always stays last in the chain.
        insertEffect(effect, effects.size() - 1);
        notifyListeners();
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Each effect is reloaded and detached from the shared listener before both lists are emptied.
     */
    public void clear() {
        for (BaseEffect effect : effects) {
            effect.removeListener(effectListener);
            effect.reload();
        }
        outputs.clear();
        effects.clear();
        notifyListeners();
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be visited.
     * Starting at size minus 2 means the last effect is never removed.
     */
    public void removeEffects(List<UUID> ids) {
        // Skips the trailing pitch/tempo effect.
        for (int i = effects.size() - 2; i >= 0; i--) {
            BaseEffect effect = effects.get(i);
            if (ids.contains(effect.getUuid())) {
                effect.reload();
                effect.removeListener(effectListener);
                effects.remove(i);
                outputs.remove(i);
            }
        }
        notifyListeners();
    }

    /**
     * When all outputs are shown, this returns the live internal list, so callers see later
     * changes to it. Otherwise it returns a one-element list holding the last output, or an empty
     * list.
     */
    public List<AudioEffect> getOutputs() {
        if (showAllOutputs) {
            return outputs;
        } else {
            return outputs.size() > 0 ? Collections.singletonList(outputs.get(outputs.size() - 1)) : Collections.emptyList();
        }
    }

    /**
     * Replaces the whole chain. clear notifies once for the empty chain, then every loaded effect
     * is appended in factory order, so the factory's last effect becomes the trailing one, and
     * listeners are notified again.
     */
    public void load(PitchTempo pitchTempo, Timeline timeline) {
        clear();
        for (BaseEffect effect : factory.loadSource(pitchTempo, timeline)) {
            insertEffect(effect, effects.size());
        }
        notifyListeners();
    }

    /**
     * Both indices must lie below the last index, so the trailing effect can neither move nor be
     * displaced; with four effects, only positions 0 to 2 are allowed. Out-of-range moves are
     * ignored without notification.
     */
    public void moveEffect(int i, int j) {
        int lastIndex = effects.size() - 1;
        if ((i >= 0 && i < lastIndex) && (j >= 0 && j < lastIndex)) {
            ListMapper.move(effects, i, j);
            ListMapper.move(outputs, i, j);
            notifyListeners();
        }
    }

    /**
     * Returns a read-only copy that leaves out the last effect, so later changes to the chain do
     * not show through it.
     */
    public List<BaseEffect> getEffects() {
        return effects.size() > 0 ? Collections.unmodifiableList(new ArrayList<>(effects.subList(0, effects.size() - 1))) : new ArrayList<>();
    }

    /**
     * The cast assumes the last effect is a PitchTempoEffect. An empty chain gives null.
     */
    public PitchTempoEffect getLastEffect() {
        return effects.size() > 0 ? (PitchTempoEffect) effects.get(effects.size() - 1) : null;
    }

    public PitchTempo buildSource(boolean dual) {
        return factory.createSource(effects, dual);
    }

    /**
     * Multiplies the tempos of all pitch/tempo effects at the given time, and effects inactive at
     * that time contribute 1.0. For example, tempos of 1.5 and 2.0, both active, give a ratio of
     * 3.0.
     */
    public double getTempoRatio(long timeUs) {
        double speedFactor = 1.0;

        for (BaseEffect effect : effects) {
            if (effect instanceof PitchTempoEffect) {
                speedFactor *= ((PitchTempoEffect) effect).getTempoAt(timeUs);
            }
        }

        return speedFactor;
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The mode is stored first so that effects inserted later also pick it up, and is then applied
     * to all current effects.
     */
    public void setMode(PitchTempoMode pitchTempoMode) {
        this.tempoMode = pitchTempoMode;
        applyMode();
    }

    public void setShowAllOutputs(boolean show) {
        showAllOutputs = show;
    }

    public interface Listener {
        void onChange();
    }

    /**
     * Supplies the chain's effects: a single new effect by type, a full list from a saved source,
     * and the reverse conversion of a list back to a source.
     */
    public interface Factory {
        BaseEffect createEffect(
                EffectType effectType,
                UUID uuid,
                Timeline.Selection settings
        );

        List<BaseEffect> loadSource(PitchTempo source, Timeline timeline);

        PitchTempo createSource(List<BaseEffect> effects, boolean clip);
    }
}
