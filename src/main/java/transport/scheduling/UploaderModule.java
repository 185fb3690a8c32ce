/*
 * Builds the Uploader as a ClientUploader from the context, the event store and the
 * SqliteEventStore, in that order.
 */
package transport.scheduling;

import android.content.Context;

import transport.module.TransportModule;

import transport.storage.EventStore;
import transport.storage.SqliteEventStore;

import transport.uploader.ClientUploader;
import transport.uploader.Uploader;

public abstract class UploaderModule {

    static Uploader provideUploader(Context context, EventStore eventStore, SqliteEventStore clock, TransportModule config) {
        return new ClientUploader(context, eventStore, clock);
    }
}
