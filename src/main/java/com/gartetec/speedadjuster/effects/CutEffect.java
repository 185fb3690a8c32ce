/*
 * Represents a CUT effect whose only state is its range selection. A selection with neither
 * endpoint set counts as having no range, and both ends of the cut window are then set to
 * Long.MAX_VALUE. Otherwise the base class scales the selection into a range as usual.
 */
package com.gartetec.speedadjuster.effects;

import app.effects.params.EffectJson;
import app.effects.params.Timeline;

import json.JsonObject;

import java.util.UUID;

import app.effects.AudioEffect;
import app.effects.EffectType;

public class CutEffect extends BaseEffect {
    private final CutController controller;

    public CutEffect(UUID uuid, CutController controller, Timeline.Selection settings) {
        super(uuid, EffectType.CUT, controller, settings);
        this.controller = controller;
        // This dispatches to the override below, so an empty selection starts out at the
        // out-of-reach range.
        onSettingsChanged(settings);
    }

    /**
     * A null selection, or one where both getFirst and getSecond return null, counts as empty. A
     * single endpoint is enough to count as a range.
     */
    private boolean hasValidRange(Timeline.Selection settings) {
        return settings != null
                && (settings.getFirst() != null
                || settings.getSecond() != null);
    }

    @Override
    public JsonObject toDescriptor() {
        return EffectJson.createCut(
                getUuid(),
                isEnabled(),
                isActive(),
                getSettings());
    }

    @Override
    protected void onSettingsChanged(Timeline.Selection value) {
        if (hasValidRange(value)) {
            super.onSettingsChanged(value);
        } else {
            // Without a selection the cut range is moved out of reach.
            updateRange(Long.MAX_VALUE, Long.MAX_VALUE);
        }
    }

    public boolean hasRange() {
        return hasValidRange(getSettings());
    }

    /**
     * Adds nothing to AudioEffect, because a cut needs only its enable and range calls.
     */
    public interface CutController extends AudioEffect {
    }
}
