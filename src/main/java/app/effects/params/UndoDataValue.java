package app.effects.params;

import java.util.List;

/**
 * Holds both lists as given, after rejecting a null list with NullPointerException. equals accepts
 * any UndoData and relies on list equality, so it depends on the element equals of MarkerValue and
 * FromToValue, and hashCode combines both list hashes to match.
 */
final class UndoDataValue extends UndoData {
  private final List<SegmentData> markers;
  private final List<EffectLink> fromTo;

  UndoDataValue(List<SegmentData> markers, List<EffectLink> fromTo) {
    if (markers == null) {
      throw new NullPointerException("Null markers");
    }
    this.markers = markers;
    if (fromTo == null) {
      throw new NullPointerException("Null fromTo");
    }
    this.fromTo = fromTo;
  }

  @Override
  List<SegmentData> getMarkers() {
    return markers;
  }

  @Override
  List<EffectLink> getFromTo() {
    return fromTo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UndoData) {
      UndoData that = (UndoData) o;
      return markers.equals(that.getMarkers()) && fromTo.equals(that.getFromTo());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (markers.hashCode() ^ 0xf4243) * 1000003 ^ fromTo.hashCode();
  }

  @Override
  public String toString() {
    return "UndoData{markers=" + markers + ", fromTo=" + fromTo + "}";
  }
}
