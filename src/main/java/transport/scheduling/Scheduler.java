/*
 * Contract for scheduling an event in a transport context, reporting the outcome through a
 * callback.
 */
package transport.scheduling;

import transport.EventInternal;
import transport.TransportContext;

import transport.callback.ResultCallback;

public interface Scheduler {

    void schedule(TransportContext transportContext, EventInternal eventInternal, ResultCallback callback);
}
