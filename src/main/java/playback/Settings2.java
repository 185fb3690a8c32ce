/*
 * Holds immutable playback settings for a clip, created through the Builder, with one optional
 * Span that stays null unless setSpan is called.
 */
package playback;

public final class Settings2 {
 private static final Settings2 DEFAULT = new Builder().build();

 private final Span span;

 Settings2(Span span) {
  this.span = span;
 }

 public static Builder builder() {
  return new Builder();
 }

 /**
  * Clip span if any.
  *
  * @return the span
  */
 public Span getSpan() {
  return span;
 }

 public static final class Builder {
  private Span span = null;

  /**
   * Package-private, so code outside the package gets a builder only through Settings2.builder().
   */
  Builder() {
  }

  public Settings2 build() {
   return new Settings2(span);
  }

  public Builder setSpan(Span span) {
   this.span = span;
   return this;
  }
 }
}
