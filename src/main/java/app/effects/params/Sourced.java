/*
 * Something that can report its Track3 and a label.
 */
package app.effects.params;

public interface Sourced {

    Track3 getTrack();
    String getLabel();

}
