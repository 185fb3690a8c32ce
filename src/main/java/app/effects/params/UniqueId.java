package app.effects.params;

import java.util.UUID;

/**
 * Wraps a UUID, delegating equality, hashing and text to it, so the value must be non-null; parse
 * throws IllegalArgumentException for text UUID.fromString rejects.
 */
public class UniqueId {
    private final UUID value;

    public UniqueId(UUID value) {
        this.value = value;
    }

    public static UniqueId parse(final String id) {
        return new UniqueId(UUID.fromString(id));
    }

    public static UniqueId random() {
        return new UniqueId(UUID.randomUUID());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UniqueId && value.equals(((UniqueId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
