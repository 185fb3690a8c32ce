package transport;

import datatransport.TransportCallback;

/** Dispatches send requests. */
interface Dispatcher {
  /**
   * Schedules a request for sending.
   *
   * @param request The request that should be dispatched.
   * @param callback A callback to invoke after the operation finishes.
   */
  void schedule(SendRequest request, TransportCallback callback);
}
