/*
 * Holds an immutable named list of tracks, made through the Builder, where the name defaults to ""
 * and the list starts empty. build wraps the builder's list in an unmodifiable view. The set can't
 * be changed through getTracks, but the view reads through to the wrapped list, so additions made
 * to it after build still appear.
 */
package playback;

import androidx.annotation.NonNull;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

final public class TrackSet {
 private static final TrackSet DEFAULT = new Builder().build();

 private final List tracks;
 private final String name;

 TrackSet(@NonNull String name, @NonNull List tracks) {
  this.name = name;
  this.tracks = tracks;
 }

 @NonNull
 public static Builder builder() {
  return new Builder();
 }

 /**
  * Returns the tracks
  *
  * @return the tracks
  */
 @NonNull
 public List getTracks() {
  return tracks;
 }

 /**
  * Return the name of the set
  *
  * @return the name
  */
 @NonNull
 public String getName() {
  return name;
 }

 public static final class Builder {
  private String name = "";
  private List tracks = new ArrayList<>();

  Builder() {
  }

  public TrackSet build() {
   return new TrackSet(name, Collections.unmodifiableList(tracks));
  }

  /**
   * Keeps the caller's list itself rather than a copy.
   */
  public Builder setTracks(List tracks) {
   this.tracks = tracks;
   return this;
  }

  public Builder setName(String name) {
   this.name = name;
   return this;
  }
 }
}
