package app.effects.params;

import java.util.UUID;

/**
 * Snapshot of a timeline item's id, name and value.
 */
abstract class SegmentData {

    /**
     * Copies the values at this moment. Later changes to the item are not reflected.
     */
    static SegmentData of(TimelineItem item) {
        return new MarkerValue(item.getId(), item.name(), item.getValue());
    }

    abstract UUID getId();

    abstract String getName();

    abstract double getValue();
}
