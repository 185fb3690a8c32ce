/*
 * Supplies an Uploader on each get by taking a Context, EventStore, SqliteEventStore and
 * TransportModule from its four providers and passing them to UploaderModule, with a null result
 * rejected by checkNotNull. The provider held in clockProvider is the one cast to
 * SqliteEventStore. The SqliteEventStore provider must therefore be the third constructor
 * argument.
 */
package transport.scheduling;

import di.internal.InstanceProvider;
import di.internal.Preconditions;

import transport.module.TransportModule;

import transport.storage.EventStore;
import transport.storage.SqliteEventStore;

import transport.uploader.Uploader;

import android.content.Context;

import y4.a_2;

public final class UploaderFactory implements InstanceProvider {

    private final a_2 contextProvider;
    private final a_2 eventStoreProviderField;
    private final a_2 clockProvider;
    private final a_2 moduleProvider;

    public UploaderFactory(a_2 contextProvider, a_2 eventStoreProviderField, a_2 clockProvider, a_2 moduleProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProviderField = eventStoreProviderField;
        this.clockProvider = clockProvider;
        this.moduleProvider = moduleProvider;
    }

    public static UploaderFactory create(a_2 contextProvider, a_2 eventStoreProviderField, a_2 clockProvider, a_2 moduleProvider) {
        return new UploaderFactory(contextProvider, eventStoreProviderField, clockProvider, moduleProvider);
    }

    public static Uploader provideUploader(Context context, EventStore eventStore, SqliteEventStore sqliteEventStore, TransportModule transportModule) {
        return (Uploader) Preconditions.checkNotNull(UploaderModule.provideUploader(context, eventStore, sqliteEventStore, transportModule), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Uploader get() {
        // Providers are read in constructor order, and each cast fails at runtime if a provider
        // yields the wrong type.
        return provideUploader((Context) contextProvider
                .get(), (EventStore) eventStoreProviderField
                .get(), (SqliteEventStore) clockProvider
                .get(), (TransportModule) moduleProvider
                .get());
    }
}
