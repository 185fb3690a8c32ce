/*
 * Supplies a SqliteEventStore on each get, built by EventStoreModule from the TransportModule
 * taken from moduleProvider.
 */
package transport.scheduling;

import di.internal.InstanceProvider;
import di.internal.Preconditions;

import transport.module.TransportModule;

import transport.storage.SqliteEventStore;

import y4.a_2;

public final class EventStoreFactory implements InstanceProvider {

    private final a_2 moduleProvider;

    public EventStoreFactory(a_2 moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    public static SqliteEventStore provideEventStore(TransportModule transportModule) {
        // A null store is rejected through checkNotNull with a message stating that this provider
        // may not return null.
        return (SqliteEventStore) Preconditions.checkNotNull(EventStoreModule.provideEventStore(transportModule), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventStoreFactory create(a_2 module) {
        return new EventStoreFactory(module);
    }

    @Override
    public SqliteEventStore get() {
        return provideEventStore((TransportModule) moduleProvider.get());
    }
}
