/*
 * Holds an immutable window with start and end as longs, made through the Builder with both
 * defaulting to 0. Clip uses it as its range.
 */
package playback;

final public class Window2 {
 private static final Window2 DEFAULT = new Builder().build();

 private final long start;
 private final long end;

 Window2(long start, long end) {
  this.start = start;
  this.end = end;
 }

 public static Builder builder() {
  return new Builder();
 }

 /**
  * The window end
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

  /**
   * The values are stored exactly as set.
   */
  public Window2 build() {
   return new Window2(start, end);
  }

  public Builder setEnd(long end) {
   this.end = end;
   return this;
  }

  public Builder setStart(long start) {
   this.start = start;
   return this;
  }
 }

 public long getStart() {
  return start;
 }
}
