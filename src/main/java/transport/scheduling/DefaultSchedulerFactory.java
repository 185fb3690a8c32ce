/*
 * Builds DefaultScheduler instances from five held providers. On each call, get fetches the
 * executor, backend registry, uploader, event store and sync runner from their providers, casts
 * each to its type and passes them to createScheduler, so every get builds a new scheduler. create
 * and the constructor only store the providers. createScheduler can also be called directly with
 * ready dependencies.
 */
package transport.scheduling;

import di.internal.InstanceProvider;

import transport.backend.BackendRegistry;

import transport.storage.EventStore;

import transport.uploader.Uploader;

import app.task.TaskRunner;

import java.util.concurrent.Executor;

import y4.a_2;

public final class DefaultSchedulerFactory implements InstanceProvider {
    private final a_2 executorProvider;
    private final a_2 backendRegistryProvider;
    private final a_2 uploaderProvider;
    private final a_2 eventStoreProvider;
    private final a_2 syncRunnerProvider;

    public DefaultSchedulerFactory(a_2 executorProvider, a_2 backendRegistryProvider, a_2 uploaderProvider, a_2 eventStoreProvider, a_2 syncRunnerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.uploaderProvider = uploaderProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.syncRunnerProvider = syncRunnerProvider;
    }

    public static DefaultSchedulerFactory create(a_2 executorProvider, a_2 backendRegistryProvider, a_2 uploaderProvider, a_2 eventStoreProvider, a_2 syncRunnerProvider) {
        return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, uploaderProvider, eventStoreProvider, syncRunnerProvider);
    }

    public static DefaultScheduler createScheduler(Executor executor, BackendRegistry backendRegistry, Uploader uploader, EventStore eventStore, TaskRunner taskRunner) {
        return new DefaultScheduler(executor, backendRegistry, uploader, eventStore, taskRunner);
    }

    @Override
    public DefaultScheduler get() {
        // Each cast fails at runtime if a provider yields an object of another type, and the
        // argument order must match the DefaultScheduler constructor.
        return createScheduler((Executor) executorProvider.get(), (BackendRegistry) backendRegistryProvider.get(), (Uploader) uploaderProvider.get(), (EventStore) eventStoreProvider.get(), (TaskRunner) syncRunnerProvider.get());
    }
}
