package app.effects.params;

import java.util.UUID;

/**
 * Immutable EffectLink with a required from id and optional id and to id. equals accepts any
 * EffectLink and compares through its getters, treating a null id or to id as equal only to null,
 * and hashCode mixes the same three fields with null counting as 0, so equal links hash alike.
 */
final class FromToValue extends EffectLink {
  private final UUID fromId;
  private final UUID id;
  private final UUID toId;

  FromToValue(UUID fromId, UUID id, UUID toId) {
    if (fromId == null) {
      throw new NullPointerException("Null id");
    }
    this.fromId = fromId;
    this.id = id;
    this.toId = toId;
  }

  @Override
  UUID getFromId() {
    return fromId;
  }

  @Override
  UUID getId() {
    return id;
  }

  @Override
  UUID getToId() {
    return toId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EffectLink) {
      EffectLink that = (EffectLink) o;
      return fromId.equals(that.getFromId())
          && (id == null ? that.getId() == null : id.equals(that.getId()))
          && (toId == null ? that.getToId() == null : toId.equals(that.getToId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = (fromId.hashCode() ^ 0xf4243) * 1000003;
    h = (h ^ (id == null ? 0 : id.hashCode())) * 1000003;
    return h ^ (toId == null ? 0 : toId.hashCode());
  }

  @Override
  public String toString() {
    return "FromToData{id=" + fromId + ", from=" + id + ", to=" + toId + "}";
  }
}
