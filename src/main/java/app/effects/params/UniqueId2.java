/*
 * Wraps a UUID as a value type whose equality, hash and string form all delegate to the wrapped
 * UUID.
 */
package app.effects.params;

import java.util.UUID;

public class UniqueId2 {
    private final UUID value;

    public UniqueId2(UUID value) {
        this.value = value;
    }

    /**
     * UUID.fromString throws IllegalArgumentException when the text is not in UUID form.
     */
    public static UniqueId2 parse(String value) {
        return new UniqueId2(UUID.fromString(value));
    }

    public static UniqueId2 random() {
        return new UniqueId2(UUID.randomUUID());
    }

    public boolean equals(Object other) {
        if (other instanceof UniqueId2) {
            UniqueId2 id = (UniqueId2) other;
            return value.equals(id.value);
        }
        return false;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
