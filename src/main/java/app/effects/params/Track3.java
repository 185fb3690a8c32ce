/*
 * Read access to a track: identity, metadata, timeline, pitch settings and primary Mixdown.
 */
package app.effects.params;

public interface Track3 {

    UniqueId2 getUniqueId();

    String getArtist();

    String getTitle();

    Timeline getTimeline();

    long getLastEdited();

    PitchTempo getPitchSettings();

    Mixdown getPrimarySource();

}
