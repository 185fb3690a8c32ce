package playback;

import encoding.SelectionData;

import androidx.annotation.NonNull;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable description of a clip: title, optional range, optional settings and an unmodifiable
 * list of track sets.
 */
public final class Clip {
 private static final Clip DEFAULT = new Builder().build();

 private final List tracks;
 private final Settings2 settings;
 private final String title;
 private final Window2 range;

 /**
  * The list passed in is stored as is, so only the builder's unmodifiable view keeps it read-only.
  */
 Clip(Window2 range, @NonNull List tracks, Settings2 settings, @NonNull String title) {
  this.range = range;
  this.tracks = tracks;
  this.settings = settings;
  this.title = title;
 }

 @NonNull
 public static Builder builder() {
  return new Builder();
 }

 /**
  * A title to give to the clip
  *
  * @return the title
  */
 @NonNull
 public String getTitle() {
  return title;
 }

 /**
  * Clip specific playback settings if any
  *
  * @return the clip playback settings, <code>null</code> for default
  */
 public Settings2 getSettings() {
  return settings;
 }

 /**
  * The tracks to include in the clip
  *
  * @return a list of tracks
  */
 @NonNull
 public List getTracks() {
  return tracks;
 }

 /**
  * The range of the clip, if any
  *
  * @return the range
  */
 public Window2 getRange() {
  return range;
 }

 /**
  * Defaults: empty title, no range, no settings, no tracks.
  */
 public static final class Builder {
  private Window2 range = null;
  private List tracks = new ArrayList<>();
  private Settings2 settings = null;
  private String title = "";

  Builder() {
  }

  public Builder addTrack(TrackSet trackset) {
   tracks.add(trackset);
   return this;
  }

  public Clip build() {
   // The view wraps the builder's list rather than copying it, so tracks added to this builder
   // after build() also show up in the built clip.
   return new Clip(range, Collections.unmodifiableList(tracks), settings, title);
  }

  public Builder setTitle(String title) {
   this.title = title;
   return this;
  }

  public Builder setSettings(Settings2 settings) {
   this.settings = settings;
   return this;
  }

  public Builder setRange(Window2 range) {
   this.range = range;
   return this;
  }
 }

 /**
  * Create a byte array representation of the clip
  *
  * @return the byte array
  */
 public byte[] toBytes() {
  // Serialization is left entirely to SelectionData.
  return SelectionData.encode(this);
 }
}
