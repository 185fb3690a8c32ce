/*
 * Holds the shared state of one audio effect in a chain: its id, its type, the AudioEffect it
 * drives, and a Timeline.Selection that gives its range. Changes to the selection reach
 * onSettingsChanged through the listener set in the constructor. That method turns the two
 * positions into a range scaled by 1000 and passes it to the AudioEffect. The setters notify the
 * registered EffectListeners after each change, and subclasses add typed parameters and build a
 * JSON descriptor in toDescriptor.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.Timeline;

import json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public abstract class BaseEffect {

    /**
     * Listeners run in insertion order on each notifyListeners call. Adding the same listener
     * twice makes it run twice, and removeListener drops only the first matching entry.
     */
    private final List<EffectListener> listeners = new ArrayList<>();
    private final UUID uuid;
    private final EffectType type;
    private final AudioEffect audioEffect;
    /**
     * The constructor dereferences this selection, so a constructed effect always holds a non-null
     * one.
     */
    final Timeline.Selection settings;
    /**
     * enabled and active are separate flags. setActive pushes its value to the AudioEffect, while
     * setEnabled only records its flag and may switch active on.
     */
    private boolean enabled = true;
    private boolean active = true;

    /**
     * The constructor only registers onSettingsChanged for later changes and does not apply the
     * current range. Each subclass constructor therefore calls onSettingsChanged itself once its
     * own fields are set.
     */
    protected BaseEffect(UUID uuid, EffectType type, AudioEffect audioEffect, Timeline.Selection settings) {
        this.settings = settings;
        this.uuid = uuid;
        this.type = type;
        this.audioEffect = audioEffect;
        settings.setListener(this::onSettingsChanged);
    }

    public void addListener(EffectListener listener) {
        listeners.add(listener);
    }

    public AudioEffect getAudioEffect() {
        return audioEffect;
    }

    public interface EffectListener {
        void onEffectChanged(BaseEffect effect);
    }

    public EffectType getType() {
        return type;
    }

    public Timeline.Selection getSettings() {
        return settings;
    }

    public UUID getUuid() {
        return uuid;
    }

    public final boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void notifyListeners() {
        for (EffectListener effectListener : listeners) {
            effectListener.onEffectChanged(this);
        }
    }

    public void reload() {
        settings.detach();
    }

    public void removeListener(EffectListener listener) {
        listeners.remove(listener);
    }

    /**
     * The flag reaches the AudioEffect before listeners are notified, so listeners see the audio
     * side already updated.
     */
    public final void setActive(boolean start) {
        active = start;
        audioEffect.setEnabled(start);
        notifyListeners();
    }

    /**
     * Turning enabled on forces an inactive effect to become active, while turning it off leaves
     * active unchanged. When this activates the effect, listeners are notified twice: once from
     * setActive and once here.
     */
    public void setEnabled(boolean state) {
        enabled = state;
        if (enabled && !isActive()) {
            setActive(true);
        }
        notifyListeners();
    }

    public void setStart(Integer value) {
        if (settings != null)
            settings.setFirstIndex(value);
    }

    public void setEnd(Integer value) {
        if (settings != null)
            settings.setSecondIndex(value);
    }

    /**
     * Positions are multiplied by 1000 before they reach the AudioEffect; for example, start 2 and
     * end 7 become 2000 and 7000. Listeners are notified before the new range is applied.
     */
    protected void updateRange(long start, long end) {
        notifyListeners();
        // Long.MAX_VALUE (an open end, or a cut out of reach) stays Long.MAX_VALUE instead of
        // overflowing.
        audioEffect.setActive(start > Long.MAX_VALUE / 1000 ? Long.MAX_VALUE : start * 1000,
                end > Long.MAX_VALUE / 1000 ? Long.MAX_VALUE : end * 1000);
    }

    /**
     * Both positions are cast to long before updateRange scales them.
     */
    protected void onSettingsChanged(Timeline.Selection value) {
        updateRange((long) value.getFirstPosition(), (long) value.getSecondPosition());
    }

    public abstract JsonObject toDescriptor();
}
