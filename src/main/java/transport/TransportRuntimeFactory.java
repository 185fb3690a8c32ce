/*
 * Provider that builds a new TransportRuntime on every get. It pulls a wall clock, an uptime
 * clock, a scheduler, an event store and a synchronization guard from its five providers and casts
 * each to its type.
 */
package transport;

import di.internal.InstanceProvider;
import inject.Provider;
import time.Clock;
import transport.persistence.EventStore;
import transport.persistence.SynchronizationGuard;
import transport.scheduling.Scheduler;

public final class TransportRuntimeFactory implements InstanceProvider {
  private final Provider uptimeClockProvider;
  private final Provider wallClockProvider;
  private final Provider schedulerProvider;
  private final Provider eventStoreProvider;
  private final Provider synchronizationGuardProvider;

  /**
   * Takes the uptime clock before the wall clock, the reverse of newTransportRuntime's order.
   */
  public TransportRuntimeFactory(
      Provider uptimeClockProvider,
      Provider wallClockProvider,
      Provider schedulerProvider,
      Provider eventStoreProvider,
      Provider synchronizationGuardProvider) {
    this.uptimeClockProvider = uptimeClockProvider;
    this.wallClockProvider = wallClockProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.synchronizationGuardProvider = synchronizationGuardProvider;
  }

  public static TransportRuntimeFactory create(
      Provider uptimeClockProvider,
      Provider wallClockProvider,
      Provider schedulerProvider,
      Provider eventStoreProvider,
      Provider synchronizationGuardProvider) {
    return new TransportRuntimeFactory(
        uptimeClockProvider,
        wallClockProvider,
        schedulerProvider,
        eventStoreProvider,
        synchronizationGuardProvider);
  }

  public static TransportRuntime newTransportRuntime(
      Clock wallTimeClock,
      Clock uptimeClock,
      Scheduler scheduler,
      EventStore eventStore,
      SynchronizationGuard guard) {
    // The constructor calls ensureInitialized on the guard, so each runtime built here initializes
    // the guard again.
    return new TransportRuntime(wallTimeClock, uptimeClock, scheduler, eventStore, guard);
  }

  @Override
  public TransportRuntime get() {
    // Each provider is asked again on every call, so whether instances are shared depends on those
    // providers. A provider returning the wrong type fails the cast.
    return newTransportRuntime(
        (Clock) wallClockProvider.get(),
        (Clock) uptimeClockProvider.get(),
        (Scheduler) schedulerProvider.get(),
        (EventStore) eventStoreProvider.get(),
        (SynchronizationGuard) synchronizationGuardProvider.get());
  }
}
