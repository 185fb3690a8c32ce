/*
 * Creates a SqliteEventStore from the TransportModule through its static create method, for
 * EventStoreFactory.
 */
package transport.scheduling;

import transport.module.TransportModule;

import transport.storage.SqliteEventStore;

public abstract class EventStoreModule {

    static SqliteEventStore provideEventStore(TransportModule config) {
        return SqliteEventStore.create(config);
    }
}
