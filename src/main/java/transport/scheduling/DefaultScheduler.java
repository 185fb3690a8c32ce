/*
 * Schedules one event for sending. On the executor it looks up the backend named by the context
 * and lets that backend prepare the event. It then submits a task to the sync runner that stores
 * the prepared event and requests an upload. The callback gets null once that task is submitted,
 * or the exception if the backend is missing or any step throws.
 */
package transport.scheduling;

import transport.EventInternal;
import transport.TransportContext;
import transport.TransportRuntime;

import transport.backend.BackendRegistry;
import transport.backend.TransportBackend;

import transport.callback.ResultCallback;

import transport.storage.EventStore;

import transport.uploader.Uploader;

import app.task.TaskRunner;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;

    private final BackendRegistry backendRegistry;

    private final Uploader uploader;

    private final EventStore eventStore;

    private final TaskRunner syncRunner;

    public DefaultScheduler(Executor executor, BackendRegistry backendRegistry,
                            Uploader uploader, EventStore eventStore,
                            TaskRunner syncRunner) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.uploader = uploader;
        this.eventStore = eventStore;
        this.syncRunner = syncRunner;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal eventInternal, ResultCallback callback) {
        executor.execute(() -> {
            try {
                // An unregistered backend name is reported to the callback as an
                // IllegalArgumentException, and nothing is stored or submitted.
                TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                if (backend == null) {
                    String description = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    LOGGER.warning(description);
                    callback.onResult(new IllegalArgumentException(description));
                    return;
                }
                EventInternal eventcompat = backend.prepare(eventInternal);
                syncRunner.submit(() -> {
                    eventStore.persist(transportContext, eventcompat);
                    // The upload is requested only after persist returns, within the same task.
                    uploader.upload(transportContext, 1);
                    return null;
                });
                // Success is reported when the task is submitted, not when the event has been
                // stored or uploaded.
                callback.onResult(null);
            } catch (Exception e) {
                LOGGER.warning("Error scheduling event " + e.getMessage());
                callback.onResult(e);
            }
        });
    }
}
