/*
 * Read-only view of a timeline entry; EffectJson stores getIndex as endpoints.
 */
package app.effects.params;

import java.util.UUID;

public interface TimelineItem {
    UUID getId();
    String getTitle();
    String getKey();
    double getValue();
    int getIndex();
    boolean isVisible();
    String name();
}
