/*
 * Component from which the runtime and its scheduler configuration are obtained. Closing it closes
 * that configuration, and its Builder takes the application context.
 */
package transport;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

import transport.config.SchedulerConfig;

/** Component holding the global dependencies of the runtime. */
abstract class TransportRuntimeComponent implements Closeable {
  interface Builder {
    Builder setApplicationContext(Context Context);

    TransportRuntimeComponent build();
  }

  abstract TransportRuntime getTransportRuntime();

  abstract SchedulerConfig getSchedulerConfig();

  @Override
  public void close() throws IOException {
    getSchedulerConfig().close();
  }
}
