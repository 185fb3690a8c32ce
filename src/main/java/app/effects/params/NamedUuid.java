/*
 * Pairs a UUID with a name; withName attaches the shared fixed DEFAULT_ID to any given name.
 */
package app.effects.params;

import java.util.UUID;

public class NamedUuid {

    public static final UUID DEFAULT_ID = new UUID(0, -1);

    public final UUID uuid;
    public final String name;

    public NamedUuid(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public static NamedUuid withName(String name) {
        return new NamedUuid(DEFAULT_ID, name);
    }

}
