/*
 * Holds an immutable pair of start and end times as longs, made through the Builder with both
 * defaulting to 0. build stores the values exactly as given.
 */
package playback;

public final class Span {
 private static final Span DEFAULT = new Builder().build();

 private final long start;
 private final long end;

 /**
  * Package-private, so code outside the package creates a Span only through builder().
  */
 Span(long start, long end) {
  this.start = start;
  this.end = end;
 }

 public static Builder builder() {
  return new Builder();
 }

 /**
  * The span start time
  *
  * @return the start
  */
 public long getStart() {
  return start;
 }

 /**
  * The span end time
  *
  * @return the end
  */
 public long getEnd() {
  return end;
 }

 public static final class Builder {
  private long start = 0;
  private long end = 0;

  Builder() {
  }

  public Span build() {
   return new Span(start, end);
  }

  public Builder setStart(long start) {
   this.start = start;
   return this;
  }

  public Builder setEnd(long end) {
   this.end = end;
   return this;
  }
 }
}
