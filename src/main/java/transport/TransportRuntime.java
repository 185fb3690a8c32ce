package transport;

import android.content.Context;

import java.util.Collections;

import java.util.Collections;
import java.util.Set;

import datatransport.Encoding;
import datatransport.TransportCallback;
import datatransport.TransportFactory;
import time.Clock;
import transport.persistence.EventStore;
import transport.persistence.SynchronizationGuard;
import transport.scheduling.Scheduler;

/** Runtime that turns send requests into events and hands them to the scheduler. */
public class TransportRuntime implements Dispatcher {

  /**
   * volatile so that the double-checked initialize publishes a fully built component to other
   * threads.
   */
  private static volatile TransportRuntimeComponent instance = null;

  private final Clock wallClock;
  private final Clock uptimeClock;
  private final Scheduler scheduler;
  private final EventStore eventStore;

  TransportRuntime(
      Clock wallTimeClock,
      Clock uptimeClock,
      Scheduler scheduler,
      EventStore eventStore,
      SynchronizationGuard guard) {
    this.wallClock = wallTimeClock;
    this.uptimeClock = uptimeClock;
    this.scheduler = scheduler;
    this.eventStore = eventStore;

    // make sure synchronization guard is initialized.
    guard.ensureInitialized();
  }

  /**
   * Both clocks are read when schedule runs, not when the transformer was created. The payload is
   * encoded here, on the calling thread, and extras start empty.
   */
  private EventInternal toEventInternal(SendRequest sendRequest) {
    return EventInternal.builder()
        .setEventMillis(this.wallClock.getTime())
        .setUptimeMillis(this.uptimeClock.getTime())
        .setTransportName(sendRequest.getBackendName())
        .setEncodedPayload(
            new EncodedPayload(sendRequest.getEncoding(), sendRequest.encode()))
        .setCode(sendRequest.getEventTransformer().getCode())
        .build();
  }

  /**
   * Returns the instance of the Transport runtime.
   *
   * <p>This method can only return valid object after the Transport runtime is initialized using
   * {@link #initialize(Context)}
   */
  public static TransportRuntime getInstance() {
    // Reads the volatile field once, so the null check and the use see the same value.
    TransportRuntimeComponent instance = TransportRuntime.instance;
    if (instance == null) {
      throw new IllegalStateException("Not initialized!");
    }

    return instance.getTransportRuntime();
  }

  /**
   * Retrieves the encodings supported by a {@link TransportDestination}.
   *
   * <p>An {@link ExtendedTransportDestination} supplies its own encodings; any other destination
   * supports only the "proto" encoding.
   */
  private static Set<Encoding> getSupportedEncodings(TransportDestination destination) {
    // Other destinations are fixed to "proto". The extended set is wrapped read-only as a view
    // over the destination's own set.
    if (destination instanceof ExtendedTransportDestination) {
      return Collections.unmodifiableSet(
          ((ExtendedTransportDestination) destination).getSupportedEncodings());
    }

    return Collections.singleton(Encoding.of("proto"));
  }

  /**
   * Initializes the Transport runtime.
   *
   * <p>Multiple calls to initialize will do nothing if the runtime was already initialized.
   */
  public static void initialize(Context applicationContext) {
    // The first check skips the lock once set up. The second stops two racing threads from both
    // building a component. Later calls keep the first Context.
    if (instance == null) {
      synchronized (TransportRuntime.class) {
        if (instance == null) {
          instance =
              DaggerTransportRuntimeComponent.builder()
                  .setApplicationContext(applicationContext)
                  .build();
        }
      }
    }
  }

  /**
   * Schedules the event of the request, with the request's priority applied to its context.
   */
  @Override
  public void schedule(SendRequest request, TransportCallback callback) {
    // The transformer's priority replaces the context's, while the name and extras stay unchanged.
    scheduler.schedule(
        request.getContext().withPriority(request.getEventTransformer().getPriority()),
        toEventInternal(request),
        callback);
  }

  /**
   * Returns the event store of this instance of Transport runtime.
   */
  public EventStore getEventStore() {
    return eventStore;
  }

  /** Builds a factory that creates transports for the encodings supported by the destination. */
  public TransportFactory createTransportFactory(TransportDestination destination) {
    // This context has the default priority; each send overrides it in schedule.
    return new EncoderFactory(
        getSupportedEncodings(destination),
        TransportContext.builder()
            .setBackendName(destination.getName())
            .setExtras(destination.getExtras())
            .build(),
        this);
  }
}
