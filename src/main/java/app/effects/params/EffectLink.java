package app.effects.params;

import java.util.UUID;

/**
 * An effect's id together with the ids of the timeline items it spans.
 */
abstract class EffectLink {

    /**
     * Stores item ids rather than indexes, so the link survives reordering. An open end gives a
     * null id.
     */
    static EffectLink of(Timeline.Selection track) {
        TimelineItem start = track.getFirst();
        TimelineItem end = track.getSecond();
        return new FromToValue(track.selectionId, start != null ? start.getId() : null,
                end != null ? end.getId() : null);
    }

    abstract UUID getId();

    abstract UUID getFromId();

    abstract UUID getToId();
}
