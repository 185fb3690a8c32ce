package app.effects.params;

import java.util.UUID;

/**
 * Immutable SegmentData holding a non-null id, a non-null name and a double value. The constructor
 * rejects a null id or name with NullPointerException before storing them. equals accepts any
 * SegmentData and compares through its getters.
 */
final class MarkerValue extends SegmentData {
  private final UUID id;
  private final String name;
  private final double value;

  MarkerValue(UUID id, String name, double value) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.value = value;
  }

  @Override
  UUID getId() {
    return id;
  }

  @Override
  String getName() {
    return name;
  }

  @Override
  double getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SegmentData) {
      SegmentData that = (SegmentData) o;
      return id.equals(that.getId())
          && name.equals(that.getName())
          && Double.doubleToLongBits(value) == Double.doubleToLongBits(that.getValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The value's 64 bits are folded into 32 by xoring the high half into the low half.
    return ((id.hashCode() ^ 0xf4243) * 1000003 ^ name.hashCode()) * 1000003
        ^ (int) (Double.doubleToLongBits(value) >>> 32 ^ Double.doubleToLongBits(value));
  }

  @Override
  public String toString() {
    return "MarkerData{id=" + id + ", name=" + name + ", positionMillis=" + value + "}";
  }
}
